/*
 * Drives WeChat login, pay and share from the game's UnityHelper calls through the opensdk, with
 * the test taking WeChat's part. start optionally installs a WeChat package signed the way the SDK
 * checks, then opens the game host. sent captures the next request the app launches toward WeChat,
 * reply sends a response back through the SDK channel to the app's entry activity, and last reads
 * what the game was told at Game.<func> since that reply. Each request must be taken with sent
 * before its reply.
 */
package com.caltedex.wechat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;

import com.caltedex.gamelobby.AppNativeBaseActivity;
import com.caltedex.gamelobby.wxapi.WXEntryActivity;
import com.caltedex.gamelobby.wxapi.WXPayEntryActivity;
import com.caltedex.utility.UnityHelper;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** Login, pay and share: the game's calls through the real opensdk; the test plays WeChat. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The game host as the app opens it; WeChat installed with its own signature when asked. */
	private void start(boolean weChat) throws Exception {
		if (weChat) {
			PackageInfo wx = new PackageInfo();
			wx.packageName = "com.tencent.mm";
			wx.applicationInfo = new ApplicationInfo();
			wx.applicationInfo.packageName = wx.packageName;
			wx.applicationInfo.metaData = new Bundle();
			// The SDK looks up the pay entry class name in WeChat's meta-data.
			wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
					"com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
			// The signature the SDK expects is read from its own private field, so the installed
			// package passes the SDK's signature check.
			Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
					.getDeclaredField("WX_APP_SIGNATURE");
			sig.setAccessible(true);
			wx.signatures = new Signature[] {new Signature((String) sig.get(null))};
			shadowOf(app.getPackageManager()).installPackage(wx);
		}
		Robolectric.buildActivity(AppNativeBaseActivity.class).setup();
		// Drains the host's start-up activities, so sent() only sees requests the test makes
		// afterwards.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	/** The next request the app sent to WeChat (images load on a pool thread first). */
	private Bundle sent() throws Exception {
		// Up to 200 rounds of 25 ms, about 5 s, idling the main looper each time because image
		// loading finishes on a pool thread first.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent it = shadowOf(app).getNextStartedActivity();
			if (it != null) {
				// Anything launched at this point must be aimed at the WeChat package.
				assertEquals("com.tencent.mm", it.getComponent().getPackageName());
				return it.getExtras();
			}
			Thread.sleep(25);
		}
		throw new AssertionError("nothing sent to WeChat");
	}

	/** WeChat's part: its reply through the SDK's channel to the app's entry activity. */
	private void reply(BaseResp resp, Class<? extends Activity> entry) {
		MMessageActV2.Args a = new MMessageActV2.Args();
		a.targetPkgName = app.getPackageName();
		a.targetClassName = entry.getName();
		// The channel delivers this as a response to the given entry activity; the token key goes
		// with it in the bundle.
		a.content = "weixin://sendresp";
		a.bundle = new Bundle();
		a.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		resp.toBundle(a.bundle);
		// Clearing the log makes last() see only what this reply caused.
		ShadowLog.clear();
		assertTrue(MMessageActV2.send(app, a));
		// The intent the channel started is used to build the entry activity, which passes the
		// response to the app; idling runs any posted callback.
		Robolectric.buildActivity(entry, shadowOf(app).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the game received at Game.func since the last reply: once, or null. */
	private static JSONObject last(String func) throws Exception {
		JSONObject r = null;
		String p = "UnitySendMessage Game." + func + "(";
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("UnityPlayer")) {
			if (i.msg.startsWith(p)) {
				// A second message to the same function fails the test.
				assertNull("told twice", r);
				// The text between the opening parenthesis and the final character is the JSON the
				// game received.
				r = new JSONObject(i.msg.substring(p.length(), i.msg.length() - 1));
			}
		}
		return r;
	}

	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A black image of the given size, PNG-encoded in memory.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private static Bitmap thumb(SendMessageToWX.Req req) {
		// Decodes the thumbnail bytes the app put in the share request.
		return BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
	}

	@Test
	public void loginCodeAndCancelReachTheGame() throws Exception {
		start(true);
		// the game host registered the app id with WeChat (RealIntergrationType.onCreate)
		boolean registered = false;
		for (Intent b : shadowOf(app).getBroadcastIntents()) {
			// Registration shows up as a broadcast whose action ends in
			// ACTION_HANDLE_APP_REGISTER.
			registered |= String.valueOf(b.getAction()).endsWith("ACTION_HANDLE_APP_REGISTER");
		}
		assertTrue(registered);
		UnityHelper.login("Game", "OnLogin", "{}");
		SendAuth.Req req = new SendAuth.Req(sent());
		assertEquals("snsapi_userinfo", req.scope);
		SendAuth.Resp ok = new SendAuth.Resp();
		ok.code = "code-123";
		// The reply echoes the request's state, as WeChat does.
		ok.state = req.state;
		reply(ok, WXEntryActivity.class);
		JSONObject r = last("OnLogin");
		// The game gets the login type, errCode 0 and the code from the reply.
		assertEquals(200, r.getInt("loginType"));
		assertEquals(0, r.getInt("errCode"));
		assertEquals("code-123", r.getString("code"));

		UnityHelper.login("Game", "OnLogin", "{}");
		sent();
		SendAuth.Resp no = new SendAuth.Resp();
		no.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		reply(no, WXEntryActivity.class);
		r = last("OnLogin");
		assertEquals(-2, r.getInt("errCode"));
		assertEquals("取消了微信登录", r.getString("detail"));
		// A cancelled login reaches the game with errCode -2, a detail message and an empty code.
		assertEquals("", r.getString("code"));
	}

	@Test
	public void withoutWeChatNothingIsSent() throws Exception {
		start(false);
		ShadowLog.clear();
		UnityHelper.login("Game", "OnLogin", "{}");
		JSONObject r = last("OnLogin");
		// Without WeChat, login is answered at once with ERR_UNSUPPORT, and no request is made.
		assertEquals(BaseResp.ErrCode.ERR_UNSUPPORT, r.getInt("errCode"));
		assertEquals("您还未安装微信客户端", r.getString("detail"));
		UnityHelper.SharePhoto("Game", "OnShare", 2, png(20, 20), "d");
		UnityHelper.ShareWebpage("Game", "OnShare", 1, "http://game.example/p", "T", "D");
		shadowOf(Looper.getMainLooper()).idle();
		// Neither share started anything aimed at WeChat.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void weixinPayReplyAndBrokenOrder() throws Exception {
		start(true);
		// Order fields the app copies into the PayReq.
		JSONObject order = new JSONObject("{appid:'wxid',partnerid:'1900',prepayid:'wx42',"
				+ "noncestr:'n0',timestamp:'1700000000',sign:'S1'}");
		UnityHelper.pay("weixin", order.toString(), "Game", "OnPay");
		PayReq req = new PayReq();
		req.fromBundle(sent());
		assertEquals("wx42", req.prepayId);
		assertEquals("1900", req.partnerId);
		// packageValue is always the fixed "Sign=WXPay", not taken from the order.
		assertEquals("Sign=WXPay", req.packageValue);
		PayResp resp = new PayResp();
		resp.prepayId = "wx42";
		resp.errCode = -1;
		reply(resp, WXPayEntryActivity.class);
		JSONObject r = last("OnPay");
		assertEquals(-1, r.getInt("errCode"));
		// A failed pay reply still reaches the game, with payType 1.
		assertEquals(1, r.getInt("payType"));

		// an order without a sign never reaches WeChat; pay(1, ...) is the same path
		order.remove("sign");
		ShadowLog.clear();
		UnityHelper.pay(1, order.toString(), "Game", "OnPay");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		r = last("OnPay");
		// The missing sign is reported as errCode 201 with a message naming sign, and nothing is
		// launched.
		assertEquals(201, r.getInt("errCode"));
		assertTrue(r.getString("message").contains("sign"));
		assertEquals(1, r.getInt("payType"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareToTheChosenSceneWithAThumbnail() throws Exception {
		// 300 x 150 image shared as raw bytes and also served over HTTP.
		byte[] pic = png(300, 150);
		List<String> asked = new CopyOnWriteArrayList<>();
		// Local HTTP server on a free port; it records every request so the test can tell how
		// often the image was fetched.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			asked.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			boolean ok = ex.getRequestURI().getPath().equals("/pic.png");
			// Only /pic.png is served; any other path gets 404 with no body.
			ex.sendResponseHeaders(ok ? 200 : 404, ok ? pic.length : -1);
			if (ok) {
				ex.getResponseBody().write(pic);
			}
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
		// A 100 x 200 PNG on disk for the file-path share.
		File file = File.createTempFile("share", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(png(100, 200));
		}
		try {
			start(true);
			// Scene 1 goes to the timeline and scene 2 to a chat session.
			UnityHelper.SharePhoto("Game", "OnShare", 1, pic, "bytes");
			SendMessageToWX.Req req = new SendMessageToWX.Req(sent());
			assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
			// The expected widths fit a thumbnail 100 high with the aspect kept: 300 x 150 gives
			// 200.
			assertEquals(200, thumb(req).getWidth());
			SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
			reply(ok, WXEntryActivity.class);
			JSONObject r = last("OnShare");
			assertEquals(1, r.getInt("platform"));
			assertEquals(0, r.getInt("errCode"));

			// 高正好 100：缩略图就是原图本身
			UnityHelper.SharePhoto("Game", "OnShare", 2, png(200, 100), "h100");
			assertEquals(200, thumb(new SendMessageToWX.Req(sent())).getWidth());
			reply(ok, WXEntryActivity.class);

			UnityHelper.SharePhoto("Game", "OnShare", 2, file.getPath(), "file");
			req = new SendMessageToWX.Req(sent());
			assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
			// 100 x 200 gives 100 * 100 / 200 = 50.
			assertEquals(50, thumb(req).getWidth());
			reply(ok, WXEntryActivity.class);

			UnityHelper.SharePhoto("Game", "OnShare", 2, url, "url");
			assertEquals(200, thumb(new SendMessageToWX.Req(sent())).getWidth());
			// A URL share fetches the image once, with a GET.
			assertEquals("[GET /pic.png]", asked.toString());
			reply(ok, WXEntryActivity.class);

			// 分享两次，结果只到一次：游戏只收到一次
			UnityHelper.ShareWebpage("Game", "OnShare", 1, "http://game.example/p", "T", "D");
			sent();
			UnityHelper.ShareWebpage("Game", "OnShare", 1, "http://game.example/p", "T", "D");
			req = new SendMessageToWX.Req(sent());
			assertEquals("http://game.example/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
			// A webpage share with no image URL still carries a thumbnail 100 wide.
			assertEquals(100, thumb(req).getWidth());
			reply(ok, WXEntryActivity.class);
			assertEquals(0, last("OnShare").getInt("errCode"));

			UnityHelper.ShareWebpage("Game", "OnShare", 2, "http://game.example/q", url, "T", "D");
			req = new SendMessageToWX.Req(sent());
			assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
			assertEquals("T", req.message.title);
			// The webpage share with an image URL fetched it a second time.
			assertEquals(2, asked.size());
			SendMessageToWX.Resp no = new SendMessageToWX.Resp();
			no.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			reply(no, WXEntryActivity.class);
			r = last("OnShare");
			// The cancelled share reaches the game with the scene it was sent to (2) and errCode
			// -2.
			assertEquals(2, r.getInt("platform"));
			assertEquals(-2, r.getInt("errCode"));
		} finally {
			// Runs even after a failed assertion, so the server and temp file are always released.
			server.stop(0);
			file.delete();
		}
	}
}
