/*
 * Base type for notifications that act as broadcast receivers and get background and foreground
 * callbacks; broadcasts are ignored unless a subclass overrides onReceive.
 */
package com.quatadex.android.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatadex.android.util.monitor.ActivityLifecycleMonitorInterface;

public abstract class BaseNotification extends BroadcastReceiver implements ActivityLifecycleMonitorInterface.CallbackListener {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
