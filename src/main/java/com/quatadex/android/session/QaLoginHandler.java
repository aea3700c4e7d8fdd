/*
 * Sends a login request through QaClient and applies its outcome on the main thread. On OK it puts
 * the e-mail into the session info and persists it. It also saves the passcode through AuthStorage
 * when one was given, and updates the login notification. The listener then hears the status,
 * whatever it was; no answer from the server is reported as NO_CONNECTION.
 */
package com.quatadex.android.session;

import android.content.Context;

import com.quatadex.android.auth.AuthStorage;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.notification.Notifier;
import com.quatadex.android.protocol.login.LoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a tester in with the tester server. A login that passes signs the tester into the session
 * and remembers the credentials.
 */
public class QaLoginHandler {

    public interface OnLoginFinishedListener {
        void onLoginFinished(Context context, LoginResponse.Status status);
    }

    private final Context context;
    private final QaClient client;
    private OnLoginFinishedListener listener;

    public QaLoginHandler(Context context, QaClient client) {
        this.context = context;
        this.client = client;
    }

    public void setOnLoginFinishedListener(OnLoginFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * A password of null (or the text "null" that String.valueOf makes of it) is a login without
     * a passcode: quick login of a listed tester, or anonymous.
     */
    public void login(final String username, String password) {
        // For example, login(email, String.valueOf((String) null)) sends no passcode and, on
        // success, stores no credentials.
        final String passcode = "null".equals(password) ? null : password;
        JSONObject request = new JSONObject();
        try {
            request.put("email", username);
            // putOpt skips a null value, so a passwordless login has no passcode key at all.
            request.putOpt("passcode", passcode);
        } catch (JSONException e) {
            LibLog.d(QaClient.TAG, "Could not build login", e);
        }
        client.post(client.getUrl("/login"), null, request.toString(), new QaClient.Callback() {
            @Override
            public void onResult(JSONObject response) {
                LoginResponse.Status status = response == null ? LoginResponse.Status.NO_CONNECTION
                        : LoginResponse.parseStatus(response.optString("status", null));
                LibLog.i(QaClient.TAG, "Login of " + username + ": " + status);
                if (status == LoginResponse.Status.OK) {
                    Session session = client.getActiveSession();
                    SessionInfo sessionInfo = session.getSessionInfo();
                    sessionInfo.setUser(username);
                    // Persisting right after changing the shared SessionInfo keeps the stored copy
                    // in step with memory for the next start.
                    session.getStorage().updateSessionInfo(sessionInfo);
                    if (passcode != null) {
                        AuthStorage.getInstance(context).store(username, passcode);
                    }
                    Notifier.getInstance(context).updateLoginNotification(username);
                }
                if (listener != null) {
                    // Called for every outcome, after the session has been updated on OK, so the
                    // listener already sees the signed-in state.
                    listener.onLoginFinished(context, status);
                }
            }
        });
    }
}
