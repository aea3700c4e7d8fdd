/*
 * Closes the given popup when run. The editor posts it with a one-second delay, and dismissing the
 * popup fires the popup's dismiss listener.
 */
package com.quatadex.android.ui;

import android.widget.PopupWindow;

class PopupDismissRunnable implements Runnable {
    final ScreenshotEditorActivity activity;
    final PopupWindow window;

    PopupDismissRunnable(ScreenshotEditorActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

    @Override
    public void run() {
        window.dismiss();
    }
}
