/*
 * Pairs a Version with a link string in two public fields set by the constructor.
 */
package com.quatadex.android.protocol.model;

/**
 * A newer build of the app and the link to get it.
 */
public class Update {

    public Version version;
    public String link;

    public Update(Version version, String link) {
        this.version = version;
        this.link = link;
    }
}
