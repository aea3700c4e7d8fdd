/*
 * Reads the SDK's settings once, in the constructor, from the application's manifest meta-data. It
 * uses an empty bundle when there is none, so every lookup falls back to its default.
 */
package com.quatadex.android.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quatadex.android.log.LibLog;

/**
 * SDK settings from the manifest's meta-data. The tester server URL can be overridden by the
 * System property quatadex.server_url.
 */
public class Configuration {

    static final String SERVER_URL = "quatadex.server_url";
    static final String DEFAULT_USER = "quatadex.default_user";
    static final String WITH_UTEST = "quatadex.with_utest";

    /**
     * E-mail that is filled in or logged in with at once; null for none.
     */
    public String defaultUser;
    /**
     * uTest build: reports go straight to the chosen screen and anonymous login is hidden.
     */
    public boolean withUTest;
    /**
     * Stored as given; getServerUrl strips one trailing slash on each read.
     */
    private final String serverUrl;

    public Configuration(Context context) {
        Bundle metaData = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            metaData = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LibLog.d("QuataDex", "No meta-data", e);
        }
        if (metaData == null) {
            metaData = new Bundle();
        }
        // getString yields null when the key is absent, leaving no default user.
        defaultUser = metaData.getString(DEFAULT_USER);
        withUTest = metaData.getBoolean(WITH_UTEST, false);
        // The System property wins over meta-data, which in turn falls back to an empty string, so
        // serverUrl is never null.
        serverUrl = System.getProperty(SERVER_URL, metaData.getString(SERVER_URL, ""));
    }

    public String getDefaultUser() {
        return defaultUser;
    }

    /**
     * Base URL of the tester server, without a trailing slash.
     */
    public String getServerUrl() {
        // Only one slash is removed: "base/" becomes "base", while "base//" becomes "base/".
        return serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
    }
}
