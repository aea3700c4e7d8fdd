/*
 * Positive-button handler for a delete dialog in ProblemActivity. It passes the bundle captured at
 * construction to ProblemActivity.deleteScreenshot, then dismisses the dialog that owns this
 * listener.
 */
package com.quatadex.android.ui;

import android.os.Bundle;
import android.view.View;

import com.quatadex.android.dialog.DeleteScreenshotDialog;

class ProblemDeleteClickListener implements View.OnClickListener {
    final ProblemActivity problemActivity;
    final Bundle bundle;
    final DeleteScreenshotDialog dialog;

    ProblemDeleteClickListener(ProblemActivity problemActivity, Bundle bundle, DeleteScreenshotDialog dialog) {
        this.problemActivity = problemActivity;
        this.bundle = bundle;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        problemActivity.deleteScreenshot(bundle);
        dialog.dismiss();
    }
}
