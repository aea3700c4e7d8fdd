/*
 * Prints what a user would see on start-up instead of asserting anything. It looks up the launcher
 * activity from the manifest's launch intent and runs the main looper past the splash delay. After
 * each step it lists the texts and views of every window that appeared since the last print.
 */
package com.caltedex.gamelobby;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quatadex.testerserver.TesterServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

/**
 * The start command (README): Robolectric plays Android. The manifest's Application starts, the
 * launcher activity opens, the splash time passes, and each screen's texts and buttons are printed;
 * then the Cocos shell is started and printed. The tester server stand-in runs on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@BeforeClass
	public static void startServers() throws Exception {
		// Runs once before the test, so the server URL is in the quatadex.server_url system
		// property by the time the app starts.
		System.setProperty("quatadex.server_url", TesterServer.start().getUrl());
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("== Application: " + app.getClass().getName());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Uses whichever class the launch intent names, so the test follows the manifest rather
		// than a fixed activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Robolectric.buildActivity(launcher, launch).setup();
		print("launcher " + launcher.getSimpleName() + " (splash)");
		// Thirty rounds of 100 ms looper time give 3 s of simulated splash time, and the 20 ms
		// real sleeps let background threads post their work in between.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		print("after the splash time");
		Robolectric.buildActivity(org.cocos2dx.cpp.AppActivity.class).setup();
		ShadowLooper.idleMainLooper();
		print("org.cocos2dx.cpp.AppActivity");
	}

	/**
	 * Static, so views printed after the splash are not printed again later.
	 */
	private static final java.util.Set<View> printed = new java.util.HashSet<View>();

	/** The windows that came since the last print. */
	private static void print(String title) {
		System.out.println("== " + title);
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			// Only attached, shown windows that were not printed before; printed.add returns false
			// for a repeat.
			if (window.getParent() != null && window.isShown() && printed.add(window)) {
				System.out.println("-- window " + window.getContext().getClass().getSimpleName());
				dump(window, "   ");
			}
		}
	}

	private static void dump(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (!(view instanceof ViewGroup) || view.getClass().getName().startsWith("org.cocos2dx")) {
			System.out.println(indent + view.getClass().getSimpleName());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children keep the same indent, so the output lists a window's views flat rather
				// than as a tree.
				dump(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
