/*
 * A single process-wide entry point that owns one login, one update and one report notification
 * and forwards show, update and cancel calls to them. The instance is created lazily on the first
 * getInstance call with the application context, so the notifications keep the application context
 * rather than an activity's.
 */
package com.quatadex.android.notification;

import android.content.Context;

import com.quatadex.android.log.LibLog;
import com.quatadex.android.protocol.identify.IdentifyResponse;
import com.quatadex.android.protocol.model.Update;

public class Notifier {

    private static Notifier mInstance;

    /**
     * Later calls ignore their context argument and return the instance built on the first call.
     */
    public static Notifier getInstance(final Context context) {
        if (mInstance == null) {
            mInstance = new Notifier(context.getApplicationContext());
        }
        return mInstance;
    }
    private static final String TAG = Notifier.class.getSimpleName();
    LoginNotification loginNotification;

    UpdateNotification updateNotification;

    ReportNotification reportNotification;

    private Notifier(Context context) {
        this.loginNotification = new LoginNotification(context);
        this.updateNotification = new UpdateNotification(context);
        this.reportNotification = new ReportNotification(context);
    }

    public void cancelLoginNotification() {
        loginNotification.hide();
    }

    public void cancelReportNotification() {
        reportNotification.hide();
    }

    public void cancelUpdateNotification() {
        updateNotification.hide();
    }

    /**
     * Hides all three notifications, which also drops their receivers and lifecycle callbacks.
     */
    public void clearNotifications() {
        LibLog.i(TAG, "Removing status bar notification");
        loginNotification.hide();
        updateNotification.hide();
        reportNotification.hide();
    }

    public void showReportNotification() {
        reportNotification.show();
    }

    public void showLoginNotification() {
        loginNotification.show();
    }

    public void showUpdateNotification() {
        updateNotification.show();
    }

    /**
     * Builds a fresh entry from the version and link in the update model; it is stored so that the
     * no-argument show can post it again.
     */
    public void showUpdateNotification(Update update) {
        updateNotification.show(update.version, update.link);
    }

    public void updateLoginNotification() {
        loginNotification.update();
    }

    /**
     * Only stores the response; the entry changes on the next update call that has a username.
     */
    public void updateLoginNotification(IdentifyResponse identifyResponse) {
        loginNotification.setIdentifyResponse(identifyResponse);
    }

    public void updateLoginNotification(String username) {
        loginNotification.update(username);
    }

}
