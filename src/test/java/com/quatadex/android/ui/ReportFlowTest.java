/*
 * Runs the report flows for a tester signed in through the quick login, with the
 * AppNativeBaseActivity host in front. SignedInTest resets the ShakeDetector and Report singletons
 * and adds an accelerometer. It records the server's message count, signs in the first quick-login
 * row and waits for the report notification. Its helpers shake the device, pick a chooser entry,
 * open the started activity, wait for screenshot thumbnails, and fetch the n-th message sent since
 * sign-in. ReportFlowTest checks the chooser, the problem report draft with its screenshots, and
 * feedback validation. Report.getInstance() holds the draft across screens until it is sent or
 * dropped.
 */
package com.quatadex.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caltedex.gamelobby.AppNativeBaseActivity;
import com.quatadex.android.MyApplication;
import com.quatadex.android.QuataDexTestBase;
import com.quatadex.android.R;
import com.quatadex.android.dialog.DeleteScreenshotDialog;
import com.quatadex.android.dialog.QuickLoginDialog;
import com.quatadex.android.dialog.ReportDialog;
import com.quatadex.android.dialog.WelcomeDialog;
import com.quatadex.android.messages.Report;
import com.quatadex.android.notification.ReportNotification;
import com.quatadex.android.session.TestCycle;
import com.quatadex.android.util.ShakeDetector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** A tester signed in through the quick login, with the game host showing. */
abstract class SignedInTest extends QuataDexTestBase {
    /**
     * The manager whose shadow the accelerometer is added to and the shake events are sent
     * through.
     */
    SensorManager sensors;
    /**
     * The number of messages the server already had before this test, so received() counts only
     * this test's messages.
     */
    int sent;

    @Before
    public void signIn() throws Exception {
        // Clearing both singletons makes them start fresh in this test instead of carrying
        // listeners or report items from an earlier one.
        ReflectionHelpers.setStaticField(ShakeDetector.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Report.class, "mInstance", null);
        sent = server.messages.size();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Gives the sensor manager an accelerometer, so getDefaultSensor in shake() finds one to
        // send events from.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Robolectric.buildActivity(AppNativeBaseActivity.class).setup();
        ListView users = awaitShown(QuickLoginDialog.class).findViewById(R.id.quatadex_login_users_list);
        users.performItemClick(null, 0, 0);
        awaitShown(WelcomeDialog.class).findViewById(R.id.quatadex_welcome_screen_confirm_btn).performClick();
        await(() -> notifications().getNotification(ReportNotification.ID) != null);
    }

    void shake() {
        // The main clock moves 2 s forward before every shake, so consecutive shakes in one test
        // are spaced apart.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {30, 5, 9.8f}).build());
        ShadowLooper.idleMainLooper();
    }

    void choose(int id) throws Exception {
        awaitShown(ReportDialog.class).findViewById(id).performClick();
    }

    <T extends Activity> T open(Class<T> type) {
        // getNextStartedActivity consumes the recorded intent. Its target class is checked, and
        // the activity is then built with that same intent so its extras arrive.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A shake opens the chooser, the bug entry is picked, and the problem screen that this starts
     * is returned.
     */
    ProblemActivity bug() throws Exception {
        shake();
        choose(R.id.quatadex_report_dialog_bug);
        return open(ProblemActivity.class);
    }

    FeedbackActivity feedback() throws Exception {
        // Uses the notification tap rather than a shake, and waits until the screen's screenshot
        // loader is gone.
        notifications().getNotification(ReportNotification.ID).contentIntent.send();
        choose(R.id.quatadex_report_dialog_feedback);
        FeedbackActivity f = open(FeedbackActivity.class);
        await(() -> f.findViewById(R.id.quatadex_screenshot_loader).getVisibility() == View.GONE);
        return f;
    }

    /** The gallery cells, once their thumbnails have loaded. */
    ViewGroup cells(ProblemActivity p, int count) throws Exception {
        // The list's first child is the row holding one cell per screenshot.
        ViewGroup row = (ViewGroup) p.<ViewGroup>findViewById(R.id.quatadex_problem_horizontal_list).getChildAt(0);
        assertEquals(count, row.getChildCount());
        for (int i = 0; i < count; i++) {
            View loader = row.getChildAt(i).findViewById(R.id.quatadex_screenshot_loader);
            // Each cell's loader is hidden once its thumbnail has loaded.
            await(() -> loader.getVisibility() == View.GONE);
        }
        return row;
    }

    JSONObject received(int count) throws Exception {
        // Waits for exactly count messages since sign-in and returns the latest. For example, with
        // sent = 3 and count = 2 it waits for size 5 and returns index 4.
        await(() -> server.messages.size() == sent + count);
        return server.messages.get(sent + count - 1);
    }
}

@RunWith(RobolectricTestRunner.class)
public class ReportFlowTest extends SignedInTest {

    /** Notification tap and shake open the chooser; info replays the welcome; bug takes a screenshot. */
    @Test
    public void notificationAndShakeOpenTheChooser() throws Exception {
        // The notification tap opens the chooser, and its info entry replays the welcome text.
        notifications().getNotification(ReportNotification.ID).contentIntent.send();
        choose(R.id.quatadex_show_info);
        TextView welcome = awaitShown(WelcomeDialog.class).findViewById(R.id.quatadex_welcome_screen_content);
        assertTrue(welcome.getText().toString().startsWith("Welcome, testers!"));

        ProblemActivity problem = bug();
        // Reporting a bug adds one report item whose screenshot file has been written and is not
        // empty.
        assertEquals(1, Report.getInstance().reportItems.size());
        assertTrue(new File(Report.getInstance().reportItems.get(0).screenshotPath).length() > 0);
        cells(problem, 1);
        // locked while the report screen shows, also once the editor closed over it turns shakes on
        shake();
        assertNull(shown(ReportDialog.class));
        // Tapping the cell opens the screenshot editor, which is created and destroyed here before
        // shaking again.
        cells(problem, 1).getChildAt(0).findViewById(R.id.quatadex_screenshot_container).performClick();
        Robolectric.buildActivity(ScreenshotEditorActivity.class, shadowOf(app).getNextStartedActivity()).setup().destroy();
        shake();
        assertNull(shown(ReportDialog.class));
    }

    /** Message, second screenshot, delete, send; 5 hide the add button; back drops the draft. */
    @Test
    public void problemReport() throws Exception {
        // The cycle is set before the report opens so the problem screen can show its name.
        MyApplication.mClient.getActiveSession().getSessionInfo().setTestCycle(new TestCycle(7, "Sprint 7"));
        ProblemActivity p = bug();
        TextView cycle = p.findViewById(R.id.quatadex_report_bug_test_cycle_name);
        assertEquals(View.VISIBLE, cycle.getVisibility());
        assertTrue(cycle.getText().toString().contains("Sprint 7"));
        p.descriptionEditText.setText("Crash on the lobby");
        // Adding a screenshot closes the screen with a toast telling the tester to shake for the
        // next one.
        p.findViewById(R.id.quatadex_report_add_screenshot).performClick();
        assertTrue(p.isFinishing());
        assertEquals(p.getString(R.string.quatadex_shake_for_next_screenshot), ShadowToast.getTextOfLatestToast());

        p = bug();
        // The description typed before is kept in the draft and shown again on the new screen.
        assertEquals("Crash on the lobby", p.descriptionEditText.getText().toString());
        // The second item's path is kept to show that it moves to index 0 once the first item is
        // deleted through the confirm dialog.
        String kept = Report.getInstance().reportItems.get(1).screenshotPath;
        cells(p, 2).getChildAt(0).findViewById(R.id.quatadex_screenshot_container).performLongClick();
        DeleteScreenshotDialog delete = (DeleteScreenshotDialog) ShadowDialog.getLatestDialog();
        delete.findViewById(R.id.quatadex_generic_dialog_positive_btn).performClick();
        assertEquals(kept, Report.getInstance().reportItems.get(0).screenshotPath);
        cells(p, 1);

        // One remaining screenshot plus four more makes five, and at five the add button is gone.
        for (int i = 0; i < 4; i++) {
            Report.getInstance().addScreenshot(kept);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, p.findViewById(R.id.quatadex_report_add_screenshot).getVisibility());

        // Sending posts a PROBLEM message with the description, the cycle id 7 and five
        // screenshots as base64 PNG text. The screen then closes and the draft is emptied.
        p.findViewById(R.id.quatadex_send_report).performClick();
        JSONObject m = received(1);
        assertEquals("PROBLEM", m.getString("type"));
        assertEquals("Crash on the lobby", m.getString("description"));
        assertEquals(7, m.getJSONObject("testCycle").getInt("id"));
        JSONArray shots = m.getJSONArray("screenshots");
        assertEquals(5, shots.length());
        assertTrue(shots.getJSONObject(0).getString("screenshot").startsWith("iVBORw0KGgo")); // PNG
        assertTrue(p.isFinishing());
        assertTrue(Report.getInstance().reportItems.isEmpty());

        p = bug();
        // A new report starts with an empty description.
        assertEquals("", p.descriptionEditText.getText().toString());
        p.descriptionEditText.setText("draft");
        // Back drops the draft's items and description.
        p.onBackPressed();
        assertTrue(Report.getInstance().reportItems.isEmpty());
        assertEquals("", Report.getInstance().description);
        // After a further second the server still has only the one earlier message, so back sent
        // nothing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(sent + 1, server.messages.size());
    }

    /** A touched star rates; 10 characters and a rating are needed; the screenshot goes only when ticked. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void feedbackNeedsTextAndRating() throws Exception {
        FeedbackActivity f = feedback();
        // Tapping the screenshot opens the viewer with EDIT false and the FEEDBACK message type.
        f.screenshot.performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertFalse(viewer.getBooleanExtra(ScreenshotEditorActivity.EDIT, true));
        assertEquals("FEEDBACK", viewer.getStringExtra("msgtype"));

        f.descriptionEditText.setText("Great fun to play");
        // Text without a rating is refused with the no-rating toast.
        f.findViewById(R.id.quatadex_send_report).performClick();
        assertEquals(f.getString(R.string.quatadex_feedback_toast_no_rating), ShadowToast.getTextOfLatestToast());
        // the tester touches the fourth star
        float x = f.ratingBar.getWidth() * 0.7f, y = f.ratingBar.getHeight() / 2f;
        // The touch lands at 70% of the bar's width and halfway down; a down and an up event make
        // it a tap.
        f.ratingBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        f.ratingBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(4f, f.ratingBar.getRating(), 0f);
        // "Too short" has 9 characters, one fewer than needed, so the no-message toast appears and
        // the screen stays open.
        f.descriptionEditText.setText("Too short");
        f.findViewById(R.id.quatadex_send_report).performClick();
        assertEquals(f.getString(R.string.quatadex_problem_toast_no_message), ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());

        f.descriptionEditText.setText("Great fun to play");
        // With the box unticked, the message carries no screenshots.
        f.checkBox.setChecked(false);
        f.findViewById(R.id.quatadex_send_report).performClick();
        JSONObject m = received(1);
        assertEquals("FEEDBACK", m.getString("type"));
        assertEquals(4, m.getInt("rating"));
        assertEquals("Great fun to play", m.getString("description"));
        assertEquals(0, m.getJSONArray("screenshots").length());
        assertTrue(f.isFinishing());

        // A second feedback is the second message since sign-in. With the box left ticked it
        // carries one screenshot and the rating set directly.
        f = feedback();
        f.ratingBar.setRating(2);
        f.descriptionEditText.setText("Levels are too hard");
        f.findViewById(R.id.quatadex_send_report).performClick();
        m = received(2);
        assertEquals(2, m.getInt("rating"));
        assertEquals(1, m.getJSONArray("screenshots").length());
    }
}
