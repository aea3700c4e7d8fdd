/*
 * Thin static wrappers around android.os.Build fields, plus a null-or-empty string check; none of
 * them keep any state.
 */
package com.caltedex.update;

import android.os.Build;

/**
 * @ClassName: SystemUtils
 * @Description: 跟系统相关的一些函数
 * 
 */
public class SystemUtils {
	/**
	 * 获取SDK版本号
	 * 
	 * @return 返回安卓SDK版本号
	 */
	public static int getSDK() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 获取手机制造商
	 * 
	 * @return 返回该品牌
	 */
	public static String getCellPhoneBrand() {
		return Build.MANUFACTURER;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return 返回型号
	 */
	public static String getCellPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * 获取Release号
	 */
	public static String getReleaseNum() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 判断这个字符串的有效性<br>
	 * 也就是说，这个字符串是否为Null或者为空字符串("")<br>
	 * 一般使用这个来判断返回量的有效性，如判断联网获得的信息的有效性<br>
	 * 或判断字符串表示值的有效性，如判断手机号输入的有效性<br>
	 */
	public static boolean StringIsNullOrEmpty(String str) {
		// Only null and "" count as empty; a string of spaces such as " " returns false.
		if (str == null || str.equals("")) {
			return true;
		} else {
			return false;
		}
	}
}
