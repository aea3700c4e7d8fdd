/*
 * Base screen for the report flows. It sets up the description field and the send button, and
 * leaves the layout choice and the sending to subclasses through getLayoutId and sendReport. While
 * a report screen is showing, shake detection is disabled and locked. finish unlocks and
 * re-enables it and refreshes the notifications. Each instance registers with the Report singleton
 * on create and unregisters on destroy, and the description field's state is saved and restored
 * when the activity is recreated.
 */
package com.quatadex.android.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.quatadex.android.R;
import com.quatadex.android.dialog.WelcomeDialog;
import com.quatadex.android.instrumentations.ScreenshotDoneCallback;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.messages.Report;
import com.quatadex.android.notification.Notifier;
import com.quatadex.android.util.ShakeDetector;

public abstract class ReportActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, ScreenshotDoneCallback {
    public static final String TAG = ReportActivity.class.getSimpleName();
    public static final String STATE_MESSAGE = "message";
    protected EditText descriptionEditText;
    protected WelcomeDialog welcomeDialog;

    protected static void startActivity(Context ctx, Class clazz) {
        Intent intent = new Intent(ctx, clazz);
        // NEW_TASK is needed when ctx is not an Activity, such as an application context.
        // NO_ANIMATION suppresses the transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ShakeDetector.getInstance(ctx).enable();
            String msg = ctx.getString(R.string.quatadex_wrong_manifest, clazz.getSimpleName());
            LibLog.d("QuataDex", msg);
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature must run before setContentView, otherwise the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Notifier.getInstance(getApplicationContext()).clearNotifications();
        Report.getInstance().register(this);
        // Each subclass layout must contain the message edit and send button ids, or the lookups
        // below return null and the listener calls crash.
        setContentView(getLayoutId());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        descriptionEditText = (EditText) findViewById(R.id.quatadex_report_message_edit);
        descriptionEditText.setOnFocusChangeListener(this);
        findViewById(R.id.quatadex_send_report).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShakeDetector.getInstance(getApplicationContext()).disable();
        // Shake detection is stopped and locked while the screen shows. finish undoes both.
        ShakeDetector.getInstance(getApplicationContext()).lock();
    }

    @Override
    public void finish() {
        // Sending, Back and adding a screenshot all go through finish, so every exit restores
        // shake detection and the notifications.
        super.finish();
        ShakeDetector.getInstance(getApplicationContext()).unlock();
        ShakeDetector.getInstance(getApplicationContext()).enable();
        Notifier.getInstance(getApplicationContext()).showReportNotification();
        Notifier.getInstance(getApplicationContext()).updateLoginNotification();
        Notifier.getInstance(getApplicationContext()).showUpdateNotification();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Hides the keyboard whenever the field loses focus, including focus dropped by the
            // subclasses' dispatchTouchEvent.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.quatadex_send_report) {
            sendReport();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that Report stops calling back into a destroyed activity.
        Report.getInstance().unregister(this);
    }


    /* *************************************  ABSTRACT */

    abstract void sendReport();

    abstract int getLayoutId();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the edit text's own state. It is restored after onCreate, so it overrides any text
        // that onCreate put in the field.
        outState.putParcelable(STATE_MESSAGE, descriptionEditText.onSaveInstanceState());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        descriptionEditText.onRestoreInstanceState(savedInstanceState.getParcelable(STATE_MESSAGE));
    }
}
