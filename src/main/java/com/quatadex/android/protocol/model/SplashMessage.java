/*
 * Carries the server's welcome text and its hash, and converts them to and from the JSON object
 * inside the identify answer.
 */
package com.quatadex.android.protocol.model;

import org.json.JSONObject;

/**
 * Welcome message of the tester server; hash tells one message from another.
 */
public class SplashMessage {

    public String hash;
    public String message;

    public SplashMessage(String hash, String message) {
        this.hash = hash;
        this.message = message;
    }

    /**
     * A missing message reads as an empty one (hash "" and no text), which is never shown.
     */
    public static SplashMessage fromJson(JSONObject json) {
        if (json == null) {
            return new SplashMessage("", "");
        }
        // Each missing key defaults to "", so a partial object still gives non-null fields.
        return new SplashMessage(json.optString("hash", ""), json.optString("message", ""));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // put with a null value removes the key, and fromJson then reads it back as "".
            json.put("hash", hash);
            json.put("message", message);
        } catch (org.json.JSONException e) {
            // keys are not null
        }
        return json;
    }
}
