/*
 * Declares the callback pair that ActivityLifecycleMonitor calls when the app changes between
 * background and foreground.
 */
package com.quatadex.android.util.monitor;

public interface ActivityLifecycleMonitorInterface {

    /**
     * Told when the app's last activity stops and when the first one starts again.
     */
    interface CallbackListener {
        void wentToBackground();

        void wentToForeground();
    }
}
