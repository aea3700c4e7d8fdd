package com.quatadex.android.protocol.resetpasscode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quatadex.android.log.LibLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the tester server (at the URL its identify answer named) to send a new passcode to an
 * e-mail address. The answer comes back on the main thread.
 */
public class ResetPasscodeHandler {

    public interface ResetPasscodeCallback {
        void resetPasscodeCallback(ResetPasscodeResponse result);
    }

    private final Handler mainHandler;
    private ResetPasscodeCallback callback;

    public ResetPasscodeHandler(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void setResetPasscodeCallback(ResetPasscodeCallback callback) {
        this.callback = callback;
    }

    public void resetPasscode(final String email, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResetPasscodeResponse response = new ResetPasscodeResponse(!send(email, url));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.resetPasscodeCallback(response);
                        }
                    }
                });
            }
        }, "QuataDexResetPasscode").start();
    }

    /**
     * True when the server took the request (HTTP 2xx).
     */
    static boolean send(String email, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(new JSONObject().put("email", email).toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            LibLog.i("QuataDex", "Passcode reset answered " + code);
            return code / 100 == 2;
        } catch (JSONException e) {
            LibLog.d("QuataDex", "Could not build reset", e);
        } catch (Exception e) {
            LibLog.d("QuataDex", "No answer to passcode reset", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }
}
