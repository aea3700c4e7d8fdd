/*
 * Checks for the com.tencent.mm package, registers a result receiver limited to broadcasts from
 * this app, and shows a debug message in a plain dialog with one OK button.
 */
package com.caltedex.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 微信是否安装, 调试信息弹窗
 */
public class AppInfoUtil {

	private static final String WX_PACKAGE_NAME = "com.tencent.mm";

	public static boolean hasInstallWXApp(Activity activity) {
		return AndroidUtil.isAppInstalled(activity, WX_PACKAGE_NAME);
	}

	/**
	 * 注册微信结果（登录、支付、分享）的接收器，只收本应用的广播：33 起用 RECEIVER_NOT_EXPORTED，
	 * 33 以下要求发送方持有本应用的签名权限（即只有本应用）
	 */
	public static void registerWXResultReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// The permission name is built from the package name, so each app build checks its own
			// permission; the null scheduler delivers broadcasts on the main thread.
			context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.WECHAT_RESULT", null);
		}
	}

	public static void showAppInfo(Activity activity, String info) {
		new AlertDialog.Builder(activity)
				.setMessage(info)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
