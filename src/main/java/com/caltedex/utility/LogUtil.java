/*
 * Thin wrapper over android.util.Log; d joins its varargs without separators, so d(tag, "a", "b")
 * logs "ab".
 */
package com.caltedex.utility;

import android.util.Log;

import com.caltedex.gamelobby.BuildConfig;

/**
 * 日志工具: d 只在 BuildConfig.LOG_DEBUG 打开时输出, i / e 总是输出
 */
public class LogUtil {

	public static void d(String tag, String... msg) {
		if (BuildConfig.LOG_DEBUG) {
			Log.d(tag, join(msg));
		}
	}

	public static void i(String tag, String msg) {
		// String.valueOf turns a null message into "null" before it reaches Log.
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	private static String join(String... msg) {
		StringBuilder sb = new StringBuilder();
		for (String s : msg) {
			sb.append(s);
		}
		return sb.toString();
	}
}
