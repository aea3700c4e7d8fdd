/*
 * Forwards straight to android.util.Log at info and debug levels, with an optional Throwable whose
 * stack trace Log appends.
 */
package com.quatadex.android.log;

import android.util.Log;

/**
 * Logging of the tester SDK.
 */
public class LibLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }
}
