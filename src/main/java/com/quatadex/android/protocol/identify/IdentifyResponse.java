/*
 * Parses the tester server's identify answer into testers, endpoints and splash message, and
 * writes it back in the same JSON shape. fromJson tolerates missing parts: no users gives an empty
 * list, no endpoints gives an empty URL and no splash message gives an empty one. toJson writes
 * the keys fromJson reads, so a stored string can be parsed again.
 */
package com.quatadex.android.protocol.identify;

import com.quatadex.android.common.User;
import com.quatadex.android.protocol.model.SplashMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tester server's answer to identify: the testers who may log in quickly, the server's
 * endpoints and its splash message.
 */
public class IdentifyResponse {

    /**
     * Endpoints the server names; an empty URL means the server offers none.
     */
    public static class Endpoints {
        public String regeneratePasscodeUrl;
    }

    /**
     * Returned as-is by getUsers, so callers see this same list and may change it.
     */
    private final List<User> users = new ArrayList<User>();
    private final Endpoints endpoints = new Endpoints();
    private SplashMessage splashMessage;

    public List<User> getUsers() {
        return users;
    }

    public Endpoints getEndpoints() {
        return endpoints;
    }

    public SplashMessage getSplashMessage() {
        return splashMessage;
    }

    public static IdentifyResponse fromJson(JSONObject json) throws JSONException {
        IdentifyResponse response = new IdentifyResponse();
        JSONArray users = json.optJSONArray("users");
        // A users entry that isn't an object makes getJSONObject throw, which aborts the whole
        // parse.
        for (int i = 0; users != null && i < users.length(); i++) {
            response.users.add(User.fromJSONObject(users.getJSONObject(i)));
        }
        JSONObject endpoints = json.optJSONObject("endpoints");
        // optString also yields "" when the endpoints object lacks the key, so in either case ""
        // means no URL.
        response.endpoints.regeneratePasscodeUrl = endpoints == null ? "" : endpoints.optString("regeneratePasscodeUrl");
        // SplashMessage.fromJson turns a missing object into an empty message, so splashMessage is
        // never null after parsing.
        response.splashMessage = SplashMessage.fromJson(json.optJSONObject("splashMessage"));
        return response;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONArray users = new JSONArray();
            for (User user : this.users) {
                users.put(user.toJSONObject());
            }
            json.put("users", users);
            json.put("endpoints", new JSONObject().put("regeneratePasscodeUrl", endpoints.regeneratePasscodeUrl));
            json.put("splashMessage", splashMessage.toJson());
        } catch (JSONException e) {
            // values are not null
        }
        return json.toString();
    }
}
