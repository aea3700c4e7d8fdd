/*
 * Click listener that opens the screenshot editor, through FeedbackActivity.showScreenshotEditor,
 * on any click on its view.
 */
package com.quatadex.android.ui;

import android.view.View;

class FeedbackScreenshotClickListener implements View.OnClickListener {
    final FeedbackActivity activity;

    FeedbackScreenshotClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showScreenshotEditor();
    }
}
