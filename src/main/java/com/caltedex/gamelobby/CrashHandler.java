/*
 * Installs itself once as the process-wide uncaught-exception handler. On a crash it writes the
 * device, build and stack-trace details as JSON to a file under the app's external files
 * directory, starts BackService with crash and upload flags, and then hands the exception on to
 * the handler it replaced. init must run before any crash, since uncaughtException uses the stored
 * Context; a second init only refreshes that Context.
 */
package com.caltedex.gamelobby;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.caltedex.utility.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 全局未捕获异常处理：把崩溃信息（设备、版本、堆栈）写成文件放到 BackService.doCheckLog 查找的目录，
 * 通知 BackService 上传，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler mInstance = null;
	private Context mContext;
	/**
	 * The handler that was installed before init; when it is null the crash is not passed on after
	 * the log is written.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static CrashHandler getInstance() {
		if (null == mInstance) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	public void init(Context context) {
		mContext = context;
		// Activity 重建时会再次 init，不能把自己当作原来的处理器
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failure while writing the file or starting the service is only logged, so the previous
		// handler is still reached.
		try {
			saveCrashLog(thread, ex);
			Intent intent = new Intent(mContext, BackService.class);
			intent.putExtra("isCrash", true);
			intent.putExtra("isNeedUpload", true);
			mContext.startService(intent);
		} catch (Exception e) {
			LogUtil.e(TAG, "save crash log error: " + e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashLog(Thread thread, Throwable ex) throws Exception {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));

		JSONObject json = new JSONObject();
		json.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		json.put("packageName", mContext.getPackageName());
		json.put("versionName", BuildConfig.VERSION_NAME);
		json.put("versionCode", BuildConfig.VERSION_CODE);
		json.put("brand", Build.BRAND);
		json.put("model", Build.MODEL);
		json.put("osVersion", Build.VERSION.RELEASE);
		json.put("sdkInt", Build.VERSION.SDK_INT);
		json.put("thread", thread.getName());
		json.put("log", writer.toString());

		// 与 BackService.doCheckLog 的目录一致
		File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + mContext.getPackageName() + "/files/");
		// mkdirs returns false when the directory already exists and the result is ignored; if the
		// directory really cannot be made, FileOutputStream throws and the catch in
		// uncaughtException logs it.
		dir.mkdirs();
		File file = new File(dir, "crash_" + System.currentTimeMillis() + ".log");
		FileOutputStream out = new FileOutputStream(file);
		out.write(json.toString().getBytes("UTF-8"));
		out.close();
		LogUtil.i(TAG, "crash log saved: " + file.getPath());
	}
}
