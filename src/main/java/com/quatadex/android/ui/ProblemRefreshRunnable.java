/*
 * Runnable wrapper that calls refreshWidgets on the given ProblemActivity when run.
 */
package com.quatadex.android.ui;

class ProblemRefreshRunnable implements Runnable {
    final ProblemActivity activity;

    ProblemRefreshRunnable(ProblemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshWidgets();
    }
}
