package com.caltedex.utility;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 微信是否安装, 调试信息弹窗
 */
public class AppInfoUtil {

	private static final String WX_PACKAGE_NAME = "com.tencent.mm";

	public static boolean hasInstallWXApp(Activity activity) {
		return AndroidUtil.isAppInstalled(activity, WX_PACKAGE_NAME);
	}

	public static void showAppInfo(Activity activity, String info) {
		new AlertDialog.Builder(activity)
				.setMessage(info)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
