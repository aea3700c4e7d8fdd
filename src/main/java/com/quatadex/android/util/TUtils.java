/*
 * Keeps a shared orientation value derived from a screenshot's width and height.
 */
package com.quatadex.android.util;

import android.content.res.Configuration;

public class TUtils {

    /**
     * Orientation of the screenshot being edited: portrait when it is narrower than high, otherwise
     * landscape (also when its size could not be read, -1 x -1).
     */
    public static int shakeOrientation = Configuration.ORIENTATION_UNDEFINED;

    public static void setShakeOrientation(int width, int height) {
        // 1080 x 1920 gives portrait; 1920 x 1080 and a square 1080 x 1080 both give landscape.
        shakeOrientation = width < height ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }
}
