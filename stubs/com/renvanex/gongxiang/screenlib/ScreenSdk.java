// Stand-in for the renvanex splash-screen library ScreenSdk (not available here).
// showSplashView lays the named drawable over the activity's content; hideSplashView takes it
// away once it has been on screen for at least SPLASH_MIN_MS; onResume keeps it on top.
package com.renvanex.gongxiang.screenlib;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ScreenSdk {
    private static final String TAG = "ScreenSdk";
    public static final long SPLASH_MIN_MS = 1000;
    private static ImageView splash;
    private static long shownAt;

    /** name: "R.drawable.xxx" or "xxx" */
    public static void showSplashView(Activity activity, String name) {
        String res = name.substring(name.lastIndexOf('.') + 1);
        int id = activity.getResources().getIdentifier(res, "drawable", activity.getPackageName());
        if (id == 0) {
            Log.e(TAG, "no drawable " + name);
            return;
        }
        splash = new ImageView(activity);
        splash.setImageResource(id);
        splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        activity.addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shownAt = SystemClock.uptimeMillis();
    }

    public static void hideSplashView(Activity activity) {
        final ImageView view = splash;
        if (view == null) {
            return;
        }
        splash = null;
        long left = SPLASH_MIN_MS - (SystemClock.uptimeMillis() - shownAt);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        }, Math.max(0, left));
    }

    public static void onResume(Activity activity) {
        if (splash != null) {
            splash.bringToFront();
        }
    }
}
