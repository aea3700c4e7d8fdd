/*
 * Collects feedback made of a description, a star rating and an optional screenshot of the first
 * report item, all held in the shared Report singleton. onCreate hides the gallery controls that
 * this layout does not use. onResume starts an async scaled load of the screenshot, and loadNotify
 * hides the spinner and makes the thumbnail clickable once the image arrives. sendReport checks
 * the input, builds an IssueMessage, queues it on the active session, clears the Report and closes
 * the screen. Leaving with Back also clears the Report.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.Toast;

import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.messages.IssueMessage;
import com.quatadex.android.messages.Report;
import com.quatadex.android.ui.util.LocalAsyncImageLoader;
import com.quatadex.android.ui.util.ScreenshotImageView;
import com.quatadex.android.util.Protocol;

public class FeedbackActivity extends ReportActivity implements RatingBar.OnRatingBarChangeListener, LocalAsyncImageLoader.LoadNotify {
    public static final String TAG = FeedbackActivity.class.getSimpleName();

    /**
     * Starts through ReportActivity.startActivity, which adds the new-task flag, so a Context that
     * is not an Activity works here.
     */
    public static void start(Context ctx) {
        startActivity(ctx, ActivityWrapper.getFeedbackActivityClass(ctx));
    }

    RatingBar ratingBar;
    CheckBox checkBox;
    ScreenshotImageView screenshot;
    View screenshotLoader;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.descriptionEditText.setHint(R.string.quatadex_feedback_hint);
        ratingBar = (RatingBar) findViewById(R.id.quatadex_feedback_rating_bar);
        // The rating is set before the listener is attached, so it does not write to
        // Report.rating. sendReport refuses to send until a star is picked.
        ratingBar.setRating(0);
        ratingBar.setOnRatingBarChangeListener(this);
        checkBox = (CheckBox) findViewById(R.id.quatadex_feedback_include_screenshot_check_box);
        this.screenshot = (ScreenshotImageView) findViewById(R.id.quatadex_screenshot_small);
        findViewById(R.id.quatadex_screenshot_overlay).setVisibility(View.GONE);
        findViewById(R.id.quatadex_gallery_next).setVisibility(View.GONE); //hide next button
        screenshotLoader = findViewById(R.id.quatadex_screenshot_loader);
        findViewById(R.id.quatadex_screenshot_label).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshWidgets();
    }

    void refreshWidgets() {
        // Assumes the Report already holds at least one item, because get(0) throws on an empty
        // list. The loader calls loadNotify on this activity when the image is ready.
        this.screenshot.loadScaledBitmap(Report.getInstance().reportItems.get(0).screenshotPath, this);
    }

    @Override
    public void loadNotify() {
        screenshotLoader.setVisibility(View.GONE);
        // The click listener is attached only after the bitmap loads, so tapping the placeholder
        // during the load does nothing.
        screenshot.setOnClickListener(new FeedbackScreenshotClickListener(this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect rect = new Rect();
        descriptionEditText.getGlobalVisibleRect(rect);
        // A tap outside the field's visible rect drops its focus. ReportActivity.onFocusChange
        // then hides the keyboard.
        if (descriptionEditText.hasFocus() && !rect.contains((int) ev.getX(), (int) ev.getY())) {
            descriptionEditText.clearFocus();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The shared Report is cleared before closing, so the next report starts empty.
        Report.getInstance().clear();
        super.onBackPressed();
    }

    /* *************************************  SCREENSHOT EDITOR */

    final void showScreenshotEditor() {
        // Opens the screenshot editor on the first report item's image, tagged with the FEEDBACK
        // message type.
        ScreenshotEditorActivity.startActivity(this, Report.getInstance().reportItems.get(0).screenshotPath, null, false, Protocol.MC.MessageType.FEEDBACK);
    }

    /* *************************************  ABSTRACT */

    @Override
    int getLayoutId() {
        return R.layout.quatadex_feedback;
    }

    @Override
    void sendReport() {
        final String feedbackMessage = descriptionEditText.getText().toString();
        // Text shorter than 10 characters is rejected; for example, "Nice app" has 8 characters
        // and shows the no-message toast. The rating check runs only once the text passes.
        if (TextUtils.isEmpty(feedbackMessage) || feedbackMessage.length() < 10) {
            Toast.makeText(this, R.string.quatadex_problem_toast_no_message, Toast.LENGTH_LONG).show();
        } else if (Report.getInstance().rating == 0) {
            Toast.makeText(this, R.string.quatadex_feedback_toast_no_rating, Toast.LENGTH_LONG).show();
        } else {
            // The description is copied into Report only at send time. The checkbox decides
            // whether the screenshot goes into the message.
            Report.getInstance().description = this.descriptionEditText.getText().toString();
            IssueMessage issueMessage = Report.getInstance().getIssueMessageForFeedback(checkBox.isChecked());
            MyApplication.mClient.getActiveSession().putMessage(issueMessage);
            Log.e(TAG, "session dispatched");
            // Cleared only after putMessage, so the message is built from the filled Report before
            // it is reset.
            Report.getInstance().clear();
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The rating is stored as an int, so a fraction is dropped: 3.5 saves as 3.
        outState.putInt("rating", (int) this.ratingBar.getRating());
        outState.putBoolean("sendScreenshot", this.checkBox.isChecked());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.ratingBar.setRating(savedInstanceState.getInt("rating", 0));
        // If the key is missing, the value defaults to true, so the screenshot box comes back
        // ticked.
        this.checkBox.setChecked(savedInstanceState.getBoolean("sendScreenshot", true));
    }

    /* *************************************  RATING LISTENER */

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // A fractional rating is truncated. fromUser is ignored, so programmatic changes such as a
        // restored rating also update Report.rating.
        Report.getInstance().rating = (int) rating;
    }

    @Override
    public void refresh(String path) {
        // The widget update is posted to the UI thread, so views are only touched there, whatever
        // thread calls this.
        this.runOnUiThread(new FeedbackRefreshRunnable(this));
    }
}
