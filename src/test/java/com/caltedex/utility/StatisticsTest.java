/*
 * Checks that the app's statistics reach a local BuryServer as signed form posts, one per event.
 * setUp points the statistics URL property at the server; openGameHost walks MainActivity through
 * to the game host with consent already stored. The test then sends the start, tag and pay-step
 * broadcasts through BuyStatistics and reads back each post's jsContent JSON. awaitPost counts
 * posts, so each step must add exactly one.
 */
package com.caltedex.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.caltedex.gamelobby.AppNativeBaseActivity;
import com.caltedex.gamelobby.MainActivity;
import com.caltedex.gamelobby.SPUtil;
import com.caltedex.gamelobby.StatisticsBroadcastReciver;
import com.caltedex.server.BuryServer;
import com.caltedex.update.VersionUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	private BuryServer server;

	@Before
	public void setUp() throws Exception {
		server = new BuryServer();
		// Set before the host opens, so every post from this test goes to this server.
		System.setProperty("caltedex.statistics_url", server.url(BuryServer.STATISTICS_PATH));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The game host the app's start opens: consent already given for this version, splash over. */
	public static Activity openGameHost() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// Storing the current version code and privacy consent lets MainActivity skip the consent
		// dialog and go on to the game.
		SPUtil.put(app, "sp_version_code", (long) VersionUtils.getVersionCode(app));
		SPUtil.put(app, "sp_privacy", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs 2.5 s of main-looper time so the splash delay passes and MainActivity starts the
		// game host.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		Intent game = shadowOf(main).getNextStartedActivity();
		assertEquals(AppNativeBaseActivity.class.getName(), game.getComponent().getClassName());
		// The host is built from the intent MainActivity sent, so it gets the same extras the app
		// would pass.
		return Robolectric.buildActivity(AppNativeBaseActivity.class, game).setup().get();
	}

	private JSONObject awaitPost(int n) throws Exception {
		// Waits up to 200 rounds of 50 ms, about 10 s, idling the main looper so posted work can
		// send.
		for (int i = 0; i < 200 && server.received.size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Exactly n: an extra post from an earlier step fails here too.
		assertEquals(n, server.received.size());
		Map<String, String> form = server.received.get(n - 1);
		assertEquals(BuryServer.STATISTICS_PATH, form.get("path"));
		// The server records status "0" when it accepts the form's sign.
		assertEquals("sign accepted", "0", form.get("status"));
		// Returns the n-th post (index n - 1) as parsed JSON.
		return new JSONObject(form.get("jsContent"));
	}

	@Test
	public void startTagAndPayStepsArePostedSigned() throws Exception {
		Activity host = openGameHost();

		// Android hands a receiver registered on an Activity that Activity as context (the start
		// statistic casts it); Robolectric hands it the sender's ContextImpl, so this one broadcast
		// goes to the game host's receiver the Android way.
		ShadowApplication.Wrapper reg = null;
		for (ShadowApplication.Wrapper w : shadowOf(host.getApplication()).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction(StatisticsBroadcastReciver.ACTION_START_NAME)) reg = w;
		}
		// Unregistering first keeps Robolectric from delivering the same broadcast a second time
		// with its own context.
		host.unregisterReceiver(reg.broadcastReceiver);
		BuyStatistics.sendStartBroadcast(host);
		List<Intent> sent = shadowOf(host.getApplication()).getBroadcastIntents();
		// The receiver gets the last broadcast sent, with the host as context.
		reg.broadcastReceiver.onReceive(host, sent.get(sent.size() - 1));
		// Registered again so the tag and pay broadcasts below reach it the normal way.
		host.registerReceiver(reg.broadcastReceiver, reg.intentFilter);
		JSONObject start = awaitPost(1);
		assertEquals("Boot", start.getString("Flag"));
		// GameVerID is the app's version name, 6.4.
		assertEquals("6.4", start.getString("GameVerID"));
		// These fields only have to be present; their values depend on the device and the time.
		for (String key : new String[] { "GameID", "ChannelID", "PhoneMac", "ClientIP", "UploadDate" }) {
			assertEquals(key, true, start.has(key));
		}

		BuyStatistics.sendTagBroadcast(host, "u42", "login", "Pixel", "tok", "ok");
		JSONObject tag = awaitPost(2);
		assertEquals("u42", tag.getString("uid"));
		assertEquals("login", tag.getString("flagName"));
		assertEquals("Pixel", tag.getString("deviceModel"));
		assertEquals("tok", tag.getString("deviceToken"));
		assertEquals("ok", tag.getString("flagStatus"));

		WeChatOrder order = new WeChatOrder();
		order.orderinfo = "{\"prepayid\":\"wx123\"}";
		// The request-pay step posts the order info as Order and carries no error code.
		BuyStatistics.sendBroadcast(host, order, null, BuyStatistics.CodeType.CODE_REQUEST_PAY);
		JSONObject request = awaitPost(3);
		assertEquals("10003", request.getString("Flag"));
		assertEquals(order.orderinfo, request.getString("Order"));
		assertFalse(request.has("ErrCode"));

		// 支付结果步骤不带订单时使用进行中的订单
		BuyStatistics.sendBroadcast(host, null, new ResultResponse(-2, "cancel"), BuyStatistics.CodeType.CODE_RESPONSE_PAY);
		// The response step reuses the order from the request step, since none is passed here.
		JSONObject response = awaitPost(4);
		assertEquals("10004", response.getString("Flag"));
		assertEquals(order.orderinfo, response.getString("Order"));
		assertEquals("-2", response.getString("ErrCode"));
		assertEquals("cancel", response.getString("Message"));

		// 其他 action 不上传
		reg.broadcastReceiver.onReceive(host, new Intent("com.caltedex.OTHER_STATISTICS"));
		shadowOf(Looper.getMainLooper()).idle();
		// Waits long enough for a post to arrive if one were going to; the count must stay at 4.
		Thread.sleep(500);
		assertEquals(4, server.received.size());
	}
}
