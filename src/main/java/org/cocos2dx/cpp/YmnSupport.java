/*
 * Connects the game's activity to YmnSdk. It builds the "appid|package" string, registers one
 * logging callback and runs the SDK's init. It also forwards lifecycle, new-intent and
 * activity-result calls from the host activity, and release takes the callback off again and
 * destroys the SDK.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.caltedex.utility.AndroidUtil;
import com.renvanex.ymnsdk.YmnSdk;
import com.renvanex.ymnsdk.feature.YmnCallback;

/**
 * 游戏与有猫腻 (YMN) SDK 之间的桥接：应用 id、初始化、生命周期转发。
 */
public class YmnSupport {
    private static final String TAG = "YmnSupport";
    // manifest 中 <meta-data> 的应用 id
    private static final String META_APPID = "YMN_APPID";
    private static Activity sActivity;

    /**
     * One shared instance, so release() removes exactly the callback that init() registered; it
     * only logs the code and message.
     */
    private static YmnCallback callback = new YmnCallback() {
        @Override
        public void onCallBack(int code, String msg) {
            Log.i(TAG, "YmnCallback code: " + code + "|msg:" + msg);
        }
    };

    /**
     * "应用id|包名"，应用 id 取自 manifest 的 meta-data YMN_APPID
     */
    public static String getAppidAndPackageid() {
        Context context = AppActivity.mactivity;
        String appid = AndroidUtil.getMetaData(context, META_APPID);
        // A missing meta-data value gives an empty appid, so the result is "|" followed by the
        // package name; AppActivity.mactivity has to be set before this runs.
        return (appid == null ? "" : appid) + "|" + context.getPackageName();
    }

    public static void init(Activity activity) {
        // sActivity is read only for the log line in initSdk.
        sActivity = activity;
        YmnSdk.registCallback(callback);
        initSdk();
    }

    /**
     * SDK 初始化时申请的权限 (7003) 有结果后，再初始化一次
     */
    public static void callbackInitSdk() {
        initSdk();
    }

    private static void initSdk() {
        Log.i(TAG, "initSdk " + (sActivity == null ? "" : sActivity.getClass().getSimpleName()));
        YmnSdk.callFunction("init");
    }

    public static void onStart() {
        YmnSdk.onStart();
    }

    public static void onResume() {
        YmnSdk.onResume();
    }

    public static void onPause() {
        YmnSdk.onPause();
    }

    public static void onStop() {
        YmnSdk.onStop();
    }

    public static void release() {
        // Removes the callback before onDestroy and clears sActivity, so this class keeps no
        // reference to the finished activity.
        YmnSdk.removeCallback(callback);
        YmnSdk.onDestroy();
        sActivity = null;
    }

    public static void onNewIntent(Intent intent) {
        YmnSdk.onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        YmnSdk.onActivityResult(requestCode, resultCode, data);
    }
}
