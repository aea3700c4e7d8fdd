/*
 * Checks the crash path in the game host. An uncaught exception on a thread named UnityMain is
 * written as a JSON log in the app's external files folder and still passed to the previous
 * default handler. BackService, started with isCrash and isNeedUpload, then sends every log in
 * that folder to a BuryServer, and only the logs the server accepts are deleted.
 */
package com.caltedex.gamelobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.caltedex.server.BuryServer;
import com.caltedex.utility.StatisticsTest;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

	private BuryServer server;
	private Thread.UncaughtExceptionHandler before;

	@Before
	public void setUp() throws Exception {
		// The host puts in its own default handler, so setUp saves the earlier one and tearDown
		// restores it, keeping the change from outlasting this test.
		before = Thread.getDefaultUncaughtExceptionHandler();
		server = new BuryServer();
		System.setProperty("caltedex.collect_url", server.url(BuryServer.COLLECT_PATH));
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(before);
		server.stop();
	}

	@Test
	public void crashInGameHostIsSavedUploadedAndAcceptedOnesDeleted() throws Exception {
		Throwable[] handedOn = new Throwable[1];
		// Installed before the host opens, so the host's handler finds this one as the previous
		// handler and hands the exception to it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		Activity host = StatisticsTest.openGameHost();
		File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + host.getPackageName() + "/files/");
		dir.mkdirs();
		// A non-JSON file placed beforehand, to show that the upload sends it too and that a
		// refused file is kept.
		File refused = new File(dir, "broken.log");
		FileWriter w = new FileWriter(refused);
		w.write("not a json log");
		w.close();

		Thread game = new Thread(() -> {
			throw new IllegalStateException("boom in game");
		}, "UnityMain");
		game.start();
		game.join();
		// 交给原来的处理器
		assertEquals("boom in game", handedOn[0].getMessage());

		File[] crash = dir.listFiles((d, name) -> !name.equals("broken.log"));
		assertEquals(1, crash.length);
		JSONObject log = new JSONObject(new String(Files.readAllBytes(crash[0].toPath()), "UTF-8"));
		assertEquals("6.4", log.getString("versionName"));
		assertTrue(log.has("model"));
		assertTrue(log.getString("log").contains("boom in game"));

		Intent start;
		// Skips the other services the host started until the BackService intent shows up.
		do {
			start = shadowOf(host.getApplication()).getNextStartedService();
		} while (!start.getComponent().getClassName().equals(BackService.class.getName()));
		assertTrue(start.getBooleanExtra("isCrash", false));
		assertTrue(start.getBooleanExtra("isNeedUpload", false));
		Robolectric.buildService(BackService.class, start).create().startCommand(0, 1);

		// Waits up to 200 × 50 ms = 10 s for both forms to arrive and for the crash log to be
		// deleted.
		for (int i = 0; i < 200 && (server.received.size() < 2 || crash[0].exists()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(2, server.received.size());
		for (Map<String, String> form : server.received) {
			assertEquals(BuryServer.COLLECT_PATH, form.get("path"));
			boolean isCrash = form.get("jsContent").contains("boom in game");
			// 签名正确；日志被接受，非 JSON 的被拒绝
			assertEquals(isCrash ? "0" : "2", form.get("status"));
		}
		assertFalse(crash[0].exists());
		assertTrue(refused.exists());
	}
}
