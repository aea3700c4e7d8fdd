/*
 * Keeps a report entry in the status bar while reporting is on, and tapping it broadcasts back to
 * this receiver, which opens the report dialog. show posts the entry, registers the receiver,
 * turns shake detection on and starts lifecycle callbacks; hide reverses each of these steps. On
 * background the entry and receiver are removed, and on foreground both are recreated, so the
 * receiver is registered together with the visible entry.
 */
package com.quatadex.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.dialog.ReportDialogWrapper;
import com.quatadex.android.util.ShakeDetector;
import com.quatadex.android.util.SystemMy;
import com.quatadex.android.util.monitor.ActivityLifecycleMonitor;
import com.quatadex.android.util.monitor.WindowManagerWrapper;

public class ReportNotification extends BaseNotification {

    public static final int ID = 411567;
    private static final String TAG = ReportNotification.class.getSimpleName();
    /**
     * A fixed action, paired with a package-name category both in the pending intent and in the
     * filter, so the two match.
     */
    public static final String PROBLEM_ACTION = TAG + "/REPORT";
    ActivityLifecycleMonitor mActivityLifecycleMonitor;

    private Context mContext;

    NotificationManager notificationManager;
    ReportDialogWrapper reportDialogWrapper;

    public ReportNotification(Context context) {
        this.mContext = context;
        this.mActivityLifecycleMonitor = new ActivityLifecycleMonitor(mContext, new WindowManagerWrapper(mContext));
        this.notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Shake detection starts off here; show enables it and hide disables it again.
        ShakeDetector.getInstance(mContext).disable();
        reportDialogWrapper = new ReportDialogWrapper(mContext);
    }

    private void detachNotification() {
        notificationManager.cancel(ID);
        SystemMy.unregisterReceiverSafely(mContext, this);
    }

    private PendingIntent getReportProblemAction() {
        Intent reportIntent = new Intent(ReportNotification.PROBLEM_ACTION);
        reportIntent.addCategory(mContext.getPackageName());
        int flags = 0;
        // Flags are zero, so an existing matching pending intent is reused as it is.
        return PendingIntent.getBroadcast(mContext, 0, reportIntent, flags);
    }

    /**
     * Called on show and on every return to foreground, and each call builds a fresh notification.
     */
    void attachNotification() {
        IntentFilter reportFilter = new IntentFilter(ReportNotification.PROBLEM_ACTION);
        reportFilter.addCategory(mContext.getPackageName());
        mContext.registerReceiver(this, reportFilter);
        notificationManager.notify(ID, createNotification());
    }

    Notification createNotification() {
        final Notification notification = new Notification();
        notification.icon = SystemMy.getApplicationIconId(mContext);
        notification.contentIntent = getReportProblemAction();
        // withUTest selects the plain report text; otherwise the text that mentions feedback is
        // used.
        int notificationTextResource = MyApplication.mConfiguration.withUTest ? R.string.quatadex_notification_text_report : R.string.quatadex_notification_text_report_with_feedback;
        CharSequence contentText = mContext.getString(notificationTextResource);
        notification.tickerText = contentText;
        CharSequence contentTitle = MyApplication.appInfo.getFullName();
        notification.setLatestEventInfo(mContext, contentTitle, contentText, notification.contentIntent);
        return notification;
    }

    /**
     * Also stops lifecycle callbacks, so the entry is not recreated on the next foreground.
     */
    public void hide() {
        detachNotification();
        ShakeDetector.getInstance(mContext).disable();
        mActivityLifecycleMonitor.unregister(this);
    }

    /**
     * A tap on the notification starts a report.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        reportDialogWrapper.show(true);
    }

    public void show() {
        attachNotification();
        ShakeDetector.getInstance(mContext).enable();
        mActivityLifecycleMonitor.register(this);
    }

    @Override
    public void wentToBackground() {
        detachNotification();
    }

    @Override
    public void wentToForeground() {
        attachNotification();
    }

}
