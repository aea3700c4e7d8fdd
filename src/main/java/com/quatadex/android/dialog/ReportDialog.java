/*
 * Offers bug and feedback reporting, plus an info button that reopens the stored splash message
 * when there is one. show clears notifications and wires the buttons. dismiss brings back the
 * report, login and update notifications unless a report button cleared showNotification first.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.quatadex.android.R;
import com.quatadex.android.notification.Notifier;
import com.quatadex.android.report.ReportImpl;

@SuppressLint("ViewConstructor")
public class ReportDialog extends QuataDexDialog implements
        View.OnClickListener {

    private String splashMessage;

    ReportImpl mReportImpl;

    WelcomeDialog welcomeDialog;

    public ReportDialog(Context context) {
        super(context, R.layout.quatadex_report);

        mReportImpl = new ReportImpl(context);

        welcomeDialog = new WelcomeDialog(context);
    }

    private SharedPreferences sharedPreferences;

    @Override
    public void dismiss() {
        super.dismiss();
        // Closing without starting a report, by BACK, an outside tap or the info button, restores
        // the notifications.
        if (showNotification) {
            Notifier.getInstance(getContext()).showReportNotification();

            Notifier.getInstance(getContext()).updateLoginNotification();

            Notifier.getInstance(getContext()).showUpdateNotification();
        }

    }

    boolean showNotification = true;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.quatadex_show_info) {
            welcomeDialog.showMessage(splashMessage);
            dismiss();
        } else if (id == R.id.quatadex_report_dialog_bug) {
            // Cleared before dismiss because dismiss reads it; the report starts only after the
            // dialog is gone.
            showNotification = false;
            dismiss();
            mReportImpl.reportBug();
        } else if (id == R.id.quatadex_report_dialog_feedback) {
            showNotification = false;
            dismiss();
            mReportImpl.reportFeedback();
        }
    }

    @Override
    public void show() {
        super.show();

        Notifier.getInstance(getContext()).clearNotifications();

        findViewById(R.id.quatadex_report_dialog_bug).setOnClickListener(this);
        findViewById(R.id.quatadex_report_dialog_feedback).setOnClickListener(
                this);

        // The same preferences file and key that WelcomeDialog writes its last message to.
        sharedPreferences = getContext().getSharedPreferences("QuataDexSplash", Context.MODE_PRIVATE);

        splashMessage = sharedPreferences.getString("QuataDexSplashMessage", "");

        // A missing or empty message hides the info button instead of wiring it.
        if (!TextUtils.isEmpty(splashMessage)) {
            findViewById(R.id.quatadex_show_info)
            .setOnClickListener(this);
        } else {
            findViewById(R.id.quatadex_show_info)
            .setVisibility(View.GONE);
        }
    }

}
