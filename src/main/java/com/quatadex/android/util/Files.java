/*
 * Makes file names unique by putting a random UUID, with its dashes removed to leave 32 hex
 * digits, between a prefix and a suffix.
 */
package com.quatadex.android.util;

import java.util.UUID;

public class Files {

    /**
     * A file name that does not repeat, e.g. native_screen_overlay_1f0c...png.
     */
    public static String getRandomName(String prefix, String suffix) {
        return prefix + UUID.randomUUID().toString().replace("-", "") + suffix;
    }
}
