/*
 * Shows a login prompt in the status bar and, once an identify response and a username are known,
 * turns it into an auto-login entry whose tap sends the response back to this receiver, which
 * opens the login dialog. setIdentifyResponse must be called before update has any effect, while
 * show posts a plain entry whose tap opens nothing. The lifecycle monitor removes the entry and
 * drops the receiver when the app goes to background. When the app returns, it reposts the last
 * notification and registers again with the last filter.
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
import com.quatadex.android.common.AppInfo;
import com.quatadex.android.dialog.LoginDialogWrapper;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.protocol.identify.IdentifyResponse;
import com.quatadex.android.util.SystemMy;
import com.quatadex.android.util.monitor.ActivityLifecycleMonitor;
import com.quatadex.android.util.monitor.WindowManagerWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class LoginNotification extends BaseNotification {

    private static final String TAG = LoginNotification.class.getSimpleName();
    /**
     * Base of the per-instance action name: the constructor appends a random UUID, so each
     * instance listens on its own action.
     */
    static final String LOGIN_ACTION = TAG + "/LOGIN";
    /**
     * Extra key under which the tap intent carries the identify response as JSON text.
     */
    static final String LOGIN_ACTION_EXTRAS = TAG + "/LOGIN_EXTRA";

    ActivityLifecycleMonitor mActivityLifecycleMonitor;

    private Context mContext;
    private final String loginAction;
    NotificationManager notificationManager;
    /**
     * Filter used at the last update; it stays null until update registers the receiver, so
     * wentToForeground registers nothing before then.
     */
    IntentFilter lastIntentFilter;
    Notification lastNotification;
    IdentifyResponse lastResponse;
    private AppInfo appInfo;
    String lastUsername;
    /**
     * Fixed id, so posting again replaces the shown entry instead of adding a second one.
     */
    static final int ID = 352538;

    public LoginNotification(Context context) {
        this.mContext = context;
        // Both getIntentFilter and getLoginAction use this string, so a tap on this instance's
        // entry reaches this instance's receiver.
        this.loginAction = LOGIN_ACTION + "/" + UUID.randomUUID().toString();
        this.notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        this.appInfo = MyApplication.appInfo;
        this.mActivityLifecycleMonitor = new ActivityLifecycleMonitor(context, new WindowManagerWrapper(context));
    }

    IntentFilter getIntentFilter() {
        String identifier = mContext.getPackageName();
        IntentFilter loginFilter = new IntentFilter(loginAction);
        loginFilter.addCategory(identifier);
        return loginFilter;
    }

    /**
     * Builds the tap action as a broadcast limited to this app's package, carrying the response
     * serialized with toJson. FLAG_UPDATE_CURRENT makes an existing pending intent for the same
     * action take the newest extras, so a tap delivers the latest response.
     */
    PendingIntent getLoginAction(IdentifyResponse identifyResponse) {
        Intent loginIntent = new Intent(loginAction);
        loginIntent.setPackage(mContext.getPackageName());
        loginIntent.putExtra(LOGIN_ACTION_EXTRAS, identifyResponse.toJson());
        int flags = 0;
        flags |= PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getBroadcast(mContext, 0, loginIntent, flags);
    }

    /**
     * Tap action for the plain login entry: an empty broadcast intent with no action, so the
     * notification still has a content intent.
     */
    PendingIntent getNullAction() {
        Intent intent = new Intent();
        return PendingIntent.getBroadcast(mContext, 0, intent, 0);
    }

    /**
     * Also stops lifecycle callbacks, so the entry does not reappear on the next foreground.
     */
    public void hide() {
        notificationManager.cancel(ID);
        SystemMy.unregisterReceiverSafely(mContext, this);
        mActivityLifecycleMonitor.unregister(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra is the JSON written by getLoginAction; if it cannot be parsed, the error is
        // logged and no dialog is shown.
        try {
            String stringExtra = intent.getStringExtra(LOGIN_ACTION_EXTRAS);
            JSONObject jsonObject = new JSONObject(stringExtra);
            IdentifyResponse identifyResponse = IdentifyResponse.fromJson(jsonObject);
            new LoginDialogWrapper().show(context, identifyResponse);
        } catch (JSONException e) {
            LibLog.d("QuataDex", "Could not read identify from json", e);
        }
    }

    public void setIdentifyResponse(IdentifyResponse response) {
        this.lastResponse = response;
    }

    public void show() {
        // Plain login prompt whose content intent is the empty broadcast, so tapping it opens no
        // dialog.
        final Notification loginNotification = new Notification(SystemMy.getApplicationIconId(mContext), null, System.currentTimeMillis());
        CharSequence contentTitle = appInfo.getFullName();
        CharSequence contentText = mContext.getString(R.string.quatadex_notification_text_login);
        loginNotification.tickerText = contentText;
        loginNotification.setLatestEventInfo(mContext, contentTitle, contentText, getNullAction());

        this.lastNotification = loginNotification;
        notificationManager.notify(ID, loginNotification);

        mActivityLifecycleMonitor.register(this);
    }

    /**
     * Rebuilds the entry with the username from the last successful update, and does nothing if
     * none has been stored yet.
     */
    public void update() {
        update(lastUsername);
    }

    /**
     * Does nothing until both a response and a username are known. The receiver is registered once:
     * an earlier registration is dropped first, so one tap opens one login dialog.
     */
    public void update(String username) {
        if (lastResponse == null || username == null) {
            return;
        }

        final Notification autoLoginNotification = new Notification(SystemMy.getApplicationIconId(mContext), null, System.currentTimeMillis());
        CharSequence contentTitle = appInfo.getFullName();
        CharSequence contentText = mContext.getString(R.string.quatadex_notification_text_auto_login, username);
        autoLoginNotification.tickerText = contentText;
        // The text is formatted with the username, and the tap action carries the stored response.
        autoLoginNotification.setLatestEventInfo(mContext, contentTitle, contentText, getLoginAction(lastResponse));

        this.lastNotification = autoLoginNotification;
        notificationManager.notify(ID, autoLoginNotification);

        this.lastIntentFilter = getIntentFilter();
        SystemMy.unregisterReceiverSafely(mContext, this);
        mContext.registerReceiver(this, lastIntentFilter);
        mActivityLifecycleMonitor.register(this);

        // Stored only after a successful rebuild, for later use by the no-argument update.
        this.lastUsername = username;
    }

    @Override
    public void wentToBackground() {
        notificationManager.cancel(ID);
        SystemMy.unregisterReceiverSafely(mContext, this);
    }

    @Override
    public void wentToForeground() {
        notificationManager.notify(ID, lastNotification);
        if (lastIntentFilter != null) {
            mContext.registerReceiver(this, lastIntentFilter);
        }
    }
}
