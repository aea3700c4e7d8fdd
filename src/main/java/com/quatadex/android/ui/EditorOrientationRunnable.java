/*
 * Wraps setOrientation so the editor can hand it to runOnUiThread and run it on the UI thread.
 */
package com.quatadex.android.ui;

class EditorOrientationRunnable implements Runnable {
    final ScreenshotEditorActivity activity;

    EditorOrientationRunnable(ScreenshotEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setOrientation();
    }
}
