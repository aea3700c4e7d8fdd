/*
 * Collects the label, package name and version of the running app once, at construction. If the
 * lookup of its own package info fails, the version falls back to an empty name and number 0
 * rather than throwing.
 */
package com.quatadex.android.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quatadex.android.log.LibLog;
import com.quatadex.android.protocol.model.Version;

/**
 * Name and version of the app the SDK runs in, read from the package manager.
 */
public class AppInfo {

    private final String name;
    private final String packageName;
    private final Version version;

    public AppInfo(Context context) {
        this.packageName = context.getPackageName();
        // loadLabel gives the manifest label, or the package name when there is none.
        this.name = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LibLog.d("QuataDex", "No package info for " + packageName, e);
        }
        this.version = new Version(versionName, versionCode);
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * e.g. "GameLobby 6.4 (26)".
     */
    public String getFullName() {
        // Assembled from label, version name and number; with the fallback version it reads like
        // "GameLobby  (0)".
        return name + " " + version.getName() + " (" + version.getNumber() + ")";
    }

    public Version getVersion() {
        return version;
    }
}
