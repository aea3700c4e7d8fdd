/*
 * Immutable pair of a version name and number, read through its two getters and never changed
 * after construction.
 */
package com.quatadex.android.protocol.model;

/**
 * An app version: its name (e.g. "6.4") and number (the version code, e.g. 26).
 */
public class Version {

    private final String name;
    private final int number;

    public Version(String name, int number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }
}
