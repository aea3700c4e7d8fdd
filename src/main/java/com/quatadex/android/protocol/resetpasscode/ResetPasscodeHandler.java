/*
 * Posts {"email": ...} to a URL the caller supplies on a new thread, then reports back to the main
 * thread with a ResetPasscodeResponse. The callback field is read when the result is delivered.
 * Whichever callback is set at that moment receives the result, and if none is set the answer is
 * dropped.
 */
package com.quatadex.android.protocol.resetpasscode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quatadex.android.log.LibLog;
import com.quatadex.android.session.QaClient;

import org.json.JSONException;
import org.json.JSONObject;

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
        // The given context's main looper, so the callback runs on the UI thread.
        mainHandler = new Handler(context.getMainLooper());
    }

    public void setResetPasscodeCallback(ResetPasscodeCallback callback) {
        this.callback = callback;
    }

    public void resetPasscode(final String email, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                try {
                    // A null user means no user header is sent; postNow returns null on any
                    // network or parse failure.
                    answer = QaClient.postNow(url, null, new JSONObject().put("email", email).toString());
                } catch (JSONException e) {
                    LibLog.d("QuataDex", "Could not build reset", e);
                }
                // Only an answer carrying "error": false counts as success; no answer, a JSON
                // build failure or a missing key all give error true.
                final ResetPasscodeResponse response = new ResetPasscodeResponse(answer == null || answer.optBoolean("error", true));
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
}
