/*
 * Sets up the tester SDK when the process starts: builds AppInfo and Configuration, creates the
 * QaClient from both, starts the activity counter and asks the client to identify. The three
 * static fields are public so code outside this class can reach them, and they are set only in
 * onCreate, so nothing may use them before the Application is created. The identify answer arrives
 * in onIdentified, which decides between the login dialog and the notifications.
 */
package com.quatadex.android;

import android.app.Application;
import android.text.TextUtils;

import com.quatadex.android.common.AppInfo;
import com.quatadex.android.config.Configuration;
import com.quatadex.android.dialog.LoginDialogWrapper;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.notification.Notifier;
import com.quatadex.android.protocol.identify.IdentifyResponse;
import com.quatadex.android.session.QaClient;
import com.quatadex.android.util.monitor.WindowManagerWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's Application and the tester SDK's start: reads the app and the configuration, opens
 * the session and identifies with the tester server. With no tester signed in the login shows,
 * otherwise the login and report notifications.
 */
public class MyApplication extends Application {

    private static final String TAG = "QuataDex";

    public static AppInfo appInfo;
    public static Configuration mConfiguration;
    public static QaClient mClient;

    @Override
    public void onCreate() {
        super.onCreate();
        appInfo = new AppInfo(this);
        mConfiguration = new Configuration(this);
        // The client takes the configuration and app info, so those two are built first.
        mClient = new QaClient(this, mConfiguration, appInfo);
        // Starts counting activities now, so dialogs know whether the app is in the foreground.
        new WindowManagerWrapper(this);
        mClient.identify(new QaClient.Callback() {
            @Override
            public void onResult(JSONObject response) {
                onIdentified(response);
            }
        });
    }

    void onIdentified(JSONObject response) {
        // A null response means the server gave no answer; the URL is logged and no dialog or
        // notification appears.
        if (response == null) {
            LibLog.i(TAG, "Tester server not reached: " + mConfiguration.getServerUrl());
            return;
        }
        IdentifyResponse identifyResponse;
        try {
            identifyResponse = IdentifyResponse.fromJson(response);
        } catch (JSONException e) {
            LibLog.d(TAG, "Could not read identify", e);
            return;
        }
        Notifier notifier = Notifier.getInstance(this);
        notifier.updateLoginNotification(identifyResponse);
        // TextUtils.isEmpty treats both a null and an empty user name as no tester signed in.
        String user = mClient.getActiveSession().getSessionInfo().getUser();
        if (TextUtils.isEmpty(user)) {
            new LoginDialogWrapper().show(this, identifyResponse);
        } else {
            notifier.updateLoginNotification(user);
            notifier.showReportNotification();
        }
    }
}
