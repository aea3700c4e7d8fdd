/*
 * Static helpers over the Activity's package manager and resources. Most getters read one key of
 * the application's manifest meta-data through getMetaDataBundle, which fetches the bundle anew on
 * every call; string lookups give null and integer lookups 0 when the bundle or key is absent. The
 * rest read the version name and label, find a local IPv4 address, resolve string resources by
 * name, and launch or probe other installed packages.
 */
package com.caltedex.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 应用信息: 包名、版本、manifest 元数据 (渠道 / 广告平台 / 游戏 / SDK 设置)、字符串资源、其他 app
 */
public class AndroidUtil {

	private static final String TAG = "AndroidUtil";

	public static int getLoginType(Activity activity) {
		return getIntMetaData(activity, "LOGIN_TYPE");
	}

	public static String getPackageName(Activity activity) {
		return activity.getPackageName();
	}

	public static int getGameID(Activity activity) {
		return getIntMetaData(activity, "GAME_ID");
	}

	public static String getVersionName(Activity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, e.getMessage());
			// Returns an empty string rather than null when this app's own package info cannot be
			// found.
			return "";
		}
	}

	/**
	 * 本机第一个非回环 IPv4 地址, 没有时为 ""
	 */
	public static String getPhoneIp() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// The null check covers getNetworkInterfaces returning null when no interfaces exist;
			// the first non-loopback IPv4 address in enumeration order wins, and IPv6 addresses
			// are skipped.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getPhoneIp " + e.getMessage());
		}
		return "";
	}

	public static String getChannelName(Context context) {
		return getMetaData(context, "CHANNEL_NAME");
	}

	public static int getChannelId(Activity activity) {
		return getIntMetaData(activity, "CHANNEL_ID");
	}

	public static int getAdPlatformId(Activity activity) {
		return getIntMetaData(activity, "AD_PLATFORM_ID");
	}

	public static String getAdPlatformName(Activity activity) {
		return getMetaData(activity, "AD_PLATFORM_NAME");
	}

	public static int getGameFlag(Activity activity) {
		return getIntMetaData(activity, "GAME_FLAG");
	}

	public static String getSdkName(Activity activity) {
		return getMetaData(activity, "SDK_NAME");
	}

	/**
	 * manifest 元数据的字符串形式, 没有时为 null
	 */
	public static String getMetaData(Context context, String key) {
		Bundle metaData = getMetaDataBundle(context);
		// Uses Bundle.get and toString so values the manifest stores as numbers still come back as
		// text; a meta-data value 12 yields "12".
		Object value = metaData == null ? null : metaData.get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * manifest 元数据的整数值, 没有时为 0
	 */
	public static int getIntMetaData(Context context, String key) {
		Bundle metaData = getMetaDataBundle(context);
		// getInt returns 0 when the key is missing or holds a non-integer value such as a string.
		return metaData == null ? 0 : metaData.getInt(key, 0);
	}

	private static Bundle getMetaDataBundle(Context context) {
		try {
			// Any failure, including the own package not being found, is logged and becomes a null
			// bundle, which callers treat as absent meta-data.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData;
		} catch (Exception e) {
			LogUtil.e(TAG, "getMetaData " + e.getMessage());
			return null;
		}
	}

	public static String getAppName(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		return activity.getApplicationInfo().loadLabel(pm).toString();
	}

	/**
	 * 按名字读取字符串资源, 没有这个资源时为 null
	 */
	public static String getStringResource(Activity activity, String name) {
		// getIdentifier returns 0 when no string resource of that name exists in this package.
		int id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
		if (id == 0) {
			return null;
		}
		return activity.getResources().getString(id);
	}

	/**
	 * 打开指定包名的 app, 没有安装或没有启动页时为 false
	 */
	public static boolean openApp(Activity activity, String pkgName) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkgName);
		if (intent == null) {
			LogUtil.i(TAG, "openApp no launch intent: " + pkgName);
			return false;
		}
		// FLAG_ACTIVITY_NEW_TASK starts the other app in its own task instead of on top of this
		// activity's task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		return true;
	}

	public static boolean isAppInstalled(Activity activity, String pkgName) {
		try {
			// Only the lookup's success matters; NameNotFoundException is treated as not
			// installed.
			activity.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
