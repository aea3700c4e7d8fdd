/*
 * Single-method listener, so it can be given as a lambda or anonymous class.
 */
package com.quatadex.android.instrumentations;

/**
 * Told by Report when a screenshot has been taken; the argument is the screenshot's path.
 */
public interface ScreenshotDoneCallback {
    void refresh(String path);
}
