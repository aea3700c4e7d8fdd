/*
 * Shows an update-available entry whose tap opens the download link in a viewing activity.
 * show(Version, link) builds and stores the notification and then calls show, which posts it and
 * starts lifecycle callbacks. Calling show before any version is known does nothing. The stored
 * entry is removed on background, posted again on foreground, and cleared by the system when
 * tapped.
 */
package com.quatadex.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.protocol.model.Version;
import com.quatadex.android.util.Network;
import com.quatadex.android.util.SystemMy;
import com.quatadex.android.util.monitor.ActivityLifecycleMonitor;
import com.quatadex.android.util.monitor.WindowManagerWrapper;

public class UpdateNotification extends BaseNotification {

    static final int ID = 674151;
    ActivityLifecycleMonitor mActivityLifecycleMonitor;

    Context mContext;
    Notification lastNotification;
    NotificationManager notificationManager;

    public UpdateNotification(Context context) {
        this.mContext = context;
        this.notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        this.mActivityLifecycleMonitor = new ActivityLifecycleMonitor(context, new WindowManagerWrapper(context));
    }

    Notification createNotification(Version version, String link) {
        // The title uses the app name, and the text combines the version number and name.
        final String title = mContext.getString(R.string.quatadex_notification_update_title, MyApplication.appInfo.getName());
        final String text = mContext.getString(R.string.quatadex_notification_update_text, version.getNumber(), version.getName());

        Notification notification = new Notification(SystemMy.getApplicationIconId(mContext), null, System.currentTimeMillis());
        notification.tickerText = mContext.getString(R.string.quatadex_notification_update_ticker);
        // FLAG_AUTO_CANCEL removes the entry when the user taps it, but it stays stored, so the
        // next foreground posts it again while callbacks are registered.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(mContext, title, text, getUpdateAction(link));
        return notification;
    }

    public PendingIntent getUpdateAction(String link) {
        Intent i = new Intent(Intent.ACTION_VIEW, Network.getUri(link));
        // Opens the link parsed by Network.getUri with ACTION_VIEW; the request code and flags are
        // zero.
        return PendingIntent.getActivity(mContext, 0, i, 0);
    }

    /**
     * Also stops lifecycle callbacks, so the entry is not reposted on the next foreground, while
     * lastNotification is kept for a later show.
     */
    public void hide() {
        notificationManager.cancel(ID);
        mActivityLifecycleMonitor.unregister(this);
    }

    public void show() {
        if (lastNotification != null) {
            notificationManager.notify(ID, lastNotification);
            mActivityLifecycleMonitor.register(this);
        }
    }

    public void show(Version version, String link) {
        this.lastNotification = createNotification(version, link);
        show();
    }

    @Override
    public void wentToBackground() {
        notificationManager.cancel(ID);
    }

    @Override
    public void wentToForeground() {
        notificationManager.notify(ID, lastNotification);
    }
}
