/*
 * Registers for activity callbacks only while it has listeners, and reads the started-activity
 * count from a WindowManagerWrapper instead of counting on its own. A start that brings the count
 * to 1 is reported as foreground, and a stop that brings it to 0 as background. Switching between
 * two activities raises no event, because the new one starts (count 2) before the old one stops
 * (count 1).
 */
package com.quatadex.android.util.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the app goes to the background (no started activity left) and when it
 * comes back to the foreground (the first activity starts).
 */
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    private final Application application;
    private final WindowManagerWrapper windowManagerWrapper;
    private final List<ActivityLifecycleMonitorInterface.CallbackListener> listeners = new ArrayList<ActivityLifecycleMonitorInterface.CallbackListener>();

    public ActivityLifecycleMonitor(Context context, WindowManagerWrapper windowManagerWrapper) {
        this.application = (Application) context.getApplicationContext();
        this.windowManagerWrapper = windowManagerWrapper;
    }

    public void register(ActivityLifecycleMonitorInterface.CallbackListener listener) {
        // A listener added twice is kept once, so one unregister removes it.
        if (listeners.contains(listener)) {
            return;
        }
        // Callbacks are registered with the Application only for the first listener, so the
        // monitor is never registered twice.
        if (listeners.isEmpty()) {
            application.registerActivityLifecycleCallbacks(this);
        }
        listeners.add(listener);
    }

    public void unregister(ActivityLifecycleMonitorInterface.CallbackListener listener) {
        // Unregisters from the Application once the last listener is gone; removing an unknown
        // listener changes nothing.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The wrapper counted this start already (it registered first).
        if (windowManagerWrapper.getRunningActivities() == 1) {
            // Loops over a copy, so a listener may register or unregister during the callback
            // without a ConcurrentModificationException.
            for (ActivityLifecycleMonitorInterface.CallbackListener l : new ArrayList<ActivityLifecycleMonitorInterface.CallbackListener>(listeners)) {
                l.wentToForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The wrapper's Counter has already counted this stop, so 0 means no started activity is
        // left.
        if (windowManagerWrapper.getRunningActivities() == 0) {
            for (ActivityLifecycleMonitorInterface.CallbackListener l : new ArrayList<ActivityLifecycleMonitorInterface.CallbackListener>(listeners)) {
                l.wentToBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
