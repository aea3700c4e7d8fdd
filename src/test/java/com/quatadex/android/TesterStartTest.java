/*
 * Drives the application start against the tester server. With nobody signed in the start shows
 * the quick login list, and its avatars load. With a user stored in the active session, a re-run
 * of MyApplication.onCreate posts the login and report notifications instead. When no server
 * answers, it posts nothing. The second test follows those notifications through a login tap, an
 * update notification, and an activity stop and start, which hide and restore both the
 * notifications and the welcome dialog. Both tests share state through MyApplication.mClient and
 * the server.
 */
package com.quatadex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.dialog.QuickLoginDialog;
import com.quatadex.android.dialog.ReportDialog;
import com.quatadex.android.dialog.WelcomeDialog;
import com.quatadex.android.notification.Notifier;
import com.quatadex.android.protocol.model.Update;
import com.quatadex.android.protocol.model.Version;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TesterStartTest extends QuataDexTestBase {
    /**
     * The ids the notifications are fetched by, so they must equal the ids the app posts with.
     */
    static final int LOGIN = 352538, REPORT = 411567, UPDATE = 674151;

    /** The start identifies; quick list (avatars load), or notifications when signed in (password form: LoginTest). */
    @Test
    public void startShowsLoginOrNotifications() throws Exception {
        foreground();
        QuickLoginDialog quick = awaitShown(QuickLoginDialog.class);
        ListView list = quick.findViewById(R.id.quatadex_login_users_list);
        assertEquals(2, list.getAdapter().getCount());
        ImageView avatar = list.getAdapter().getView(0, null, list).findViewById(R.id.quatadex_user_avatar);
        // The placeholder is captured before loading ends, and the await below compares object
        // identity, so any different drawable set on the view counts as loaded.
        Drawable placeholder = avatar.getDrawable();
        await(() -> avatar.getDrawable() != placeholder);

        // a tester signed in before: kept across starts, so the next start posts the notifications
        SessionInfo info = MyApplication.mClient.getActiveSession().getSessionInfo();
        // The change is written through the session storage as well, so that the re-run of
        // onCreate reads the user back as already signed in.
        info.setUser("ben@testers.example");
        MyApplication.mClient.getActiveSession().getStorage().updateSessionInfo(info);
        ((MyApplication) app).onCreate();
        // Waits for the login notification, whose ticker must name the stored user.
        await(() -> notifications().getNotification(LOGIN) != null);
        assertTrue(notifications().getNotification(LOGIN).tickerText.toString().contains("ben@testers.example"));
        assertNotNull(notifications().getNotification(REPORT));
        // The stored user is still the active session's user after the restart.
        assertEquals("ben@testers.example", MyApplication.mClient.getActiveSession().getSessionInfo().getUser());

        // no server reachable: the start stays quiet
        System.setProperty("quatadex.server_url", "http://127.0.0.1:1/");
        // The finally block restores the server URL even when an assertion fails, so later tests
        // do not start against a dead address.
        try {
            // Clears the notifications of the previous start, so a count of zero reflects only
            // this start.
            app.getSystemService(android.app.NotificationManager.class).cancelAll();
            ((MyApplication) app).onCreate();
            // Absence cannot be awaited, so 20 rounds of 10 ms sleep plus an idle main looper give
            // the start's background work time to finish before the count is checked.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(0, notifications().size());
        } finally {
            System.setProperty("quatadex.server_url", server.getUrl());
        }
    }

    /** Login, report and update notifications; taps; gone in background, back in foreground. */
    @Test
    public void notificationsFollowLoginTapsAndBackground() throws Exception {
        // The controller is kept so the activity can later be stopped and started to simulate
        // leaving and returning to the app.
        ActivityController<Activity> activity = foreground();
        QuickLoginDialog quick = awaitShown(QuickLoginDialog.class);
        ((ListView) quick.findViewById(R.id.quatadex_login_users_list)).performItemClick(null, 1, 1);
        // Waits for the list to close once the chosen user's login has finished.
        await(() -> shown(QuickLoginDialog.class) == null);
        Notification login = notifications().getNotification(LOGIN);
        assertTrue(login.tickerText.toString().contains("ben@testers.example"));
        assertNotNull(notifications().getNotification(REPORT));
        // one tap opens one login dialog; leaving it brings the notifications back
        login.contentIntent.send();
        // The tap must open exactly one login dialog, and back then closes it.
        awaitShown(QuickLoginDialog.class).onBackPressed();
        assertNull(shown(QuickLoginDialog.class));
        assertNotNull(notifications().getNotification(LOGIN));

        Notifier.getInstance(app).showUpdateNotification(new Update(new Version("7.0", 27), "dl.quatadex.example/a.apk"));
        // The shadow exposes the Intent wrapped in the notification's PendingIntent without
        // sending it.
        Intent open = shadowOf(notifications().getNotification(UPDATE).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://dl.quatadex.example/a.apk", open.getDataString());

        // The welcome dialog from the login is still on screen here.
        assertNotNull(shown(WelcomeDialog.class));
        activity.stop();
        ShadowLooper.idleMainLooper();
        // Stopping the only activity removes every notification and hides the welcome dialog.
        assertEquals(0, notifications().size());
        assertNull(shown(WelcomeDialog.class));
        activity.start();
        ShadowLooper.idleMainLooper();
        // Starting the activity again restores all three notifications (login, report and update)
        // and the welcome dialog.
        assertEquals(3, notifications().size());
        assertNotNull(shown(WelcomeDialog.class));

        // Tapping the report notification opens the report dialog.
        notifications().getNotification(REPORT).contentIntent.send();
        assertNotNull(awaitShown(ReportDialog.class));
    }
}
