/*
 * Tester record with JSON round-tripping: toJSONObject writes email, name and an optional
 * avatarUrl, and fromJSONObject or fromString read them back.
 */
package com.quatadex.android.common;

import com.quatadex.android.log.LibLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tester known to the tester server.
 */
public class User {

    private final String email;
    private final String name;
    private final String avatarUrl;

    public User(String email, String name, String avatarUrl) {
        this.email = email;
        this.name = name;
        this.avatarUrl = avatarUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    /**
     * null when the tester has no avatar.
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
            json.put("name", name);
            // putOpt leaves the key out when avatarUrl is null, and fromJSONObject then reads it
            // back as null.
            json.putOpt("avatarUrl", avatarUrl);
        } catch (JSONException e) {
            LibLog.d("QuataDex", "Could not write user", e);
        }
        return json;
    }

    public static User fromJSONObject(JSONObject json) {
        // A missing name falls back to the email, so {"email":"x"} gives name "x"; isNull is true
        // both for an absent key and for an explicit JSON null.
        return new User(json.optString("email"), json.optString("name", json.optString("email")),
                json.isNull("avatarUrl") ? null : json.optString("avatarUrl"));
    }

    /**
     * Reads the text of toJSONObject; null if it is not a user.
     */
    public static User fromString(String json) {
        try {
            return fromJSONObject(new JSONObject(json));
        } catch (JSONException e) {
            LibLog.d("QuataDex", "Could not read user", e);
            return null;
        }
    }
}
