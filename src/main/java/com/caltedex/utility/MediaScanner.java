/*
 * Asks the Android media scanner to index a batch of files, then messages a Unity object once all
 * of them are scanned. scanFile stores the batch and connects; the connection callback issues the
 * scans, and each completion bumps a shared counter until the batch ends.
 */
package com.caltedex.utility;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.caltedex.intergration.IntegrationManager;
import com.caltedex.update.StringUtils;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection mediaScanConn = null;

    private String[] filePaths;
    private String[] mimeTypes;

    /**
     * Counts completion callbacks for the current batch, compared against filePaths.length.
     */
    private int scanTimes = 0;

    private String cbUnityObjName;
    private String cbUnityObjFuc;

    public MediaScanner(Context context) {
        mediaScanConn = new MediaScannerConnection(context, this);
    }

    public void scanFile(String[] paths, String[] mimeTypes, String cbUnityObjName, String cbUnityObjFuc){
        this.filePaths = paths;
        this.mimeTypes = mimeTypes;
        this.cbUnityObjName = cbUnityObjName;
        this.cbUnityObjFuc = cbUnityObjFuc;

        mediaScanConn.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // mimeTypes[i] pairs with filePaths[i], so mimeTypes needs at least as many entries as
        // filePaths.
        for (int i = 0; i < filePaths.length; i++){
            mediaScanConn.scanFile(filePaths[i], mimeTypes[i]);
        }
    }

    @Override
    public void onScanCompleted(String s, Uri uri) {
        scanTimes++;
        if (filePaths == null){
            return;
        }
        // With three paths, the third completion makes scanTimes 3, closing the connection and
        // clearing the batch.
        if (scanTimes == filePaths.length){
            mediaScanConn.disconnect();

            scanTimes = 0;
            filePaths = null;
            mimeTypes = null;

            // The Unity message is sent only when both the object name and the method name are
            // non-empty.
            if (StringUtils.isNullOrEmpty(cbUnityObjFuc) == false &&
                    StringUtils.isNullOrEmpty(cbUnityObjName) == false){
                IntegrationManager.callBack.unityMessage(cbUnityObjName, cbUnityObjFuc, "");
            }
            cbUnityObjFuc = null;
            cbUnityObjName = null;

        }
    }
}
