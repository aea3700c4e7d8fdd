/*
 * Tests the screenshot editor activity under Robolectric. edit() opens the editor by clicking a
 * screenshot on the problem screen. stroke() drives touch paths into the overlay and returns a
 * description of its bitmap so drawings can be compared. hint() checks that a report attempt with
 * a bad field is refused with a toast. The first test draws, clears, fills the form, sends, and
 * checks the sent JSON, the saved overlay PNG, the delayed finish and the remembered contact. The
 * second test covers discarding on back and opening the view-only viewer from the feedback screen.
 */
package com.quatadex.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quatadex.android.R;
import com.quatadex.android.messages.Report;
import com.quatadex.android.ui.overlay.FeedbackOverlayLayout;
import com.quatadex.android.ui.overlay.OverlayLayout;
import com.quatadex.android.ui.util.ScreenshotImageView;
import com.quatadex.android.util.Protocol;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The screenshot editor, opened from a screenshot of the problem screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotEditorTest extends SignedInTest {

    /**
     * Clicks the screenshot container of the first child of cells(p, 1), then returns the editor
     * activity that the click started.
     */
    ScreenshotEditorActivity edit(ProblemActivity p) throws Exception {
        cells(p, 1).getChildAt(0).findViewById(R.id.quatadex_screenshot_container).performClick();
        return open(ScreenshotEditorActivity.class);
    }

    /**
     * Takes x,y pairs: the first pair is sent as DOWN, the last as UP and the rest as MOVE, so
     * stroke(l, 10,10, 60,90, 100,120) gives DOWN(10,10), MOVE(60,90), UP(100,120). With a single
     * pair only DOWN is sent, because the first test wins, and an odd count overruns xy.
     */
    static String stroke(OverlayLayout l, int... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event uses downTime and eventTime 0 and metaState 0. Only the action and
            // coordinates differ.
            l.overlayView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[i], xy[i + 1], 0));
        }
        // The Robolectric bitmap description records the drawing done on the bitmap, so it changes
        // once a stroke lands.
        return shadowOf(l.getOverlayBitmap()).getDescription();
    }

    void hint(ScreenshotEditorActivity e, FeedbackOverlayLayout l, int text) {
        // The popup is dismissed first, so the isShowing check below proves that the report click
        // showed it again instead of sending.
        l.popupWindow.dismiss();
        l.reportButton.performClick();
        assertTrue(l.popupWindow.isShowing());
        assertEquals(e.getString(text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawCheckAndSend() throws Exception {
        ProblemActivity p = bug();
        Report.ReportItem item = Report.getInstance().reportItems.get(0);
        // This is the screenshot's folder. The overlay PNG written on send is counted there later.
        File dir = new File(item.screenshotPath).getParentFile();
        ScreenshotEditorActivity e = edit(p);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        FeedbackOverlayLayout l = (FeedbackOverlayLayout) e.overlayLayout;
        // The overlay bitmap may not exist yet when the activity opens. Both the blank description
        // and stroke() need it.
        await(() -> l.getOverlayBitmap() != null);

        String blank = shadowOf(l.getOverlayBitmap()).getDescription();
        assertNotEquals(blank, stroke(l, 10, 10, 60, 90, 100, 120));
        // touchBounds is private and read by reflection. Its left edge is the smallest x touched,
        // here 10 out of 10, 60 and 100.
        Rect bounds = ReflectionHelpers.getField(l.overlayView, "touchBounds");
        assertEquals(10, bounds.left);
        l.clearIBtn.performClick();
        // Clearing resets the bounds to Integer.MAX_VALUE, so the next touch sets the minimum
        // again.
        assertEquals(Integer.MAX_VALUE, bounds.left);

        // The checks run in order: with an empty title the title hint shows, then with a title set
        // but no description the message hint shows, and "call me" as contact is refused with the
        // contact hint.
        hint(e, l, R.string.quatadex_report_title_hint);
        l.titleEt.setText("Lobby crash");
        hint(e, l, R.string.quatadex_report_message_hint);
        l.descriptionEt.setText("Play crashes the game");
        l.contactEt.setText("call me");
        hint(e, l, R.string.quatadex_report_contact_hint);
        // A phone-style contact is accepted, so the next click sends the report.
        l.contactEt.setText("138-0013-8000");
        l.popupWindow.dismiss();
        l.reportButton.performClick();

        JSONObject m = received(1);
        assertEquals("PROBLEM", m.getString("type"));
        assertEquals("Lobby crash", m.getString("title"));
        assertEquals("Play crashes the game", m.getString("description"));
        assertEquals("138-0013-8000", m.getString("contact"));
        assertTrue(m.getJSONArray("screenshots").getJSONObject(0).getString("overlay").startsWith("iVBORw0KGgo"));
        // Exactly one overlay PNG, with the native_screen_overlay_ prefix, is saved next to the
        // screenshot.
        assertEquals(1, dir.list((d, n) -> n.startsWith("native_screen_overlay_") && n.endsWith(".png")).length);
        // The editor stays open right after sending and finishes only once a second of main-looper
        // time has run.
        assertFalse(e.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(e.isFinishing());

        // Reopens the editor for the FEEDBACK type. The contact field comes prefilled with the
        // last contact that was sent.
        ScreenshotEditorActivity.startActivity(app, item.screenshotPath, null, true, Protocol.MC.MessageType.FEEDBACK);
        assertEquals("138-0013-8000", ((FeedbackOverlayLayout) open(ScreenshotEditorActivity.class).overlayLayout).getContact());
    }

    @Test
    public void quitAsksFirstAndViewOnly() throws Exception {
        ProblemActivity p = bug();
        String shot = Report.getInstance().reportItems.get(0).screenshotPath;
        ScreenshotEditorActivity e = edit(p);
        // Back first asks for confirmation instead of closing.
        e.onBackPressed();
        assertFalse(e.isFinishing());
        // Confirming discards the work: the editor finishes, the screenshot file is deleted and
        // the report list is emptied.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(e.isFinishing());
        assertFalse(new File(shot).exists());
        assertTrue(Report.getInstance().reportItems.isEmpty());

        p.finish();
        FeedbackActivity f = feedback();
        f.screenshot.performClick();
        // Opened from the feedback screen, the editor is view-only. It has no overlay layout, and
        // its content root is a ScreenshotImageView holding the picture.
        e = open(ScreenshotEditorActivity.class);
        assertNull(e.overlayLayout);
        View content = ((ViewGroup) e.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((ScreenshotImageView) content).getDrawable());
        // back just closes the viewer: the feedback screen comes back with its screenshot
        e.onBackPressed();
        assertTrue(e.isFinishing());
        // The report still holds one item, and resuming the feedback screen does not finish it.
        assertEquals(1, Report.getInstance().reportItems.size());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(f);
        assertFalse(f.isFinishing());
    }
}
