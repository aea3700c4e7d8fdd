/*
 * Offers two ways to get an APK onto the device and one way to install it. updateApp queues a
 * download with the system DownloadManager and keeps its id in a static field. queryDownload
 * reports status only for that same id; DownloadManagerReceiver calls it when a broadcast arrives
 * and then calls installApk. installApk opens the system installer for a local file, attaching
 * extras stored earlier by setParameters, and DownloadDialogActivity also calls it directly.
 */
package com.caltedex.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.caltedex.gamelobby.BackService;
import com.caltedex.utility.LogUtil;

import java.io.File;
import java.io.IOException;

/*
    apk应用下载帮助类，
 */
public class DownloadHelper {

    private static final String TAG = "DownloadHelper";
    /**
     * Id returned by the last enqueue; it stays 0 until updateApp runs, and each call overwrites
     * it, so only the newest download is recognised.
     */
    private static long mAppDownloadId;
    /**
     * Extras filled by setParameters and attached to every install intent; because the bundle is
     * static, the last values persist until overwritten.
     */
    private static Bundle bundle = new Bundle();

    public enum EMDownloadResult
    {
        IdNotMatch,//Id不匹配
        Success,//下载成功
        Failed,//下载失败
        Pending,//等待下载
        Running,//正在下载
        Paused,//下载暂停
        /**
         * Returned when moveToFirst finds no row for the id.
         */
        CursorNull,//游标为null
        Unknow,//未知
    }

    /**
     * AppFilePath is filled for every status read from a row, not only on success; Result holds
     * the outcome.
     */
    public static class DownloadResult
    {
        //结果
        public EMDownloadResult Result;
        //如果下载成功 这里保存的就是下载文件的路径
        public String AppFilePath;
    }

    /**
     * 升级程序
     * @param urlStr apk下载地址
     * @return 下载请求加入队列后返回true
     */
    public static boolean updateApp(String urlStr, String version, Context context) {
        LogUtil.d(TAG, String.format("下载url :%s,version:%s", urlStr, version));
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlStr));

        //设置导航栏显示下载
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("通知标题XXX");
        request.setDescription("对于该请求文件的描述");
        // The file name is built from version, so each version gets its own file in the external
        // storage root.
        request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "gamelobby_" + version + ".apk")));

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once while the system service carries on with the download, and
        // completion arrives later as a broadcast; the method returns true whenever it gets this
        // far.
        mAppDownloadId = manager.enqueue(request);

        return true;
    }

    /**
     * 根据id查询下载状态
     *
     * @param downloadId 下载id
     * @return 下载结果
     */
    public static DownloadResult queryDownload(long downloadId, Context context) {
        DownloadResult result = new DownloadResult();

        // Ignores any download not started by the last updateApp; for example, a broadcast without
        // an id gives -1, which does not match the initial 0.
        if (mAppDownloadId != downloadId) {
            result.Result = EMDownloadResult.IdNotMatch;
            return result;
        }

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);//设置过滤，根据下载的id查询
        Cursor cursor = manager.query(query);

        if (cursor.moveToFirst()) {

            cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // The local URI is turned into a plain file path so it can go straight to installApk.
            String downloadFilePath = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
            long downloadSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long downloadTotal = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            // The cursor is closed as soon as its columns are read, and on the no-row branch as
            // well.
            cursor.close();

            LogUtil.d(TAG, "下载进度: " + downloadSoFar + "/" + downloadTotal);

            result.AppFilePath = downloadFilePath;
            if (status == DownloadManager.STATUS_SUCCESSFUL) {//下载成功
                LogUtil.d(TAG, "下载成功, 打开文件, 文件路径: " + downloadFilePath);
                result.Result = EMDownloadResult.Success;
            }
            else if (status == DownloadManager.STATUS_FAILED) {//下载失败
                LogUtil.d(TAG, "下载失败, 文件路径: " + downloadFilePath);
                result.Result = EMDownloadResult.Failed;
            }
            else if (status == DownloadManager.STATUS_PENDING) {
                LogUtil.d(TAG, "等待下载, 文件路径: " + downloadFilePath);
                result.Result = EMDownloadResult.Pending;
            }
            else if (status == DownloadManager.STATUS_PAUSED) {
                LogUtil.d(TAG, "下载暂停, 文件路径: " + downloadFilePath);
                result.Result = EMDownloadResult.Paused;
            }
            else if (status == DownloadManager.STATUS_RUNNING) {
                LogUtil.d(TAG, "正在下载, 文件路径: " + downloadFilePath);
                result.Result = EMDownloadResult.Running;
            }
            else
            {
                result.Result = EMDownloadResult.Unknow;
            }
        }
        else
        {
            cursor.close();
            result.Result = EMDownloadResult.CursorNull;
        }
        return result;
    }

    /**
     * 安装apk
     *
     * @param apkFilePath apk完整路径
     */
    public static boolean installApk(Context context, String apkFilePath, String appName) {

        try {
            LogUtil.i(TAG, apkFilePath + "  name = " + appName);
            // A missing context, path or app name returns false before any intent is built.
            if (context == null || TextUtils.isEmpty(apkFilePath) || TextUtils.isEmpty(appName)) {
                LogUtil.e(TAG, "context == null");
                return false;
            }

            setPermission(apkFilePath);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N) {

                LogUtil.i(TAG, ">= 24 path = " + context.getExternalFilesDir(null));
                Uri apkUri = FileProvider.getUriForFile(context, "com.caltedex.gamelobby.fileprovider", new File(apkFilePath));
                LogUtil.i(TAG, "apkUri = " + apkUri);
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(new File(apkFilePath)), "application/vnd.android.package-archive");
            }

            intent.putExtras(bundle);

            // Stops BackService before control passes to the installer.
            Intent serviceIntent = new Intent(context, BackService.class);
            context.stopService(serviceIntent);

            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "installApk error: apkPath = " + apkFilePath + "  " + e.getMessage() + "  StackTrace: " + e.getStackTrace());
        }

        return false;
    }

    /**
     * Starts chmod 644 on the file in a child process without waiting for it to exit; an
     * IOException from starting it is only printed, so installApk carries on either way.
     */
    private static void setPermission(String filePath) {
        String[] commandList = {"chmod", "644", filePath};

        ProcessBuilder builder = new ProcessBuilder(commandList);
        try {
            builder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the values in the shared bundle under fixed keys; it must run before installApk for
     * them to travel with the install intent.
     */
    public static void setParameters(String account,String gameid,String partm1,String partm2,String partm3)
    {
        LogUtil.e(TAG, "setParameters error: apkPath = " + account);
        bundle.putString("account",account);
        bundle.putString("gameid",gameid);
        bundle.putString("partm1",partm1);
        bundle.putString("partm2",partm2);
        bundle.putString("partm3",partm3);
    }
}
