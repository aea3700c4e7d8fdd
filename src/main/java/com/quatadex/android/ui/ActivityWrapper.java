/*
 * Maps each report screen to the Activity class that launches it. The Context argument is unused,
 * so each call returns the same fixed class.
 */
package com.quatadex.android.ui;

import android.content.Context;

public class ActivityWrapper {
    public static Class getProblemActivityClass(Context context) {
        return ProblemActivity.class;
    }

    public static Class getFeedbackActivityClass(Context context) {
        return FeedbackActivity.class;
    }

    public static Class getScreenshotEditorActivityClass(Context context) {
        return ScreenshotEditorActivity.class;
    }
}
