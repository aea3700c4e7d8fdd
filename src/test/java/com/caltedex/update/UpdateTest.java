/*
 * Runs the self-update flow end to end against a local UpdateServer that serves version.txt and
 * game.apk from a temporary directory. setUp points the version check at that server and builds a
 * 20 KiB APK body. Each test writes the version file (and, at the point it wants the download to
 * succeed, the APK), starts VersionService the way the game host does, and then follows the
 * dialogs and notifications it raises through to the installer intent. The service's checking
 * thread outlives the controller, so stopService must run between rounds and in tearDown. The last
 * test drives the DownloadManager path of UnityHelper.updateApp by completing the recorded request
 * itself.
 */
package com.caltedex.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.caltedex.gamelobby.AppNativeBaseActivity;
import com.caltedex.gamelobby.R;
import com.caltedex.server.UpdateServer;
import com.caltedex.utility.UnityHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * MIME type every installer intent in these tests must carry.
	 */
	private static final String APK = "application/vnd.android.package-archive";
	private UpdateServer server;
	private Application app;
	private ServiceController<VersionService> service;
	private byte[] apk;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// VersionService and FileProvider keep the external storage they first saw; every test uses that one
		ShadowEnvironment.setExternalStorageDirectory(new File(VersionService.PATH_SDCARD).toPath());
		// Each test gets a fresh, empty root, so the APK is missing until putApk writes it and the
		// first download attempt answers 404.
		server = new UpdateServer(Files.createTempDirectory("update").toFile());
		// Set before any service starts, so the version check goes to this server's /version path
		// rather than anywhere else.
		System.setProperty("caltedex.version_url", server.url() + "/version");
		// 20 * 1024 = 20480 bytes, each (byte)(i * 31), so byte 9 is 279 wrapped to 23; a
		// truncated or shifted download fails the byte-for-byte check in assertInstalls.
		apk = new byte[20 * 1024];
		for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31);
	}

	@After
	public void tearDown() throws Exception {
		// The service goes down before the server, so its thread never polls a server that has
		// already stopped.
		stopService();
		server.stop();
	}

	private void stopService() throws Exception {
		// Destroying the controller does not wait for the checking thread, so that thread is
		// looked for by its stack frames below.
		if (service != null) service.destroy();
		service = null;
		// 结束服务的检查线程（isrun 已为 false）
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				// A thread is matched by any frame whose class name contains UpDateThread; break
				// stops the frame scan, so each thread is interrupted and joined once.
				if (e.getClassName().contains("UpDateThread")) {
					t.interrupt();
					// Interrupt cuts short a sleep in that thread, and the join is capped at 5 s
					// so a stuck thread cannot hang teardown.
					t.join(5000);
					break;
				}
			}
		}
	}

	private void versionFile(String text) throws Exception {
		// The service reads this text as version.txt; callers pass key=value lines.
		Files.write(new File(server.getRoot(), "version.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private void putApk() throws Exception {
		// Makes game.apk downloadable; until then the server answers 404 for it.
		Files.write(new File(server.getRoot(), "game.apk").toPath(), apk);
	}

	/** The game host starts VersionService; run it as Android would. */
	private void startFromGameHost() {
		// Creating the host is what asks for VersionService; Robolectric only records the start,
		// it does not run the service.
		Robolectric.buildActivity(AppNativeBaseActivity.class).create();
		Intent started = null;
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			// If several matching intents were recorded, the last one wins.
			if (i.getComponent().getClassName().equals(VersionService.class.getName())) started = i;
		}
		assertNotNull("game host starts VersionService", started);
		// Runs the service with start id 1, as Android would after the host's startService.
		service = Robolectric.buildService(VersionService.class, started).create().startCommand(0, 1);
		service.get().sleep_time = 50;
	}

	private Intent waitActivity(Class<?> cls) throws Exception {
		// Up to 300 rounds of 50 ms, about 15 s. Intents for other classes are taken off the queue
		// and dropped with no sleep, so a backlog drains at once and only an empty queue waits.
		for (int n = 0; n < 300; n++) {
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
			if (i == null) Thread.sleep(50);
		}
		throw new AssertionError("not started: " + cls);
	}

	private Intent waitStopped() throws Exception {
		for (int n = 0; n < 300; n++) {
			// Returns whichever service stopped first; callers check the component.
			Intent i = shadowOf(app).getNextStoppedService();
			if (i != null) return i;
			Thread.sleep(50);
		}
		throw new AssertionError("service not stopped");
	}

	private AlertDialog dialogOf(Class<? extends BaseActivity> cls, Intent intent) {
		// setup runs create through resume, so a dialog the activity shows in those steps is the
		// latest one afterwards.
		Robolectric.buildActivity(cls, intent).setup();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Button handlers can post work to the main thread; idling runs it before the caller's
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog waitDialog(int stringId) throws Exception {
		String text = app.getString(stringId);
		// Polls for about 15 s because the dialog appears only after work started by an earlier
		// click; each round idles the main looper so a posted show runs, and only a dialog whose
		// message equals the resource text counts.
		for (int n = 0; n < 300; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && message(d).equals(text)) return d;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + text);
	}

	private void assertInstalls(File file) throws Exception {
		// Consumes the next started activity, so this must follow directly on the click that
		// launches the installer.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK, install.getType());
		// whichever installer the device has, reading the file through the app's FileProvider
		assertNull(install.getComponent());
		assertEquals("com.caltedex.gamelobby.fileprovider", install.getData().getAuthority());
		// The content URI ends in the downloaded file's own name, tying the intent to that file.
		assertTrue(install.getData().getPath().endsWith("/" + file.getName()));
		// The file on disk must hold the whole APK exactly as served.
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void normalUpdate_sameVersionStops_prompt404RetryProgressCancelInstall() throws Exception {
		// 同一版本：服务自行停止
		versionFile("versionCode=26\nversionName=6.4\nurl=" + server.url() + "/game.apk\ninfo=无\n");
		startFromGameHost();
		assertEquals(VersionService.class.getName(), waitStopped().getComponent().getClassName());
		// No prompt activity was started for an equal version.
		assertNull(shadowOf(app).getNextStartedActivity());
		// The old service and its thread must be gone before the next round starts a new one.
		stopService();

		// 高一版本（没有 size 项）：普通提示；APK 还不在服务器上
		versionFile("versionCode=27\nversionName=6.5\ninfo=修复问题#新玩法\nurl=" + server.url() + "/game.apk\n");
		startFromGameHost();
		Intent prompt = waitActivity(UpdateDialogActivity.class);
		assertEquals(1, prompt.getIntExtra("dialog_type", -1));
		AlertDialog d = dialogOf(UpdateDialogActivity.class, prompt);
		// The '#' in the info line is expected to be shown as a line break.
		assertTrue(message(d), message(d).contains("修复问题\n新玩法"));
		// Accepting starts the download while game.apk is still absent, so it fails with 404.
		click(d, DialogInterface.BUTTON_POSITIVE);

		// 404：提示重新下载，重试成功
		Intent fail = waitActivity(UpdateDialogActivity.class);
		assertEquals(3, fail.getIntExtra("dialog_type", -1));
		d = dialogOf(UpdateDialogActivity.class, fail);
		assertEquals(app.getString(R.string.dialog_download_version_fail), message(d));
		// The APK is written before the retry click, so the second attempt succeeds.
		putApk();
		click(d, DialogInterface.BUTTON_POSITIVE);
		Intent finish = waitActivity(UpdateDialogActivity.class);
		// The finish prompt's intent is kept and opened only after the notification checks.
		assertEquals(4, finish.getIntExtra("dialog_type", -1));

		// 下载进度通知；点击它先询问是否取消
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// Notification id 11 carries the download progress out of 100, and it must already be past
		// 0.
		Notification progress = shadowOf(nm).getNotification(11);
		assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		assertTrue(progress.extras.getInt(Notification.EXTRA_PROGRESS) > 0);
		// The notification's tap target is the saved intent of its PendingIntent; opening it asks
		// whether to cancel.
		Intent ask = shadowOf(progress.contentIntent).getSavedIntent();
		d = dialogOf(UpdateDialogActivity.class, ask);
		assertEquals(app.getString(R.string.dialog_cancel_update), message(d));
		click(d, DialogInterface.BUTTON_NEGATIVE); // 继续下载
		// Keeping the download leaves the service running.
		assertNull(shadowOf(app).getNextStoppedService());
		d = dialogOf(UpdateDialogActivity.class, ask);
		click(d, DialogInterface.BUTTON_POSITIVE); // 取消下载
		// Confirming the cancel stops VersionService and removes the progress notification.
		assertEquals(VersionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(nm).getNotification(11));

		// 安装提示：启动安装程序，带下载的文件
		d = dialogOf(UpdateDialogActivity.class, finish);
		assertEquals(app.getString(R.string.dialog_download_finish), message(d));
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertInstalls(VersionService.newVersionFile);
	}

	@Test
	public void forcedUpdate_failedDownloadSaysSo_thenProgressAndInstall() throws Exception {
		// 高 100 以上：强制更新（版本文件没有 info、size 项）
		versionFile("versionCode=126\nversionName=7.0\nurl=" + server.url() + "/game.apk\n");
		startFromGameHost();
		Intent prompt = waitActivity(DownloadDialogActivity.class);
		assertEquals(5, prompt.getIntExtra("dialog_type", -1));
		assertEquals(server.url() + "/game.apk", prompt.getStringExtra("newDownloadURL"));
		// The service also records the new version code where UnityHelper reads it.
		assertEquals(126, UnityHelper.getNewVersionCode());

		AlertDialog d = dialogOf(DownloadDialogActivity.class, prompt);
		assertTrue(message(d).startsWith("检测到新版本"));
		click(d, DialogInterface.BUTTON_POSITIVE);
		// With no APK on the server the download fails and this dialog is shown; waitDialog is
		// needed because it comes after the click.
		d = waitDialog(R.string.dialog_download_exception);
		click(d, DialogInterface.BUTTON_POSITIVE);
		// Acknowledging the failure stops VersionService.
		assertEquals(VersionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		putApk();
		// The same prompt intent is reopened for a second attempt, now that the APK exists.
		d = dialogOf(DownloadDialogActivity.class, prompt);
		click(d, DialogInterface.BUTTON_POSITIVE);
		d = waitDialog(R.string.dialog_download_finish);
		// The static progressDialog must have moved past 0 during the download.
		assertTrue(DownloadDialogActivity.progressDialog.getProgress() > 0);
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertInstalls(DownloadDialogActivity.newVersionFile);
	}

	/** Plays the system DownloadManager: fetches the request's URL into its destination, then broadcasts. */
	private void completeDownload(ShadowDownloadManager sdm) throws Exception {
		// Request ids count from 0, so the newest request is count - 1: after two updateApp calls
		// it is id 1.
		long id = sdm.getRequestCount() - 1; // ids count from 0
		ShadowDownloadManager.ShadowRequest r = shadowOf(sdm.getRequest(id));
		// Fetches the request's URL into its destination, as the system download manager would.
		try (InputStream in = new URL(r.getUri().toString()).openStream()) {
			File dest = new File(r.getDestination().getPath());
			dest.getParentFile().mkdirs();
			Files.write(dest.toPath(), in.readAllBytes());
			r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		} catch (java.io.FileNotFoundException e) {
			r.setStatus(DownloadManager.STATUS_FAILED);
		}
		// The completion broadcast is limited to this package and names the request id, so the
		// app's receiver can look that request up.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.setPackage(app.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Delivers the broadcast so the app's receiver runs before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void updateApp_downloadManagerCompletionInstallsThroughFileProvider() throws Exception {
		// UnityHelper needs a live host activity; its own start-up activities are cleared so the
		// null check after a failed download means something.
		Robolectric.buildActivity(AppNativeBaseActivity.class).create();
		shadowOf(app).clearNextStartedActivities();
		ShadowDownloadManager sdm = shadowOf(app.getSystemService(DownloadManager.class));
		// These values come back as extras on the installer intent (account, gameid, partm3).
		UnityHelper.SetQsGameParments("acc", "game7", "p1", "p2", "p3");

		// 下载失败：不安装
		UnityHelper.updateApp(server.url() + "/game.apk", "6");
		completeDownload(sdm);
		assertNull(shadowOf(app).getNextStartedActivity());

		putApk();
		UnityHelper.updateApp(server.url() + "/game.apk", "7");
		// The version string ends up in the file name: "7" gives gamelobby_7.apk.
		assertTrue(shadowOf(sdm.getRequest(sdm.getRequestCount() - 1)).getDestination().getPath().endsWith("/gamelobby_7.apk"));
		completeDownload(sdm);
		// DownloadHelper reads the status completeDownload set on the newest request.
		assertEquals(DownloadHelper.EMDownloadResult.Success, DownloadHelper.queryDownload(sdm.getRequestCount() - 1, app).Result);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertNotNull("installer started", install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK, install.getType());
		assertEquals("content", install.getData().getScheme());
		assertEquals("com.caltedex.gamelobby.fileprovider", install.getData().getAuthority());
		assertTrue(install.getData().getPath().endsWith("/gamelobby_7.apk"));
		// The installer may read the content URI only because the intent grants read permission.
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("acc", install.getStringExtra("account"));
		assertEquals("game7", install.getStringExtra("gameid"));
		assertEquals("p3", install.getStringExtra("partm3"));

		// 游戏自己的安装调用：installApk(name, fileAddress)
		UnityHelper.installApk("GameLobby", shadowOf(sdm.getRequest(sdm.getRequestCount() - 1)).getDestination().getPath());
		// Installing the same path by hand yields the same FileProvider URI as the
		// download-complete path.
		assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
	}
}
