/*
 * Runs a forced-upgrade flow in dialogs: an alert asks the user to upgrade, a horizontal progress
 * dialog tracks an AsyncTask that streams the APK over HTTP into the update directory, and a final
 * alert either hands the file to DownloadHelper.installApk or reports failure. The intent extras
 * dialog_type, newDownloadURL and newVersionInfo choose the first dialog. onResume re-shows the
 * dialog that matches dialog_type, or the progress dialog while isDownLoading is set, and onPause
 * dismisses both. The download flag, progress percent, both dialogs and the written file are
 * static, so they outlive one instance and any later instance sees them.
 */
package com.caltedex.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;

import com.caltedex.utility.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadDialogActivity extends BaseActivity {
    private final String TAG = "DownloadDialogActivity";
    /**
     * Static, so the alert built by one instance stays reachable from the next; showDialog
     * replaces it and showProgressDialog clears it to null.
     */
    private static AlertDialog dialog;

    /**
     * Last progress step written by the download loop, a multiple of 5 from 0 to 100;
     * showProgressDialog restores it whenever the dialog is shown again.
     */
    private static int percent;

    /**
     * 5 asks to upgrade, 6 means the download finished and 7 means it failed, as read by onResume
     * and showDialog; -1 until read from the intent.
     */
    private int dialog_type = -1;
    /**
     * Set when the user confirms the upgrade and cleared on both the finish and failure paths;
     * because it is static, a resumed or new instance shows progress instead of the prompt.
     */
    private static boolean isDownLoading = false;
    public static ProgressDialog progressDialog;
    /**
     * Directory the APK is written into, reset from VersionService on every onCreate; the download
     * appends the file name to it directly, so it must end with a separator for the file to land
     * inside it.
     */
    public static String PATH_UPDATE = "";
    /**
     * File the last download writes to, set before the first byte arrives; while it is still null
     * the install listener only stops the service and returns.
     */
    public static File newVersionFile;

    private DialogInterface.OnClickListener ok_event_install = null;
    private DialogInterface.OnClickListener ok_event_cancel_install = null;
    private DialogInterface.OnClickListener ok_event_update_force = null;
    private DialogInterface.OnClickListener cancel_event_update_force = null;
    private DialogInterface.OnClickListener ok_event_download_exception = null;

    private String newVersionInfo = null;
    private String newDownloadURL = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PATH_UPDATE = VersionService.getUpdatePath(this);
        // Always true here, since each instance starts at -1, so intent reading, listener setup
        // and progress dialog creation run once per instance.
        if (dialog_type == -1) {
            // The URL stays null when the extra is absent, and the download task then reports
            // failure instead of opening a connection.
            if (this.getIntent().getStringExtra("newDownloadURL") != null) newDownloadURL = this.getIntent().getStringExtra("newDownloadURL");
            dialog_type = this.getIntent().getIntExtra("dialog_type" , -1);
            newVersionInfo = this.getIntent().getStringExtra("newVersionInfo");

            LogUtil.d(TAG,"------msg_type ="+String.valueOf(dialog_type));

            initEvent();

            // Built here but shown only from onResume or the upgrade confirm listener;
            // setProgress(100) is replaced by percent each time the dialog is shown.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("正在下载新版本");
            progressDialog.setCancelable(false);
            progressDialog.setProgress(100);
        }

        // Sent on every onCreate, whatever dialog_type holds.
        UnityPlayer.UnitySendMessage("PermanentModule", "OnForceUpdate", "");
        LogUtil.d(TAG,"------DownloadDialogActivity-------onCreate --- --------");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity without stopping VersionService, unlike the dialog buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtil.d(TAG,"--DownloadDialogActivity  ---- ---dialog_type -- -- " + dialog_type);
        // A running download takes priority over dialog_type, so returning mid-download shows
        // progress rather than the upgrade prompt again.
        if (isDownLoading) {
            showProgressDialog();
        } else if (dialog_type == 5) {
            showDialog("检测到新版本：\n\n" + newVersionInfo + "\n\n请升级后继续使用！",
                    ok_event_update_force, cancel_event_update_force);
        } else if (dialog_type == 6) {
            showDialog(VersionService.getStringByName(this, "dialog_download_finish"),
                    ok_event_install, ok_event_cancel_install);
        } else if (dialog_type == 7) {
            showDialog(VersionService.getStringByName(this, "dialog_download_exception"),
                    ok_event_download_exception, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed but not cleared, so onResume can rebuild the alert or re-show the same
        // progress dialog when the activity returns.
        if (dialog != null)
            dialog.dismiss();
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Builds the five button listeners; they must exist before onResume passes them to showDialog.
     * Every listener except the upgrade confirm stops VersionService and finishes.
     */
    private void initEvent() {
        //安装
        ok_event_install = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();

                Intent serviceIntent = new Intent(DownloadDialogActivity.this, VersionService.class);
                stopService(serviceIntent);
                // A null file means no download has run in this process, so there is nothing to
                // install.
                if (newVersionFile == null) {
                    return;
                }

                // 交给系统安装程序：7.0 起经 FileProvider 传 content URI
                DownloadHelper.installApk(DownloadDialogActivity.this, newVersionFile.getPath(),
                        VersionService.getStringByName(DownloadDialogActivity.this, "app_name"));
                finish();
            }
        };
        ok_event_cancel_install = new DialogInterface.OnClickListener() { // 下载完成后，取消安装
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                Intent serviceIntent = new Intent(DownloadDialogActivity.this, VersionService.class);
                stopService(serviceIntent);
                finish();
            }
        };
        ok_event_download_exception = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                Intent serviceIntent = new Intent(DownloadDialogActivity.this, VersionService.class);
                stopService(serviceIntent);
                finish();
            }
        };
        ok_event_update_force = new DialogInterface.OnClickListener() { // 自动更新强制升级时，点击确认按钮，开始下载
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                // Set before the task starts, so a pause and resume during the download brings
                // back the progress dialog rather than the prompt.
                isDownLoading = true;
                showProgressDialog();

                // 开始下载最新版本
                new DownloadFilesTask().execute(newDownloadURL);
            }
        };
        cancel_event_update_force = new DialogInterface.OnClickListener() { // 自动更新强制升级时，点击取消升级
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                Intent serviceIntent = new Intent(DownloadDialogActivity.this, VersionService.class);
                stopService(serviceIntent);
                finish();
            }
        };
    }

    /**
     * Shows the progress dialog, restores the last 5% step and drops any alert still on screen, so
     * only one dialog is visible at a time.
     */
    private void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
            progressDialog.setProgress(percent);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    private void showDialog(String message, DialogInterface.OnClickListener positiveButtonClick,
                                         DialogInterface.OnClickListener negativeButtonClick) {
                // Type 5 gets both confirm and cancel buttons; every other type gets confirm only,
                // so the negative listener is ignored there. Being non-cancelable, the dialog
                // closes only through its buttons.
                if (dialog_type == 5)
                dialog = new AlertDialog.Builder(this)
                        .setTitle(VersionService.getStringByName(this, "app_name"))
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(VersionService.getStringByName(this,"dialog_btn_confirm"), positiveButtonClick)
                        .setNegativeButton(VersionService.getStringByName(this, "dialog_btn_cancel"), negativeButtonClick)
                        .create();
                else if (dialog_type == 6)
                    dialog = new AlertDialog.Builder(this)
                            .setTitle(VersionService.getStringByName(this,"app_name"))
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(VersionService.getStringByName(this, "dialog_btn_confirm"), positiveButtonClick)
                            .create();
                else
                    dialog = new AlertDialog.Builder(this)
                            .setTitle(VersionService.getStringByName(this,"app_name"))
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(VersionService.getStringByName(this, "dialog_btn_confirm"), positiveButtonClick)
                            .create();
            dialog.show();
    }
    /**
     * Called on the UI thread from onPostExecute; switching dialog_type to 6 makes a later
     * onResume show the install prompt again.
     */
    private void showDownloadFinishNotification () {
        dialog_type = 6;
        isDownLoading = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showDialog(VersionService.getStringByName(this, "dialog_download_finish"),
                ok_event_install, ok_event_cancel_install);
    }
    /**
     * Setting dialog_type to 7 makes a later onResume show the failure prompt again, and clearing
     * isDownLoading stops it from re-showing progress.
     */
    private void showDownloadExceptionNotification () {
        dialog_type = 7;
        isDownLoading = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showDialog(VersionService.getStringByName(this, "dialog_download_exception"),
                ok_event_download_exception, null);
    }

    // 文件下载
    private class DownloadFilesTask extends AsyncTask<String, Integer, Long> {
        /**
         * Set for a blank URL or any exception; onPostExecute reads only this flag to pick the
         * finish or failure dialog.
         */
        boolean error = false;
        @Override
        protected Long doInBackground(String... strings) {

            URL url;
            HttpURLConnection httpConn = null;
            long result = 0;

            InputStream inSt = null;
            FileOutputStream hFileOs = null;
            try {
                // A null or empty URL skips the network entirely and returns 0 with error set.
                if (strings[0] != null && !strings[0].equals("")) {
                    url = new URL(strings[0]);
                    httpConn = (HttpURLConnection) url.openConnection();
                } else {
                    LogUtil.e(TAG, "the new version download url is null or blank.");
                    error = true;
                    return result;
                }
                httpConn.setRequestMethod("GET");
                httpConn.setDoInput(true);
                // Timeouts are in milliseconds, 10 s to connect and 20 s between reads; hitting
                // either throws into the catch and ends in the failure dialog.
                httpConn.setConnectTimeout(10000);
                httpConn.setReadTimeout(20000);

                // Content-Length of the response, used as the divisor for the progress percentage.
                int hFileSize = httpConn.getContentLength();
                inSt = httpConn.getInputStream();
                byte[] b = new byte[1024];
                File f = new File(PATH_UPDATE);
                if (!f.exists()) {
                    f.mkdirs();
                }

                LogUtil.d(TAG, f.getAbsolutePath());
                // The name is fixed per package, so each download deletes and replaces the
                // previous APK.
                newVersionFile = new File(PATH_UPDATE + getPackageName() + ".apk");
                if (newVersionFile.exists()) {
                    newVersionFile.delete();
                }
                // 输出流
                hFileOs = new FileOutputStream(
                        newVersionFile);

                int hReadSize = 0;
                long hDownloadCount = 0;
                int hTempCount = 0;

                // Reads up to 1 KB at a time until read returns -1 at the end of the stream.
                while ((hReadSize = inSt.read(b)) > 0) {
                    hFileOs.write(b, 0, hReadSize);
                    hDownloadCount += hReadSize;

                    // 每增加5%更新一次进度
                    int temp = (int)(hDownloadCount * 100 / hFileSize);
                    // With 1000 bytes in total, 60 bytes read gives temp 6, which passes and moves
                    // hTempCount to 5; 110 bytes gives 11 and moves it to 10. Each read advances
                    // at most one 5% step, so a large jump is caught up over later reads.
                    if (temp - 5 >= hTempCount) {
                        hTempCount += 5;

                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.setProgress(hTempCount);
                                // Recorded only while the dialog is showing, so steps reached
                                // while it is hidden are not what showProgressDialog restores.
                                percent = hTempCount;
                                LogUtil.d(TAG, "progressDialog.setProgress(downloadCount)   --1--");
                            }
                        }
                        LogUtil.d(TAG, "progressDialog.setProgress(downloadCount)   ---2-  " + progressDialog);
                    }
                }
                hFileOs.flush();
                hFileOs.close();
                // Byte count on success; onPostExecute ignores this value and checks only the
                // error flag.
                result = hDownloadCount;
            } catch (Exception e) {

                e.printStackTrace();
                error = true;
            } finally {
                // Runs on every path; on success the file stream is already closed, and closing a
                // FileOutputStream a second time has no effect.
                try {
                    if(inSt != null)
                        inSt.close();
                    if (hFileOs != null)
                        hFileOs.close();

                    if (httpConn != null)
                        httpConn.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Long hResult) {
            if (!error) {
                showDownloadFinishNotification();
            } else {
                showDownloadExceptionNotification();
            }
        }
    }
}
