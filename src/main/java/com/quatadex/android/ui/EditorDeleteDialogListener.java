/*
 * Positive-button handler for the editor's quit confirmation. Any click routed here discards the
 * screenshot, overlay and report, and closes the activity.
 */
package com.quatadex.android.ui;

import android.content.DialogInterface;

class EditorDeleteDialogListener implements DialogInterface.OnClickListener {
    final ScreenshotEditorActivity activity;

    EditorDeleteDialogListener(ScreenshotEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteScreenshot();
    }
}
