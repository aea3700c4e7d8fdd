/*
 * Starts reporting: with the configuration's withUTest flag set it launches the bug or feedback
 * report directly, otherwise it opens a ReportDialog for the user to choose. getInstance shares
 * one instance, built from the first context given.
 */
package com.quatadex.android.dialog;

import android.content.Context;

import com.quatadex.android.MyApplication;
import com.quatadex.android.report.ReportImpl;

public class ReportDialogWrapper {

    private Context mContext;

    private ReportImpl mReportImpl;

    private static ReportDialogWrapper mInstance;

    /**
     * Singleton instance getter
     */
    public static ReportDialogWrapper getInstance(Context context) {
        // Once the instance exists, later context arguments are ignored.
        if (null == mInstance) {
            mInstance = new ReportDialogWrapper(context);
        }
        return mInstance;
    }

    public ReportDialogWrapper(Context context) {
        mContext = context;
        mReportImpl = new ReportImpl(mContext);

    }

    public void show(boolean isBug) {
        // if this is utest build launch utest reporting process
        if (MyApplication.mConfiguration.withUTest) {
            if (isBug) {
                mReportImpl.reportBug();
            } else {
                mReportImpl.reportFeedback();
            }
        } else {
            new ReportDialog(mContext).show();

        }
    }
}
