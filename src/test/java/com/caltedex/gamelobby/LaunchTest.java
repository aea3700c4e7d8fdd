/*
 * Covers the first screens of the game: MainActivity's splash and consent dialog, the terms and
 * privacy pages behind its links, the permission request that follows consent, and the
 * AppNativeBaseActivity game host that MainActivity opens. The static helpers build each step on
 * top of the previous one, so startGame goes through launch and answerPermissions to reach a
 * running host.
 */
package com.caltedex.gamelobby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltedex.utility.UnityHelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** Starts the launcher activity and lets the 2.5 s splash pass. */
	static MainActivity launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// idleMainLooper advances the simulated clock, so the splash's delayed step runs without
		// real waiting.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		return main;
	}

	static List<PrivacyDialog> privacyDialogs() {
		List<PrivacyDialog> list = new ArrayList<>();
		// ShadowDialog keeps every dialog shown during the test, so later launches add to this
		// list instead of replacing it.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof PrivacyDialog) list.add((PrivacyDialog) d);
		}
		return list;
	}

	static Intent started(Activity activity, Class<?> expected) {
		// Takes the next queued start, so successive calls see the activity's starts in order.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** First launch: consent, permissions (code 100, answered with a denial), then the game host. */
	public static ActivityController<AppNativeBaseActivity> startGame() {
		MainActivity main = launch();
		// the platform's permission definitions, which Robolectric lacks
		String[] names = {"INTERNET", "READ_PHONE_STATE", "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE", "ACCESS_FINE_LOCATION"};
		// Registers each name as a permission; INTERNET is marked normal and the rest dangerous,
		// and the request checked below lists only the four dangerous ones.
		for (String name : names) {
			PermissionInfo info = new PermissionInfo();
			info.name = "android.permission." + name;
			info.protectionLevel = name == names[0] ? PermissionInfo.PROTECTION_NORMAL : PermissionInfo.PROTECTION_DANGEROUS;
			shadowOf(main.getPackageManager()).addPermissionInfo(info);
		}
		List<PrivacyDialog> dialogs = privacyDialogs();
		// The last dialog is the one this launch showed; btn_enter accepts the consent and leads
		// to the permission request.
		dialogs.get(dialogs.size() - 1).findViewById(R.id.btn_enter).performClick();
		assertEquals("[android.permission.READ_PHONE_STATE, android.permission.READ_EXTERNAL_STORAGE, "
				+ "android.permission.WRITE_EXTERNAL_STORAGE, android.permission.ACCESS_FINE_LOCATION]",
				Arrays.toString(shadowOf(main).getLastRequestedPermission().requestedPermissions));
		// The request uses code 100, and denying every permission still finishes MainActivity and
		// starts the game host.
		assertEquals(100, answerPermissions(main, PackageManager.PERMISSION_DENIED));
		assertTrue(main.isFinishing());
		// The host is built from the intent MainActivity actually sent.
		return Robolectric.buildActivity(AppNativeBaseActivity.class, started(main, AppNativeBaseActivity.class)).setup();
	}

	/** Answers the activity's pending permission request the way the system's dialog does. */
	public static int answerPermissions(Activity activity, int result) {
		// Builds the result the system's permission screen would return: the requested names and
		// one equal result per name, delivered as RESULT_OK for the activity's
		// ACTION_REQUEST_PERMISSIONS start.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, result);
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
		// Returns the request code so the caller can check which request was answered.
		return request.requestCode;
	}

	@Test
	public void consentDialogLinksAndExit() {
		MainActivity main = launch();
		PrivacyDialog dialog = privacyDialogs().get(0);
		assertTrue(dialog.isShowing());
		TextView tips = dialog.findViewById(R.id.tv_privacy_tips);
		Spanned text = (Spanned) tips.getText();
		// The consent text holds exactly two clickable links, each over the text of one key string
		// and coloured colorBlue.
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		int[] keys = {R.string.privacy_tips_key1, R.string.privacy_tips_key2};
		int[] pageTexts = {R.string.terms_content, R.string.privacy_content};
		Class<?>[] pages = {TermsActivity.class, PrivacyPolicyActivity.class};
		assertEquals(2, links.length);
		// Each link opens its page; building that page shows that its first content child's first
		// child holds the full terms or privacy text.
		for (int i = 0; i < 2; i++) {
			int start = text.getSpanStart(links[i]);
			assertEquals(main.getString(keys[i]), text.subSequence(start, text.getSpanEnd(links[i])).toString());
			ForegroundColorSpan colour = text.getSpans(start, start + 1, ForegroundColorSpan.class)[0];
			assertEquals(main.getColor(R.color.colorBlue), colour.getForegroundColor());
			links[i].onClick(tips);
			Intent page = started(main, pages[i]);
			@SuppressWarnings("unchecked")
			Activity shown = Robolectric.buildActivity((Class<Activity>) pages[i], page).setup().get();
			ViewGroup content = shown.findViewById(android.R.id.content);
			TextView pageText = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
			assertEquals(main.getString(pageTexts[i]), pageText.getText().toString());
		}

		// Exit closes the dialog and finishes MainActivity without starting anything, and consent
		// is not remembered: the next launch shows a second dialog.
		dialog.findViewById(R.id.btn_exit).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
		launch();
		assertEquals(2, privacyDialogs().size());
		assertTrue(privacyDialogs().get(1).isShowing());
	}

	@Test
	public void rotationDuringSplashAsksForConsentOnce() {
		// recreate() during the splash stands for a rotation; after the splash time only one
		// consent dialog has been shown.
		Robolectric.buildActivity(MainActivity.class).setup().recreate();
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertEquals(1, privacyDialogs().size());
	}

	@Test
	public void consentRememberedUntilVersionRises() {
		startGame();
		// Once consent has been given, a second launch is not a first launch, shows no dialog and
		// goes straight to the game host.
		MainActivity again = launch();
		assertFalse(again.IsFirstLaunch());
		assertEquals(1, privacyDialogs().size());
		started(again, AppNativeBaseActivity.class);

		// Changing the installed package's versionCode to 27 makes the next launch ask for consent
		// again.
		shadowOf(again.getPackageManager()).getInternalMutablePackageInfo(again.getPackageName()).versionCode = 27;
		launch();
		assertEquals(2, privacyDialogs().size());
	}

	@Test
	public void gameHostSplashClipboardAndEvents() {
		ActivityController<AppNativeBaseActivity> c = startGame();
		AppNativeBaseActivity host = c.get();
		// Right after start, the host is Unity's current activity, has put in a CrashHandler as
		// the default handler, shows the animated launchingAnim splash two levels under the
		// UnityPlayer, and counts as a first launch.
		assertSame(host, UnityPlayer.currentActivity);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		View splash = host.findViewById(R.id.launchingAnim);
		assertTrue(((View) splash.getParent()).getParent() instanceof UnityPlayer);
		assertNotNull(splash.getAnimation());
		assertTrue(host.IsFirstLaunch());

		UnityHelper.hideSplash();
		UnityHelper.copyToClipboard("player-42");
		// Idles the main looper so that work posted by hideSplash and copyToClipboard has run
		// before the splash and clipboard are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(host.findViewById(R.id.launchingAnim));
		ClipboardManager clipboard = host.getSystemService(ClipboardManager.class);
		assertEquals("player-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// a rotation reaches Unity on the same host
		ShadowLog.clear();
		// Switching to landscape keeps the same host instance, and the change is passed on to
		// UnityPlayer.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		assertSame(host, c.get());
		assertTrue(ShadowLog.getLogsForTag("UnityPlayer").get(0).msg.startsWith("configurationChanged"));

		ShadowLog.clear();
		c.windowFocusChanged(false);
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		host.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
		host.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
		// The stop adds no UnityPlayer entry, and the two trim calls together add a single
		// lowMemory.
		c.pause().resume().pause().stop();
		List<String> unity = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) unity.add(item.msg);
		assertEquals(Arrays.asList("windowFocusChanged false", "injectEvent key " + KeyEvent.KEYCODE_A + " action 0",
				"lowMemory", "pause", "resume", "pause"), unity);
		// DefaultIntegrationType sees the resume first, and after these steps the host no longer
		// counts as a first launch.
		assertEquals("onResume", ShadowLog.getLogsForTag("DefaultIntegrationType").get(0).msg);
		assertFalse(host.IsFirstLaunch());
	}
}
