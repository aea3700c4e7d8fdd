/*
 * Exercises the login dialogs and the related small dialogs against the tester server. The
 * server's quickLogin and splashHash flags decide whether the start shows the quick list or the
 * password form, and whether a welcome message is due. Tests read results through session(),
 * AuthStorage, toasts, the shadow process and the shadow window manager. Dialogs are shown
 * directly with a copied identifyResponse to test the default, anonymous and beta paths. The last
 * two tests cover the test cycle choice, which must survive a re-run of onCreate, and the disabled
 * build, alert, font and rating widgets.
 */
package com.quatadex.android.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.quatadex.android.MyApplication;
import com.quatadex.android.QuataDexTestBase;
import com.quatadex.android.R;
import com.quatadex.android.auth.AuthStorage;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.session.TestCycle;
import com.quatadex.android.ui.AwesomeFontButton;
import com.quatadex.android.ui.AwesomeFontTextView;
import com.quatadex.android.ui.MontserratButton;
import com.quatadex.android.ui.MontserratTextView;
import com.quatadex.android.ui.QuataDexRatingBar;
import com.quatadex.android.ui.font.FontAwesome;
import com.quatadex.android.ui.font.FontMontserrat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends QuataDexTestBase {
    /**
     * Only the up half of a back press is sent, so these tests depend on the dialogs reacting to
     * that half.
     */
    static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

    /**
     * Read afresh on every call, so each assertion sees the user or test cycle stored by the
     * latest login.
     */
    SessionInfo session() {
        return MyApplication.mClient.getActiveSession().getSessionInfo();
    }

    /** Password form (app version) from the start: both fields, error box, kept in background, welcome once. */
    @Test
    public void passwordLoginAndWelcome() throws Exception {
        // Kept so the activity can be stopped and started while the form is open.
        ActivityController<Activity> activity = foreground();
        // Dismissing the quick list closes it without a login, and the welcome dialog appears.
        awaitShown(QuickLoginDialog.class).dismiss();
        // the welcome this dismiss shows is closed; the next start brings a new message
        shown(WelcomeDialog.class).dismiss();
        // With quick login off, the re-run start shows the password form. A splash hash different
        // from the one already shown makes a welcome due again after this login.
        server.quickLogin = false;
        server.splashHash = "w2";
        ((MyApplication) app).onCreate();
        PasswordLoginDialog form = awaitShown(PasswordLoginDialog.class);
        // The flags are reset as soon as the form is shown, so later identify calls in this class
        // get the defaults.
        server.quickLogin = true;
        server.splashHash = "w1";
        assertEquals("Version 6.4 (26)", ((TextView) form.findViewById(R.id.quatadex_login_app_version)).getText().toString());
        EditText email = form.findViewById(R.id.quatadex_login_email_edit);
        EditText pass = form.findViewById(R.id.quatadex_login_password_edit);
        Button login = form.findViewById(R.id.quatadex_login_btn_login);
        email.setText("anna@testers.example");
        // With only the email filled the button stays disabled, and it is enabled once the
        // password is typed as well.
        assertFalse(login.isEnabled());
        pass.setText("9999");
        assertTrue(login.isEnabled());
        activity.stop();
        ShadowLooper.idleMainLooper();
        // Backgrounding hides the form, and the next start reattaches the same instance with the
        // typed password intact.
        assertNull(shown(PasswordLoginDialog.class));
        activity.start();
        ShadowLooper.idleMainLooper();
        assertSame(form, shown(PasswordLoginDialog.class));
        assertEquals("9999", pass.getText().toString());
        // a rotation rebuilds the views with what was typed
        form.onSizeChanged(800, 480, 480, 800);
        // The looper is advanced 20 ms so the rebuild finishes before the views are checked.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        assertSame(form, shown(PasswordLoginDialog.class));
        // The rebuild replaces the child views, so the fields and button must be looked up again;
        // the old references are no longer part of the form.
        assertNotSame(pass, form.findViewById(R.id.quatadex_login_password_edit));
        pass = form.findViewById(R.id.quatadex_login_password_edit);
        login = form.findViewById(R.id.quatadex_login_btn_login);
        assertEquals("anna@testers.example", ((EditText) form.findViewById(R.id.quatadex_login_email_edit)).getText().toString());
        assertEquals("9999", pass.getText().toString());
        assertNull(shown(WelcomeDialog.class));

        // "9999" is rejected. The error box shows the WRONG_CREDENTIALS text, the form stays, and
        // the session user remains the empty string.
        login.performClick();
        View box = form.findViewById(R.id.quatadex_login_error_container);
        await(() -> box.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.quatadex_login_error_WRONG_CREDENTIALS),
                ((TextView) box.findViewById(R.id.quatadex_login_error_text)).getText().toString());
        assertSame(form, shown(PasswordLoginDialog.class));
        assertEquals("", session().getUser());

        // "1234" is accepted, which closes the form and stores the user.
        pass.setText("1234");
        login.performClick();
        await(() -> shown(PasswordLoginDialog.class) == null);
        assertEquals("anna@testers.example", session().getUser());

        // The welcome text carries links, and its first link opens the release notes for version
        // 6.4.
        WelcomeDialog welcome = shown(WelcomeDialog.class);
        TextView text = welcome.findViewById(R.id.quatadex_welcome_screen_content);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        links[0].onClick(text);
        assertEquals("https://notes.quatadex.example/6.4", shadowOf(app).getNextStartedActivity().getDataString());
        // The confirm button closes the welcome dialog.
        welcome.findViewById(R.id.quatadex_welcome_screen_confirm_btn).performClick();
        assertNull(shown(WelcomeDialog.class));

        // remembered credentials fill a new form; the same splash hash is not shown again
        PasswordLoginDialog again = new PasswordLoginDialog(app);
        // Reuses the identify answer the first form was shown with.
        again.setIdentifyResponse(form.identifyResponse);
        again.show();
        // The remembered password and username from the successful login fill the new form.
        assertEquals("1234", ((EditText) again.findViewById(R.id.quatadex_login_password_edit)).getText().toString());
        assertEquals("anna@testers.example", AuthStorage.getInstance(app).getUsername());
        // With a user signed in, back only removes the form. The process is not killed, unlike
        // back on the quick list with nobody signed in.
        again.dispatchKeyEvent(BACK);
        assertNull(again.getParent());
        // Back on this form does not replay the welcome, whose splash hash has already been shown.
        assertNull(shown(WelcomeDialog.class));
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // replayed from the report dialog's info button
        new ReportDialog(app).show();
        // The info button on the report dialog shows the welcome again.
        shown(ReportDialog.class).findViewById(R.id.quatadex_show_info).performClick();
        assertNotNull(shown(WelcomeDialog.class));
    }

    /** Back with nobody signed in ends the app; quick login, default user, anonymous login. */
    @Test
    public void quickDefaultAndAnonymousLogin() throws Exception {
        foreground();
        QuickLoginDialog quick = awaitShown(QuickLoginDialog.class);
        // Nobody is signed in yet, so back ends the app. ShadowProcess only records the kill, so
        // the test goes on with the same dialog.
        quick.dispatchKeyEvent(BACK);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        ((ListView) quick.findViewById(R.id.quatadex_login_users_list)).performItemClick(null, 0, 0);
        // The progress container shows right after the tap, before the asynchronous login
        // completes.
        assertEquals(View.VISIBLE, quick.findViewById(R.id.quatadex_login_progress_container).getVisibility());
        await(() -> shown(QuickLoginDialog.class) == null);
        assertEquals("anna@testers.example", session().getUser());

        MyApplication.mConfiguration.defaultUser = "BEN@testers.example";
        // No row is tapped; the test waits only for the session user to become the default user.
        new LoginDialogWrapper().show(app, quick.identifyResponse);
        await(() -> "ben@testers.example".equals(session().getUser()));

        PasswordLoginDialog form = new PasswordLoginDialog(app);
        form.setIdentifyResponse(quick.identifyResponse);
        form.show();
        assertEquals("BEN@testers.example",
                ((EditText) form.findViewById(R.id.quatadex_login_email_edit)).getText().toString());
        form.findViewById(R.id.quatadex_login_btn_anon_login).performClick();
        await(() -> shown(PasswordLoginDialog.class) == null);
        assertEquals("anonymous@mail.example", session().getUser());
        assertNull(AuthStorage.getInstance(app).getPassword());

        // With withUTest set, the anonymous login button is hidden.
        MyApplication.mConfiguration.withUTest = true;
        form = new PasswordLoginDialog(app);
        form.show();
        assertEquals(View.GONE, form.findViewById(R.id.quatadex_login_btn_anon_login).getVisibility());
    }

    /** The beta dialog's passcode reset goes to the identify endpoint; toasts tell the result. */
    @Test
    public void betaPasscodeReset() throws Exception {
        foreground();
        QuickLoginDialog quick = awaitShown(QuickLoginDialog.class);
        // The beta dialog is given the identify answer from the quick list, through which its
        // reset request goes.
        BetaPasswordLoginDialog beta = new BetaPasswordLoginDialog(app);
        beta.setIdentifyResponse(quick.identifyResponse);
        beta.show();
        ViewAnimator pages = beta.findViewById(R.id.quatadex_login_page_animator);
        EditText email = beta.findViewById(R.id.quatadex_forgot_passcode_edit);
        // The forgot-passcode link switches the animator to page 1.
        beta.findViewById(R.id.quatadex_login_forgot_passcode).performClick();
        assertEquals(1, pages.getDisplayedChild());
        // An unknown address gives the failure toast and leaves page 1 showing.
        email.setText("nobody@testers.example");
        beta.findViewById(R.id.quatadex_forgot_passcode_action).performClick();
        await(() -> ShadowToast.showedToast(app.getString(R.string.quatadex_login_beta_get_passcode_failure)));
        assertEquals(1, pages.getDisplayedChild());
        // A known address gives the success toast and returns to page 0.
        email.setText("anna@testers.example");
        beta.findViewById(R.id.quatadex_forgot_passcode_action).performClick();
        await(() -> ShadowToast.showedToast(app.getString(R.string.quatadex_login_beta_get_passcode_success)));
        assertEquals(0, pages.getDisplayedChild());
        // The server's record holds only the accepted address.
        assertEquals(Arrays.asList("anna@testers.example"), server.passcodeResets);
        beta.findViewById(R.id.quatadex_login_forgot_passcode).performClick();
        // Back on the forgot page returns to page 0 and keeps the dialog open.
        beta.onBackPressed();
        assertEquals(0, pages.getDisplayedChild());
        assertSame(beta, shown(BetaPasswordLoginDialog.class));
    }

    /** A tapped cycle or a typed number is stored and kept across starts; text refused; back stores -1. */
    @Test
    public void testCycleChoice() throws Exception {
        foreground();
        // Two cycles are given, so the dialog shows a list to tap.
        TestCycleDialog list = new TestCycleDialog(app, Arrays.asList(new TestCycle(7, "Smoke"), new TestCycle(9, "Full")));
        list.show();
        assertEquals("Version 6.4 (26)", ((TextView) list.findViewById(R.id.quatadex_login_app_version)).getText().toString());
        ((ListView) list.findViewById(R.id.quatadex_testcycles_users_list)).performItemClick(null, 1, 9);
        // Tapping a cycle stores it and closes the dialog, and the cycle with id 9 is still set
        // after a re-run of onCreate.
        assertNull(shown(TestCycleDialog.class));
        ((MyApplication) app).onCreate();
        assertEquals(new TestCycle(9, "Full"), session().getTestCycle());

        // A null list gives the dialog a field for typing a cycle number.
        TestCycleDialog manual = new TestCycleDialog(app, null);
        manual.show();
        // "abc" is refused with a toast and the dialog stays open.
        manual.etxCycleNumber.setText("abc");
        manual.findViewById(R.id.quatadex_test_cycles_select_cycle_btn).performClick();
        assertEquals("please select test cycle", ShadowToast.getTextOfLatestToast());
        assertSame(manual, shown(TestCycleDialog.class));
        // "42" is stored as cycle 42 with an empty name.
        manual.etxCycleNumber.setText("42");
        manual.findViewById(R.id.quatadex_test_cycles_select_cycle_btn).performClick();
        assertEquals(new TestCycle(42, ""), session().getTestCycle());

        TestCycleDialog back = new TestCycleDialog(app, null);
        back.show();
        // Back closes the dialog, and after a restart the session holds TestCycle.getDefault().
        back.dispatchKeyEvent(BACK);
        assertNull(shown(TestCycleDialog.class));
        ((MyApplication) app).onCreate();
        assertEquals(TestCycle.getDefault(), session().getTestCycle());
    }

    /** Disabled build blocks back and outside taps, its button ends the app; alert parts; fonts; rating clamp. */
    @Test
    public void disabledBuildAlertFontsAndRating() throws Exception {
        foreground();
        DisableAppDialog disabled = new DisableAppDialog(app);
        disabled.show();
        // Neither back nor a tap on the dialog's first child closes the disabled-build dialog. It
        // is still the AlertDialog on screen, and the process lives.
        disabled.dispatchKeyEvent(BACK);
        disabled.getChildAt(0).performClick();
        assertSame(disabled, shown(AlertDialog.class));
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Only its positive button ends the app.
        disabled.positiveBtn.performClick();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // An alert with only a body text hides its title and both buttons.
        AlertDialog alert = new AlertDialog(app);
        alert.setBodyText(R.string.quatadex_disabled_build_body);
        alert.show();
        assertEquals(View.GONE, alert.title.getVisibility());
        assertEquals(View.VISIBLE, alert.body.getVisibility());
        assertEquals(View.GONE, alert.positiveBtn.getVisibility());
        assertEquals(View.GONE, alert.negativeBtn.getVisibility());
        // Unlike the disabled-build dialog, a plain alert is removed by a tap on its first child.
        alert.getChildAt(0).performClick();
        assertNull(alert.getParent());

        // Each font class keeps one typeface that the matching button and text view use, and the
        // two typefaces differ.
        assertNotNull(FontAwesome.getInstance(app).font);
        assertSame(FontAwesome.getInstance(app).font, new AwesomeFontButton(app).getTypeface());
        assertSame(FontAwesome.getInstance(app).font, new AwesomeFontTextView(app).getTypeface());
        assertSame(FontMontserrat.getInstance(app).font, new MontserratButton(app).getTypeface());
        assertSame(FontMontserrat.getInstance(app).font, new MontserratTextView(app).getTypeface());
        assertNotSame(FontAwesome.getInstance(app).font, FontMontserrat.getInstance(app).font);
        QuataDexRatingBar rating = new QuataDexRatingBar(app);
        // A negative rating is stored as 0, while 3 is kept as given.
        rating.setRating(-1);
        assertEquals(0f, rating.getRating(), 0f);
        rating.setRating(3);
        assertEquals(3f, rating.getRating(), 0f);
    }
}
