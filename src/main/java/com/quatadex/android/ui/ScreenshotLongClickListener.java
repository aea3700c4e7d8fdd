/*
 * Binds one screenshot path to a gallery cell's long press and hands it to ProblemActivity's
 * dialog in a Bundle under EXTRA_SCREENSHOT_PATH.
 */
package com.quatadex.android.ui;

import android.os.Bundle;
import android.view.View;

/**
 * Long press on a gallery cell: asks, through the delete dialog, whether to drop that screenshot.
 * The dialog is built for each press, so it always carries the path of the cell pressed.
 */
class ScreenshotLongClickListener implements View.OnLongClickListener {
    final ProblemActivity problemActivity;
    final String screenshotPath;

    ScreenshotLongClickListener(ProblemActivity problemActivity, String screenshotPath) {
        this.problemActivity = problemActivity;
        this.screenshotPath = screenshotPath;
    }

    @Override
    public boolean onLongClick(View v) {
        Bundle args = new Bundle();
        args.putString(ProblemActivity.EXTRA_SCREENSHOT_PATH, screenshotPath);
        problemActivity.onCreateDialog(0, args).show();
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}
