/*
 * Keeps the last username and password pair in the private QuataDexAuth preferences file and reads
 * each back as null when nothing has been stored. Each getInstance call creates a new wrapper over
 * the application context, so no activity is kept alive.
 */
package com.quatadex.android.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The credentials of the last login that passed, remembered for the password form.
 */
public class AuthStorage {

    private static final String PREFS = "QuataDexAuth";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";

    private final SharedPreferences preferences;

    private AuthStorage(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Reads the preferences of the given context's app each time, so nothing is held across
     * processes.
     */
    public static AuthStorage getInstance(Context context) {
        return new AuthStorage(context.getApplicationContext());
    }

    public String getUsername() {
        return preferences.getString(USERNAME, null);
    }

    public String getPassword() {
        return preferences.getString(PASSWORD, null);
    }

    public void store(String username, String password) {
        // Both keys go in one edit; apply writes to disk asynchronously, so store returns before
        // the write finishes.
        preferences.edit().putString(USERNAME, username).putString(PASSWORD, password).apply();
    }
}
