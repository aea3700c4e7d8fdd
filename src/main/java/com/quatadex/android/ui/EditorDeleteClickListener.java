/*
 * Positive-button handler for the delete dialog in ScreenshotEditorActivity. It discards the
 * screenshot through the activity, then dismisses the dialog that owns this listener.
 */
package com.quatadex.android.ui;

import android.view.View;

import com.quatadex.android.dialog.DeleteScreenshotDialog;

class EditorDeleteClickListener implements View.OnClickListener {
    final ScreenshotEditorActivity activity;
    final DeleteScreenshotDialog dialog;

    EditorDeleteClickListener(ScreenshotEditorActivity activity, DeleteScreenshotDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.deleteScreenshot();
        dialog.dismiss();
    }
}
