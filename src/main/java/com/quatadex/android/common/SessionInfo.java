/*
 * Holds the signed-in user and chosen test cycle, and converts them to and from a flat JSON object
 * with user, testCycleId and testCycleName keys.
 */
package com.quatadex.android.common;

import com.quatadex.android.session.TestCycle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the session knows: the signed-in tester's e-mail (empty for none) and the chosen test
 * cycle.
 */
public class SessionInfo {

    private String user = "";
    private TestCycle testCycle = TestCycle.getDefault();

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        // Null is stored as empty text, so getUser never returns null.
        this.user = user == null ? "" : user;
    }

    public TestCycle getTestCycle() {
        return testCycle;
    }

    public void setTestCycle(TestCycle testCycle) {
        this.testCycle = testCycle;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("user", user);
        json.put("testCycleId", testCycle.getId());
        json.put("testCycleName", testCycle.getName());
        return json;
    }

    public static SessionInfo fromJSONObject(JSONObject json) {
        SessionInfo info = new SessionInfo();
        info.setUser(json.optString("user"));
        // Missing keys give an empty user, cycle id -1 and an empty cycle name, so a blank object
        // still yields a usable instance.
        info.setTestCycle(new TestCycle(json.optInt("testCycleId", -1), json.optString("testCycleName")));
        return info;
    }
}
