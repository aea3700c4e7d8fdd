/*
 * Runnable wrapper that calls refreshWidgets on the given FeedbackActivity when run.
 */
package com.quatadex.android.ui;

class FeedbackRefreshRunnable implements Runnable {
    final FeedbackActivity activity;

    FeedbackRefreshRunnable(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshWidgets();
    }
}
