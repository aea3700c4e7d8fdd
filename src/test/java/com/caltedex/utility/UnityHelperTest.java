/*
 * Exercises UnityHelper's static methods against a game host started by LaunchTest before each
 * test. UnityHelper answers from UnityPlayer.currentActivity; when that is null it falls back to
 * fixed values, as the end of the first test shows. Messages for the game are read back from the
 * UnityPlayer log tag, and MediaStoreProvider answers the scanner's calls while noting how many
 * messages the game had by then.
 */
package com.caltedex.utility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.caltedex.gamelobby.AppNativeBaseActivity;
import com.caltedex.gamelobby.LaunchTest;
import com.caltedex.intergration.IntegrationManager;
import com.caltedex.real.RealIntergrationType;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UnityHelperTest {

	private AppNativeBaseActivity host;

	@Before
	public void startGame() {
		host = LaunchTest.startGame().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the game received, as the Unity stand-in logs it. */
	private static List<String> sentToGame() {
		List<String> sent = new ArrayList<>();
		// Reads the whole log each time, so the list grows as messages accumulate during a test.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			if (item.msg.startsWith("UnitySendMessage")) sent.add(item.msg);
		}
		return sent;
	}

	@Test
	public void deviceAppAndManifestInfo() {
		assertEquals(Build.MANUFACTURER, UnityHelper.getCellPhoneBrand());
		assertEquals(Build.MODEL, UnityHelper.getCellPhoneModel());
		assertEquals(Build.VERSION.RELEASE, UnityHelper.getSystemVersion());
		// 45 out of 50 is reported as 45 * 100 / 50 = 90.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50);
		host.sendBroadcast(battery);
		// Idling delivers the battery broadcast to the app's receiver before getPower reads it.
		idle();
		assertEquals(90, UnityHelper.getPower());
		assertEquals("6.4", UnityHelper.getVersionName());
		assertEquals(26, UnityHelper.getVersionCode());
		assertEquals(26, UnityHelper.getCurrentVersionCode());
		assertEquals("gamelobby", UnityHelper.getChannelName());
		assertEquals(1001, UnityHelper.getChannelId());
		// The CHANNEL_ID meta-data is read as the string "1001", while getChannelId returns it as
		// the int 1001.
		assertEquals("1001", UnityHelper.getAndroidMataData("CHANNEL_ID"));
		assertNull(UnityHelper.getAndroidMataData("NO_SUCH_KEY"));
		assertEquals(26, UnityHelper.getAndroidIntMataData("GAME_ID"));
		assertEquals("GameLobby", UnityHelper.getAppName());
		assertEquals("0", UnityHelper.getStringConfig("showMoreGame"));
		assertNull(UnityHelper.getStringConfig("noSuchConfig"));
		assertFalse(UnityHelper.showMoreGame());
		assertEquals(host.getPackageName(), UnityHelper.getBundleId());
		ConfigurationInfo gl = new ConfigurationInfo();
		// getOpenGL must return the device's reqGlEsVersion unchanged.
		gl.reqGlEsVersion = 0x00030001;
		shadowOf(host.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);
		assertEquals(0x00030001, UnityHelper.getOpenGL());
		assertFalse(UnityHelper.isHarmonyOS());

		// With no current activity these return fallback values: channel "caltedex", id 9001,
		// version code 0, and the fixed package name.
		UnityPlayer.currentActivity = null;
		assertEquals("caltedex", UnityHelper.getChannelName());
		assertEquals(9001, UnityHelper.getChannelId());
		assertEquals(0, UnityHelper.getVersionCode());
		assertEquals("com.caltedex.gamelobby", UnityHelper.getBundleId());
	}

	@Test
	public void networkCarrierAndPhoneState() {
		ConnectivityManager cm = host.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wi-Fi gives 1, an LTE mobile network 4, and no active network 0.
		assertEquals(1, UnityHelper.getNetWork());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		assertEquals(4, UnityHelper.getNetWork());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, UnityHelper.getNetWork());

		TelephonyManager tm = host.getSystemService(TelephonyManager.class);
		// Each operator code is paired with the provider number expected for it; the first and
		// last codes differ but both must give 1.
		String[] operators = {"46002", "46001", "46003", "310260"};
		int[] providers = {1, 2, 3, 1};
		for (int i = 0; i < operators.length; i++) {
			shadowOf(tm).setNetworkOperator(operators[i]);
			assertEquals(providers[i], UnityHelper.getProvidersName());
		}

		// permissions were denied at launch
		assertFalse(UnityHelper.IsRequestREAD_PHONE_STATE());
		assertFalse(UnityHelper.IsRequestREAD_EXTERNAL_STORAGE());
		shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION);
		assertTrue(UnityHelper.IsRequestREAD_PHONE_STATE());
		assertTrue(UnityHelper.IsRequestACCESS_FINE_LOCATION());
		// External storage stays denied because only phone state and fine location were granted.
		assertFalse(UnityHelper.IsRequestREAD_EXTERNAL_STORAGE());
		shadowOf(tm).setDeviceId("860000000000001");
		String unique = UnityHelper.getUniqueId();
		// The unique id text contains the device id and the secure ANDROID_ID, each after its
		// label.
		assertTrue(unique, unique.contains("DeviceId = 860000000000001"));
		assertTrue(unique, unique.contains("androidID = "
				+ Settings.Secure.getString(host.getContentResolver(), Settings.Secure.ANDROID_ID)));
	}

	@Test
	public void settingsOtherAppsAndDebugInfo() {
		UnityHelper.openSet();
		Intent settings = shadowOf(host).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// openSet opens this app's details page in the system settings.
		assertEquals("package:" + host.getPackageName(), settings.getDataString());

		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.othergame";
		shadowOf(host.getPackageManager()).installPackage(other);
		ComponentName launcher = new ComponentName(other.packageName, other.packageName + ".Main");
		// The other package gets a MAIN/LAUNCHER activity so the package manager can resolve a
		// launch intent for it.
		shadowOf(host.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(host.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		assertTrue(UnityHelper.isAppInstalled(other.packageName));
		assertTrue(UnityHelper.openApp(other.packageName));
		// openApp started that package's launcher activity.
		assertEquals(launcher, shadowOf(host).getNextStartedActivity().getComponent());
		assertFalse(UnityHelper.isAppInstalled("com.example.missing"));
		// For an unknown package both checks return false and no activity is started.
		assertFalse(UnityHelper.openApp("com.example.missing"));
		// No WeChat package is installed in this test.
		assertFalse(UnityHelper.hasInstallWXApp());

		UnityHelper.showDebugInfo("sdk", "channel 1001 ready");
		// The dialog is shown through the main thread, so the looper has to run first; its message
		// is the second argument.
		idle();
		assertEquals("channel 1001 ready", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void integrationCallsAndPermissionAnswers() {
		// The login type comes from the current integration; 200 is also what the WeChat login
		// reports.
		assertEquals(200, UnityHelper.getLoginType());
		assertEquals(IntegrationManager.getIntegrationType().getWechatAppId(host), UnityHelper.getWechatAppId());
		assertNull(UnityHelper.thirdCommonMethod("moreGame"));
		assertFalse(UnityHelper.isThirdSDKQuit());
		assertFalse(UnityHelper.shouldMuteThisChannel());

		// the game's own permission request answers to its callback
		RealIntergrationType real = (RealIntergrationType) IntegrationManager.getIntegrationType();
		real.requestPersion(host, "PermissionObj", "OnPermission", 7, Manifest.permission.READ_EXTERNAL_STORAGE);
		assertTrue(sentToGame().isEmpty());
		// answerPermissions delivers the result and returns its request code, here 7; the denial
		// then reaches the game's callback as false.
		assertEquals(7, LaunchTest.answerPermissions(host, PackageManager.PERMISSION_DENIED));
		assertEquals("[UnitySendMessage PermissionObj.OnPermission(false)]", sentToGame().toString());

		// the lobby's request (code 100) clears the first-launch flag once answered
		UnityHelper.requestPermissions();
		assertTrue(host.IsFirstLaunch());
		// The lobby's own request uses code 100.
		assertEquals(100, LaunchTest.answerPermissions(host, PackageManager.PERMISSION_GRANTED));
		assertFalse(host.IsFirstLaunch());
		// Answering the lobby's request sends nothing to the game; the one message is still the
		// earlier OnPermission.
		assertEquals(1, sentToGame().size());
	}

	/** The device's media store: answers scan_file and notes how many messages the game had by then. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static so the test can read what the provider instance recorded; calls can come from the
		 * scanner's thread, so adds are synchronized.
		 */
		static final List<String> scans = new ArrayList<>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			synchronized (scans) {
				// Each entry is the method, the path and how many messages the game had at that
				// moment.
				scans.add(method + " " + arg + " " + sentToGame().size());
			}
			Bundle result = new Bundle();
			// Answers with a content URI numbered by how many scans have been seen so far.
			result.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + scans.size()));
			return result;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void mediaScanTellsGameAfterWholeBatch() throws Exception {
		// Registers the provider under the "media" authority, so the scanner's calls land in it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// Canonical path, because the provider records the path as a string and it is compared as
		// text below.
		String dir = host.getExternalFilesDir(null).getCanonicalPath();
		new MediaScanner(host).scanFile(new String[] {dir + "/a.png", dir + "/b.png"},
				new String[] {"image/png", "image/png"}, "Gallery", "OnScanned");
		// Waits up to about 5 s for the first message to the game.
		for (int i = 0; i < 100 && sentToGame().isEmpty(); i++) {
			Thread.sleep(50);
		}
		// The extra 200 ms gives any second message time to appear, so the single-callback check
		// below is meaningful.
		Thread.sleep(200);
		// Both scans saw 0 messages, so the game is told only after the whole batch.
		assertEquals("[scan_file " + dir + "/a.png 0, scan_file " + dir + "/b.png 0]", MediaStoreProvider.scans.toString());
		assertEquals("[UnitySendMessage Gallery.OnScanned()]", sentToGame().toString());
	}
}
