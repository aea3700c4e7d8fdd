/*
 * Checks for and downloads app updates as an Android service. onCreate stores the service in
 * static fields and starts a worker thread that checks static flags, then sleeps for sleep_time.
 * The worker's first pass sends a version request through ServiceHttpHelper. The reply arrives in
 * doHttpResponse, which opens a dialog activity when the remote version code is higher than the
 * installed one. Static methods called from those dialogs set do_download and wake the worker. The
 * worker then writes the APK into PATH_UPDATE and, on a later pass, opens a finish or fail dialog.
 */
package com.caltedex.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.caltedex.utility.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionService extends Service implements ServiceHttpInterface{	
	protected static final String TAG = "VersionService";
	public static final String PATH_SDCARD = Environment.getExternalStorageDirectory().toString();
	public static String PATH_UPDATE = "";

	public static volatile boolean isrun = true;
	/**
	 * When true, the next worker pass sends the version request. The worker clears it, and
	 * onDestroy sets it again so a later service checks again.
	 */
	public static boolean is_check_new_version = true;
	
	public static int newVersionCode = -1;
	static String appName;
	
	protected static Context mContext = null;
	protected static NotificationManager notificationManager = null;
	
	/**
	 * Download flags shared by the worker and the static callers: do_download asks for a download,
	 * download_ing allows bytes to be written, download_finished makes the worker show a result,
	 * download_success picks which result, and download_cancel suppresses it.
	 */
	private static volatile boolean do_download = false;
	private static volatile boolean download_ing = false;
	private static volatile boolean download_finished = false;
	private static volatile boolean download_success = false;
	private static volatile boolean download_cancel = false;
	
	public static volatile VersionService instance = null;
	/**
	 * Keeps doHttpResponse from opening the update dialog more than once while the service lives.
	 */
	protected static boolean is_notified = false;
	public static String newDownloadURL = null;
	public static File newVersionFile = null;
	
	protected long sleep_time = 60 * 1000L;
	
	/**
	 * Serves as both the notification id and the PendingIntent request code, so each progress
	 * update replaces one notification and cancel removes it.
	 */
	private static final int notice_id = 11;
	// 检查线程：开始下载时唤醒它，不等 sleep_time
	private static Thread updateThread = null;
	
	public static class RemoveUpdateUtil {
		public static final int UPDATE_INDEX = 2;
		public static final boolean REMOVE_UPDATE = false;

		/**
		 * With REMOVE_UPDATE false, every position comes back unchanged, for example 3 stays 3.
		 * When it is true, positions above UPDATE_INDEX shift down by one.
		 */
		public static int converPositionIfRemoveUpdate(int position) {
			if (REMOVE_UPDATE && position > UPDATE_INDEX) {
				position -= 1;
			}
			return position;
		}
	}
	public class MyBinder extends Binder {
		public VersionService getService() {
			return VersionService.this;
		}
	}

	/**
	 * Returning null means clients can start the service but not bind to it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class UpDateThread implements Runnable{
		public void run() {
			// 服务重建后 instance 换成新服务，旧线程随之退出
			while(isrun && instance == VersionService.this){
				try{
					Thread.sleep(2000L);
					
					//是否发送版本更新请求
					if(is_check_new_version){
						is_check_new_version = false;
						LogUtil.d(TAG, "start to request new version info....!!!!!!!!!!!!!!!!!!!.." + PATH_SDCARD);
						sendVersionUpdateRequest();
					}
					
					//是否下载最新版本
					if(do_download){
						do_download = false;
						
						showDownloadingNotification(0);
						
						// The read loop in downloadNewVersion writes only while download_ing is
						// true, so it must be set before the call.
						download_ing = true;
						downloadNewVersion();
					}
					
					//是否下载完毕
					if(download_finished){
						// A cancelled download shows no dialog. The cancel flag is reset here so
						// it does not suppress the next download.
						if(download_cancel == false){
							if(download_success){
								//下载成功
								showDownloadFinishNotification();
							}else{
								//下载失败
								showDownloadFailNotification();
							}
						}else{
							download_cancel = false;
						}
						// Both flags are cleared so each download's result is shown only once.
						download_finished = false;
						download_success = false;
					}
					
					// An interrupt from startDownloadNewVersion ends this sleep with
					// InterruptedException. The catch below swallows it and the loop starts its
					// next pass.
					Thread.sleep(sleep_time);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "checkUpdate 1");
		LogUtil.d(TAG, "onCreate");
		super.onCreate();
		// Static fields outlive a destroyed instance in the same process, so they are reset here.
		isrun = true;
		is_notified = false;
		
		mContext = this;
		// instance must be set before the thread starts, because the worker loop runs only while
		// instance is this service.
		instance = this;

		PATH_UPDATE = getUpdatePath(this);
		
		appName=VersionService.getStringByName(VersionService.this, "app_name");
		
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		updateThread = new Thread(new UpDateThread());
		updateThread.start();
		Log.d(TAG, "checkUpdate 2");
	}
	
	/**
	 * Looks up a string resource by name at runtime. If the name is missing, getIdentifier returns
	 * 0 and getString throws Resources.NotFoundException.
	 */
	static String getStringByName(Context c,String name){
		int id =c.getResources().getIdentifier(name, "string", c.getPackageName());
		return c.getResources().getString(id);
	}
	static String getUpdatePath(Context c){
		return VersionService.PATH_SDCARD+getStringByName(c, "update_file_path");
	}
	
	public void showDownloadingNotification(int percent)
	{
		// 下载进度，点击后询问是否取消下载
		Intent notificationIntent = new Intent(this, UpdateDialogActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra("dialog_type", 2);
		Notification.Builder builder = new Notification.Builder(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On Android O and later a notification needs a channel. The channel is created on
			// every call, using TAG as its id.
			notificationManager.createNotificationChannel(new NotificationChannel(TAG, appName, NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId(TAG);
		}
		builder.setSmallIcon(getApplicationInfo().icon).setContentTitle(appName).setContentText(percent + "%")
				.setProgress(100, percent, false).setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, notice_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		notificationManager.notify(notice_id, builder.build());
	}
	
	public void excute(){
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.d(TAG, "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "onDestroy---------Service is closed ! ");
		super.onDestroy();
		// Stops the worker at its next loop check. is_check_new_version is restored so the next
		// start checks for an update again.
		isrun = false;
		is_notified = false;
		is_check_new_version = true;
		
		notificationManager.cancelAll();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	@Override
	public void doHttpResponse(Object... o) {
		int cur_version_code =  VersionUtils.getVersionCode(VersionService.this);
		int new_version_code = (o[2]!=null?Integer.parseInt(o[2].toString()):0);

		LogUtil.d(TAG, "old version info: ---cur_version_code="+cur_version_code);
		LogUtil.d(TAG, "new version info:---new_version_code= "+new_version_code);
		String newVersionInfo = o[5].toString();
		int code = -1;
		// An empty o[1] leaves code at -1, so the reply is ignored.
		if(o[1].toString() != null && !o[1].toString().equals("")){
			code = Integer.parseInt(o[1].toString());
		}
		if(code == 0){
			if(new_version_code > cur_version_code){
				newDownloadURL = o[3].toString();
				//是否弹出提示框： 如果还没弹出提示消息框，就弹出；如果已经弹出了则不弹出
				if(!is_notified){
					showNotification(appName+VersionService.getStringByName(VersionService.this, "notification_tickerText_version"),
							appName+VersionService.getStringByName(VersionService.this, "notification_contentTitle_version"), 
							appName+VersionService.getStringByName(VersionService.this, "notification_contentText_version"), 
							newVersionInfo,
							o);
					is_notified = true;
				}
			}else{
				// Stopping the service runs onDestroy, which also ends the worker loop.
				stopService(new Intent(VersionService.this, VersionService.class));//关闭后台请求更新的service
			}
		}
	}
	
	private boolean CheckForceUpdate(int cur_version_code, int new_version_code){
		boolean is_force_update = false;
		Log.d(TAG,"newCode="+new_version_code);
		Log.d(TAG,"oldCode="+cur_version_code);
		// A gap of 100 or more forces the update. For example, installed 205 and remote 310 give a
		// gap of 105, which is forced and records 310. Installed 205 and remote 290 give 85, which
		// is optional.
		if(new_version_code - cur_version_code >= 100){ // 强制更新
			is_force_update = true;
			newVersionCode = new_version_code;
		}else{
			is_force_update = false;//非强制更新
		}
		return is_force_update;
	}
	
	//显示更新通知
	private void showNotification(String tickerText, 
			String contentTitle, 
			String contentText, 
			String newVersionInfo,
			Object[] o)
	{
		Intent notificationIntent = null; 
		// A forced update opens DownloadDialogActivity with type 5 and the download URL. Otherwise
		// UpdateDialogActivity opens with type 1. Despite the method name, an activity is started
		// rather than a notification posted.
		if(CheckForceUpdate(VersionUtils.getVersionCode(VersionService.this), Integer.parseInt(o[2].toString())))
		{ 
			LogUtil.d(TAG, "CheckVersionName == true"); 
	        notificationIntent = new Intent(this, DownloadDialogActivity.class);
	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        notificationIntent.putExtra("dialog_type", 5);
	        notificationIntent.putExtra("newDownloadURL", o[3].toString());
	        //如果是强制更新就执行此方法  
		}else{
	        //如果是非强制更新就执行此方法  
	        notificationIntent = new Intent(this, UpdateDialogActivity.class);
	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        notificationIntent.putExtra("dialog_type", 1);
		}
        // 给接收的界面传递参数
        notificationIntent.putExtra("newVersionInfo", newVersionInfo);
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK, which both
        // branches set.
        startActivity(notificationIntent);
	}

	private void showDownloadFinishNotification()
	{
		// 立即安装
        Intent notificationIntent = new Intent(this, UpdateDialogActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("dialog_type", 4);
        startActivity(notificationIntent);
	}
	
	private void showDownloadFailNotification()
	{
		// 下载失败，询问是否重新下载
        Intent notificationIntent = new Intent(this, UpdateDialogActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("dialog_type", 3);
        startActivity(notificationIntent);
	}
	public String getCustomPostfix(){
        String channel_post = "";
        String packagename = getApplication().getPackageName();

        // 第一步：处理包名获取后缀
        String[] packages = packagename.split("\\.");
        // A package name with more than three dot-separated parts yields its last part: a.b.c.d
        // gives "_d", while a.b.c gives "".
        if (packages.length > 3) {
            channel_post = "_" + packages[packages.length - 1];
        } else {
            channel_post = "";
        }
        return channel_post;
    }
	
	private void doVibrator() {
		Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(130);
	}
	
	private void playSound(Notification noti) {
		noti.defaults = Notification.DEFAULT_SOUND;
	}
	
	private void sendVersionUpdateRequest(){
		// 版本文件地址：caltedex.version_url 加渠道后缀
		String url = System.getProperty("caltedex.version_url", "http://update.example/GameLobby/version") + getCustomPostfix() + ".txt";
		ServiceHttpHelper.sendVersionRequest(VersionService.this, url, 0);
	}
	
	public static void startDownloadNewVersion(){
		do_download = true;
		// The interrupt wakes the worker from its long sleep, so the download starts within about
		// two seconds instead of after up to sleep_time.
		if(updateThread != null)
			updateThread.interrupt();
	}
	
	public static void restartDownloadNewVersion(){
		do_download = true; 
		download_finished = false;
		download_cancel = false;
		// The previous file is deleted and the finished and cancel flags are cleared before the
		// download is requested again.
		if(newVersionFile != null)
			newVersionFile.delete();
		startDownloadNewVersion(); 
	}
	
	public static void cancelDownloadNewVersion(){
		// Once a download has finished, cancelling does nothing. Before that, the read loop keeps
		// draining the stream but stops writing to the file.
		if(!download_finished){
			download_cancel = true;
			notificationManager.cancel(notice_id);
		}
	}
	
	public static boolean isCheckAndNotificatedNewVersion(){
		return is_notified;
	}
	
	/**
	 * Sets the URL and the flag without interrupting the worker, so the download waits for the
	 * worker's next pass.
	 */
	public static void doDownloadNewVersion(String url){
		newDownloadURL = url;
		Log.d(TAG, "newDownloadURL = " + newDownloadURL);
		do_download = true;
	}
	
	public static int downloadPercent = 0;
	
	public static boolean isDownloading(){
		return download_ing;
	}
	
	/**
	 * Returns true only if at least one chunk was written to the file.
	 */
	public boolean downloadNewVersion(){
		downloadPercent = 0;
		showDownloadingNotification(downloadPercent);
		
		boolean ret = false;
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection urlConnection = null;
		int length;
		byte[] buffer;
		try{
			if(newDownloadURL == null || newDownloadURL.equals("")){
				LogUtil.e(TAG, "the new version download url is null or blank.");
				// This return leaves download_finished unset, so the worker shows no result
				// dialog.
				return false;
			}
			
			URL url = new URL(newDownloadURL);
            urlConnection=(HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(20000);
			int file_size = urlConnection.getContentLength();
			is = urlConnection.getInputStream();
			buffer = new byte[1024];
			// 目录不存在则创建
			String path_string = VersionService.PATH_UPDATE;
			File path = new File(path_string);
			if(!path.exists()){
				path.mkdirs();
			}
			
			LogUtil.d(TAG, path.getAbsolutePath());		
	 		String file_name = mContext.getPackageName()+".apk";
			
			newVersionFile = new File(PATH_UPDATE + file_name);
			if(newVersionFile.exists())
				newVersionFile.delete();
			fos = new FileOutputStream(newVersionFile);
			long download_size = 0;
			
 			while((length = is.read(buffer)) > 0)
			{
				// 取消下载后仍读完数据流，但不再写入文件
				if(download_ing && !download_cancel){
					fos.write(buffer, 0, length);
					download_size += length;
					// Progress moves in steps of 5 and lags the real percentage by 5. For a
					// 1,000,000-byte file, 60,000 bytes give 6 - 5 = 1, which is at least 0, so
					// the bar shows 5. It reaches 10 only once 10% of the file has been read.
					int temp2 = (int)(100L * download_size / file_size);
					temp2 = temp2 - 5;
					if(temp2 >= downloadPercent){
						downloadPercent = downloadPercent + 5;
						showDownloadingNotification(downloadPercent);
					}
					ret = true;
				}
			}
			// Any written bytes count as success, and the worker reads this flag after
			// download_finished is set below.
			if(download_size > 0)
				download_success = true;
			else
				download_success = false;
			
			download_ing = false;
			download_finished = true;
			
			fos.flush();
			fos.close();
			
		}catch (Exception e){
			e.printStackTrace();
			ret = false;
			download_ing = false;
			// An exception still marks the download as finished with success false, so the worker
			// opens the fail dialog.
			download_finished = true;
		}finally{
			 
			// Runs on every path, including the early return, and closes the stream, the file and
			// the connection.
			try{
				if(is != null)
					is.close();
				if(fos != null)
					fos.close();
				if(urlConnection != null)
					urlConnection.disconnect();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return ret;
	}

}
