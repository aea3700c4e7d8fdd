/*
 * Collects a problem report of up to five screenshots plus a description, all held in the shared
 * Report singleton. When the user leaves to capture another screenshot, the draft text stays in
 * Report, and onCreate puts it back. onResume rebuilds the screenshot strip each time the screen
 * shows. The delete dialog removes one item and refreshes the strip. Both sending and Back clear
 * the Report and empty the small-bitmap cache.
 */
package com.quatadex.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.dialog.DeleteScreenshotDialog;
import com.quatadex.android.messages.IssueMessage;
import com.quatadex.android.messages.Report;
import com.quatadex.android.session.TestCycle;
import com.quatadex.android.ui.util.SmallBitmapCache;
import com.quatadex.android.util.Protocol;

public class ProblemActivity extends ReportActivity {
    public static final String EXTRA_SCREENSHOT_PATH = "screenShotPath";
    public static final String TAG = ProblemActivity.class.getSimpleName();

    public static void start(Context ctx) {
        startActivity(ctx, ActivityWrapper.getProblemActivityClass(ctx));
    }

    TextView problemTitle;
    private HorizontalList horizontalListView;
    private View addScreenshotBtn;
    TextView testCycleTv;
    TestCycle testCycle;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.horizontalListView = (HorizontalList) findViewById(R.id.quatadex_problem_horizontal_list);

        addScreenshotBtn = findViewById(R.id.quatadex_report_add_screenshot);
        addScreenshotBtn.setOnClickListener(this);

        problemTitle = (TextView) findViewById(R.id.quatadex_report_bug_title);
        testCycleTv = (TextView) findViewById(R.id.quatadex_report_bug_test_cycle_name);
        // The test cycle is read once, at creation. refreshWidgets uses it to show a label for a
        // non-default test cycle.
        testCycle = MyApplication.mClient.getActiveSession().getSessionInfo().getTestCycle();

        // Restores the draft text kept by onAddScreenshotClicked; description must be non-null or length()
        // throws.
        descriptionEditText.setText(Report.getInstance().description);
        descriptionEditText.setSelection(Report.getInstance().description.length());
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshWidgets();
    }

    void refreshWidgets() {
        horizontalListView.setAdapter(new ScreenshotsAdapter(this, Report.getInstance()));
        // Five screenshots is the limit. With 4 items the add button shows, and with 5 it hides.
        addScreenshotBtn.setVisibility(Report.getInstance().reportItems.size() == 5 ? View.GONE : View.VISIBLE);
        // The label is only ever made visible here. With the default test cycle, the view keeps
        // the visibility set in the layout.
        if (!testCycle.equals(TestCycle.getDefault())) {
            testCycleTv.setVisibility(View.VISIBLE);
            testCycleTv.setText(getString(R.string.quatadex_problem_header_test_cycle, testCycle.getName()));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect rect = new Rect();
        descriptionEditText.getGlobalVisibleRect(rect);
        if (descriptionEditText.hasFocus() && !rect.contains((int) ev.getX(), (int) ev.getY())) {
            descriptionEditText.clearFocus();
        }
        return super.dispatchTouchEvent(ev);
    }


    /* *************************************  ABSTRACT */

    @Override
    int getLayoutId() {
        return R.layout.quatadex_problem;
    }

    @Override
    void sendReport() {
        Report.getInstance().description = this.descriptionEditText.getText().toString();
        IssueMessage issueMessage = Report.getInstance().getIssueMessageForProblem(Protocol.MC.MessageType.PROBLEM);
        MyApplication.mClient.getActiveSession().putMessage(issueMessage);
        // Thumbnails are evicted because the Report they belong to is cleared on the next line.
        SmallBitmapCache.getInstance(10).evictAll();
        Report.getInstance().clear();
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // The parent class handles the send button, and this method adds the add-screenshot
        // button.
        super.onClick(v);
        if (v.getId() == R.id.quatadex_report_add_screenshot) {
            onAddScreenshotClicked();
        }
    }

    /* *************************************  BUTTON CALLBACKS */

    void onAddScreenshotClicked() {
        // Saves the draft into Report and closes the screen; the toast tells the user to shake for
        // the next screenshot. ReportActivity.finish turns shake detection back on, and onCreate
        // restores the draft when the screen reopens.
        Toast.makeText(getApplicationContext(), R.string.quatadex_shake_for_next_screenshot, Toast.LENGTH_LONG).show();
        Report.getInstance().description = this.descriptionEditText.getText().toString();
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default Back behaviour finishes the activity first, which restores shake detection
        // and notifications. The Report and the cache are cleared after that.
        super.onBackPressed();
        Report.getInstance().clear();
        SmallBitmapCache.getInstance(10).evictAll();
    }

    /* *************************************  SCREENSHOT EDITOR */


    void deleteScreenshot(Bundle args) {
        String screenShotPath = args.getString(EXTRA_SCREENSHOT_PATH);
        // Removal is requested with a new item that holds only the screenshot path taken from the
        // dialog arguments.
        Report.ReportItem reportItem = new Report.ReportItem();
        reportItem.screenshotPath = screenShotPath;
        Report.getInstance().remove(reportItem);
        refreshWidgets();
    }

    /* *************************************  DIALOGS */

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // The id is ignored, so every managed dialog on this screen is the delete dialog. The args
        // bundle, which carries the screenshot path, is handed to the confirm listener.
        DeleteScreenshotDialog dialog = new DeleteScreenshotDialog(this);
        dialog.setPositiveButtonListener(new ProblemDeleteClickListener(this, args, dialog));
        return dialog;
    }

    /* *************************************  ACTIVITY REFRESH */

    @Override
    public void refresh(String path) {
        // The strip is rebuilt on the UI thread, whatever thread delivers the callback.
        this.runOnUiThread(new ProblemRefreshRunnable(this));
    }
}
