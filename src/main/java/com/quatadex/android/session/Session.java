/*
 * Holds the session info loaded from preferences at construction and the Storage that writes it
 * back. The same SessionInfo instance is handed out and changed in place by callers, who then call
 * updateSessionInfo to persist it. putMessage posts an IssueMessage on its own thread, with the
 * current user in the user header.
 */
package com.quatadex.android.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.messages.IssueMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tester's session: who is signed in and the chosen test cycle, kept across starts by its
 * storage. Messages are sent to the tester server in the signed-in tester's name.
 */
public class Session {

    private final QaClient client;
    private final Storage storage;
    private final SessionInfo sessionInfo;

    Session(Context context, QaClient client) {
        this.client = client;
        this.storage = new Storage(context);
        this.sessionInfo = storage.loadSessionInfo();
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public Storage getStorage() {
        return storage;
    }

    /**
     * Posts the message's JSON to the server's /message endpoint off the main thread, where its
     * files are read. The result is only logged.
     */
    public void putMessage(final IssueMessage message) {
        final String url = client.getUrl("/message");
        // Read on the calling thread before the worker starts, so the message carries the user
        // signed in at send time.
        final String user = sessionInfo.getUser();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // toJSONObject runs here on the worker because it reads and encodes the screenshot
                // files; a null answer is logged as "null".
                LibLog.i(QaClient.TAG, "Message sent to " + url + ": " + QaClient.postNow(url, user, message.toJSONObject().toString()));
            }
        }, "QuataDexMessage").start();
    }

    /**
     * Keeps the session info in the app's preferences.
     */
    public static class Storage {
        static final String PREFS = "QuataDexSession";
        static final String SESSION_INFO = "sessionInfo";

        private final SharedPreferences preferences;

        Storage(Context context) {
            preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        SessionInfo loadSessionInfo() {
            try {
                // "{}" is used when nothing is stored, so a first start parses an empty object
                // instead of failing.
                return SessionInfo.fromJSONObject(new JSONObject(preferences.getString(SESSION_INFO, "{}")));
            } catch (JSONException e) {
                LibLog.d(QaClient.TAG, "Stored session unreadable", e);
                // An unreadable stored value falls back to a new SessionInfo instead of stopping
                // the session.
                return new SessionInfo();
            }
        }

        public void updateSessionInfo(SessionInfo sessionInfo) {
            try {
                // apply writes asynchronously; the in-memory object is already current, so readers
                // do not wait for the write.
                preferences.edit().putString(SESSION_INFO, sessionInfo.toJSONObject().toString()).apply();
            } catch (JSONException e) {
                LibLog.d(QaClient.TAG, "Could not store session", e);
            }
        }
    }
}
