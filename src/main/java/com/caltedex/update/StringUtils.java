/*
 * Line-based key=value lookup plus a null-or-empty check delegated to SystemUtils.
 */
package com.caltedex.update;

/**
 * @ClassName: StringUtils
 * @Description: 字符串相关的一些函数
 * 
 */
public class StringUtils {
	/**
	 * 从版本文件中取出一项的值<br>
	 * 版本文件每行一项，格式为 key=value<br>
	 * 
	 * @return 没有该项时返回空字符串
	 */
	public static String parseString(String text, String key) {
		for (String line : text.split("\n")) {
			int index = line.indexOf('=');
			// index > 0 skips lines lacking '=' or starting with it; "ver = 12" matches key "ver"
			// and yields "12".
			if (index > 0 && line.substring(0, index).trim().equals(key)) {
				return line.substring(index + 1).trim();
			}
		}
		return "";
	}

	/**
	 * 判断字符串是否为Null或者为空字符串("")
	 */
	public static boolean isNullOrEmpty(String str) {
		return SystemUtils.StringIsNullOrEmpty(str);
	}
}
