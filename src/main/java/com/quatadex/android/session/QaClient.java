/*
 * Sends JSON to the tester server and owns the single Session. Requests go through post, which
 * runs the blocking postNow on a new thread and hands the parsed answer to the main thread. Code
 * already on a worker thread calls postNow directly. Endpoint URLs come from getUrl and the
 * configured server address. Every failure becomes a null answer: no connection, a timeout, or a
 * body that isn't a JSON object.
 */
package com.quatadex.android.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quatadex.android.common.AppInfo;
import com.quatadex.android.config.Configuration;
import com.quatadex.android.log.LibLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the tester server: JSON posted over HTTP on a worker thread, the answer handed to the
 * main thread. Holds the active session.
 */
public class QaClient {

    static final String TAG = "QuataDex";
    /**
     * In milliseconds, as HttpURLConnection takes them: a dead server fails after about 3 s trying
     * to connect, or 5 s without data.
     */
    static final int CONNECT_TIMEOUT = 3000;
    static final int READ_TIMEOUT = 5000;
    /**
     * Header naming the signed-in tester on a message.
     */
    public static final String USER_HEADER = "X-QuataDex-User";

    /**
     * Hears the server's answer on the main thread; null when there was none (no server, no JSON).
     */
    public interface Callback {
        void onResult(JSONObject response);
    }

    private final Configuration configuration;
    private final AppInfo appInfo;
    private final Session activeSession;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread built the
     * client.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public QaClient(Context context, Configuration configuration, AppInfo appInfo) {
        this.configuration = configuration;
        this.appInfo = appInfo;
        // The session gets this client so it can build URLs for its messages.
        this.activeSession = new Session(context, this);
    }

    public Session getActiveSession() {
        return activeSession;
    }

    /**
     * Asks the tester server who may test this build: its testers, endpoints and splash message.
     */
    public void identify(Callback callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("app", appInfo.getPackageName());
            request.put("versionName", appInfo.getVersion().getName());
            request.put("versionNumber", appInfo.getVersion().getNumber());
        } catch (JSONException e) {
            // The failure is only logged; the request is still sent with the keys put so far.
            LibLog.d(TAG, "Could not build identify", e);
        }
        post(getUrl("/identify"), null, request.toString(), callback);
    }

    /**
     * URL of a server endpoint, e.g. "/login".
     */
    String getUrl(String path) {
        // Plain concatenation with no slash handling: a path such as "/login" is appended exactly
        // as given.
        return configuration.getServerUrl() + path;
    }

    /**
     * Posts body (UTF-8 JSON) to url on a worker thread; user, if not null, goes in USER_HEADER.
     */
    void post(final String url, final String user, final String body, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject response = postNow(url, user, body);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // callback is invoked without a null check, so post needs a non-null one.
                        callback.onResult(response);
                    }
                });
            }
        }, "QuataDexPost").start();
    }

    /**
     * Blocks on the network, so its callers run it off the main thread, as post,
     * ResetPasscodeHandler and Session do.
     */
    public static JSONObject postNow(String url, String user, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (user != null) {
                connection.setRequestProperty(USER_HEADER, user);
            }
            OutputStream out = connection.getOutputStream();
            // Encoded as UTF-8 to match the charset named in Content-Type.
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Codes of 400 and up are read from the error stream, so a JSON error body still
            // reaches the caller as a normal answer; that stream can be null, which the loop
            // guards.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                answer.write(buffer, 0, n);
            }
            LibLog.d(TAG, url + " answered " + code);
            // An empty or non-object body makes the constructor throw, and the catch below turns
            // it into null.
            return new JSONObject(answer.toString("UTF-8"));
        } catch (Exception e) {
            LibLog.d(TAG, "No answer from " + url, e);
            return null;
        } finally {
            if (connection != null) {
                // Disconnects in every case, so the connection is released even when the read
                // failed.
                connection.disconnect();
            }
        }
    }
}
