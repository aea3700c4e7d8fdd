/*
 * Looks up this app's own package info by its package name and returns its versionCode, logging
 * the lookup failure otherwise.
 */
package com.caltedex.update;

import android.content.Context;
import android.content.pm.PackageManager;

import com.caltedex.utility.LogUtil;

/**
 * @ClassName: VersionUtils
 * @Description: 版本相关的一些函数
 * 
 */
public class VersionUtils {
	/**
	 * 获取当前apk的版本号
	 * 
	 * @return 取不到时返回-1
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("VersionUtils", e.toString());
			return -1;
		}
	}
}
