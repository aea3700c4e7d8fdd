// Stand-in for the YMN channel SDK (sign-in and pay service), com.renvanex.ymnsdk.YmnSdk: only the
// calls MainActivity, AppActivity and YmnSupport make. No channel is present here: the SDK keeps
// every call it receives in order in CALLS (so runs and tests can see what reached it), keeps the
// registered callbacks, and supports no channel function.
package com.renvanex.ymnsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.renvanex.ymnsdk.feature.YmnCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YmnSdk {
    private static final String TAG = "YmnSdk";
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
    private static final List<YmnCallback> callbacks = new CopyOnWriteArrayList<>();

    private static void record(String call) {
        Log.d(TAG, call);
        CALLS.add(call);
    }

    public static void onCreate(Activity activity) {
        record("onCreate " + activity.getClass().getSimpleName());
    }

    public static void onStart() {
        record("onStart");
    }

    public static void onRestart() {
        record("onRestart");
    }

    public static void onResume() {
        record("onResume");
    }

    public static void onPause() {
        record("onPause");
    }

    public static void onStop() {
        record("onStop");
    }

    public static void onDestroy() {
        record("onDestroy");
    }

    public static void onNewIntent(Intent intent) {
        record("onNewIntent " + intent.getAction());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        record("onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        record("onRequestPermissionsResult " + requestCode);
    }

    public static void registCallback(YmnCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        record("registCallback");
    }

    public static void removeCallback(YmnCallback callback) {
        callbacks.remove(callback);
        record("removeCallback");
    }

    public static List<YmnCallback> getCallbacks() {
        return callbacks;
    }

    public static boolean isSupportFunction(String name) {
        return false;
    }

    public static void callFunction(String name, String... params) {
        record("callFunction " + name + (params.length > 0 ? " " + Arrays.toString(params) : ""));
    }
}
