// Stand-in for the com.bf.sysfunc system-function library (not available here): only the calls
// AppActivity makes. It keeps the app id and package it is given and whether it is registered,
// and handles the back key as "press back again to exit": the first press shows a toast
// and is taken, a second press within EXIT_INTERVAL_MS is left to the activity.
package com.bf.sysfunc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

public class SysFunc {
    private static final String TAG = "SysFunc";
    public static final long EXIT_INTERVAL_MS = 2000;
    private final Context context;
    private final Activity activity;
    private boolean registered;
    private String appid;
    private String packageid;
    private long lastBackAt = -EXIT_INTERVAL_MS;

    public SysFunc(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void Register() {
        registered = true;
    }

    public void InitBundle() {
        Log.i(TAG, "InitBundle " + context.getPackageName());
    }

    /** strid: "appid|packageid" */
    public void setAppidAndPackageid(String strid) {
        String[] parts = strid.split("\\|", 2);
        appid = parts[0];
        packageid = parts.length > 1 ? parts[1] : null;
    }

    public String getAppid() {
        return appid;
    }

    public String getPackageid() {
        return packageid;
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!registered || keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        if (now - lastBackAt < EXIT_INTERVAL_MS) {
            return false;
        }
        lastBackAt = now;
        Toast.makeText(activity, "再按一次退出", Toast.LENGTH_SHORT).show();
        return true;
    }
}
