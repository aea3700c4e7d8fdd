/*
 * Keeps one static count of started activities for the whole process, shared by every instance.
 * Only the first wrapper built for an Application registers a Counter, which raises the count on
 * each start and lowers it on each stop. Later instances only read the count.
 */
package com.quatadex.android.util.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Counts the app's started activities. The count is kept for one Application at a time; a new
 * Application (a new process) starts again from 0.
 */
public class WindowManagerWrapper {

    private static Application sApplication;
    private static int sRunningActivities;

    public WindowManagerWrapper(Context context) {
        Application application = (Application) context.getApplicationContext();
        synchronized (WindowManagerWrapper.class) {
            // Building a wrapper again for the same Application neither resets the count nor adds
            // a second Counter, which would count every start twice.
            if (sApplication != application) {
                sApplication = application;
                sRunningActivities = 0;
                application.registerActivityLifecycleCallbacks(new Counter(application));
            }
        }
    }

    public int getRunningActivities() {
        return sRunningActivities;
    }

    private static class Counter implements Application.ActivityLifecycleCallbacks {
        final Application application;

        Counter(Application application) {
            this.application = application;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // A Counter left on an earlier Application no longer matches sApplication and changes
            // nothing.
            if (sApplication == application) {
                sRunningActivities++;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // A stop with no counted start, such as for an activity started before the Counter was
            // registered, leaves the count at 0 instead of -1.
            if (sApplication == application && sRunningActivities > 0) {
                sRunningActivities--;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
