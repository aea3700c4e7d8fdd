/*
 * Small helpers around the app's Context: reading its launcher icon id and unregistering a
 * receiver without failing.
 */
package com.quatadex.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;

public class SystemMy {

    /**
     * The app's own launcher icon, used as the notification icon.
     */
    public static int getApplicationIconId(Context context) {
        return context.getApplicationInfo().icon;
    }

    /**
     * Unregisters the receiver; a receiver that is not registered is ignored.
     */
    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        try {
            // The platform throws IllegalArgumentException for a receiver that is not registered,
            // so a second call for the same receiver does nothing.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }
}
