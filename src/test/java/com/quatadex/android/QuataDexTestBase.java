/*
 * Gives each test class one running TesterServer and gives each Robolectric test a fresh
 * application and the helpers the tests poll with. startServer publishes the server URL in the
 * "quatadex.server_url" system property before any test runs. setUp then clears the static
 * mInstance fields of Notifier and ReportDialogWrapper. await pumps the main looper until a
 * condition holds, and shown and awaitShown read the views attached to the shadow window manager.
 * foreground brings up an activity, and notifications exposes the posted notifications by id.
 */
package com.quatadex.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.quatadex.android.dialog.ReportDialogWrapper;
import com.quatadex.android.notification.Notifier;
import com.quatadex.testerserver.TesterServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Tester server stand-in for the whole class; the app's start (MyApplication) reaches it. */
public abstract class QuataDexTestBase {
    /**
     * Static and started once per class, so server flags or records that one test changes are
     * still there in the next test of the same class.
     */
    protected static TesterServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TesterServer.start();
        // Tests that point this property elsewhere must restore it from server.getUrl()
        // afterwards.
        System.setProperty("quatadex.server_url", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // singletons of an earlier test's process
        for (Class<?> c : new Class<?>[] {Notifier.class, ReportDialogWrapper.class}) {
            // getDeclaredField throws NoSuchFieldException if a class has no field of exactly this
            // name, so setUp fails before the test runs.
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            // Setting with a null receiver works only because the field is static.
            f.set(null, null);
        }
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 400 rounds, each sleeping 5 ms of real time and advancing the main looper
        // by 10 ms. That is about 2 s of wall time and 4 s of looper time before giving up, and it
        // stops as soon as the condition holds.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        // The condition is checked once more, so a state reached in the last round still passes;
        // otherwise the test fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The last attached window view of this type, or null. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T shown(Class<T> type) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // Scanning from the end returns the most recently added matching view, and a view counts
        // only while it has a parent.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (type.isInstance(views.get(i)) && views.get(i).getParent() != null) {
                return (T) views.get(i);
            }
        }
        return null;
    }

    protected <T extends View> T awaitShown(Class<T> type) throws InterruptedException {
        await(() -> shown(type) != null);
        // The condition is read again here, so the view returned is the one present at this
        // moment.
        return shown(type);
    }

    protected ActivityController<Activity> foreground() {
        // setup() drives the activity through create, start and resume, which puts the app in the
        // foreground for the code that reacts to that.
        return Robolectric.buildActivity(Activity.class).setup();
    }

    protected ShadowNotificationManager notifications() {
        return Shadow.extract(app.getSystemService(NotificationManager.class));
    }
}
