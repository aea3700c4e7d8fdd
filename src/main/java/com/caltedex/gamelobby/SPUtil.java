/*
 * Reads and writes single values in the private sp_gamelobby preferences file, choosing the typed
 * getter or setter from the runtime type of the value or default.
 */
package com.caltedex.gamelobby;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取 (Long 或 Boolean), 值的类型由传入的值 / 默认值决定
 */
public class SPUtil {

	private static final String FILE_NAME = "sp_gamelobby";

	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// Every non-Boolean value must be a Long; an Integer such as 5 fails this cast.
			editor.putLong(key, (Long) value);
		}
		editor.commit();
	}

	public static Object get(Context context, String key, Object defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		}
		return sp.getLong(key, (Long) defaultValue);
	}
}
