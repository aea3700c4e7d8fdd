/*
 * Handles DownloadManager broadcasts by reading the download id from the intent and starting the
 * installer only when DownloadHelper recognises the download queued by updateApp and reports
 * Success.
 */
package com.caltedex.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caltedex.utility.LogUtil;

public class DownloadManagerReceiver extends BroadcastReceiver {

    private static final String TAG = "DownloadManagerReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        // 下载完成：是本应用的下载且成功时安装
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // A missing id extra gives -1, which queryDownload reports as IdNotMatch.
        DownloadHelper.DownloadResult result = DownloadHelper.queryDownload(downloadId, context);
        LogUtil.d(TAG, "onReceive " + downloadId + " " + result.Result);
        if (result.Result == DownloadHelper.EMDownloadResult.Success) {
            DownloadHelper.installApk(context, result.AppFilePath, VersionService.getStringByName(context, "app_name"));
        }
    }

}
