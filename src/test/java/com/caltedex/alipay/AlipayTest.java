/*
 * Drives UnityHelper.pay with an Alipay order on a started AppNativeBaseActivity and reads both
 * sides from the log. The PayTask tag shows what was paid and on which thread. UnitySendMessage
 * lines under the UnityPlayer tag carry the JSON answer sent to the game.
 */
package com.caltedex.alipay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.caltedex.gamelobby.AppNativeBaseActivity;
import com.caltedex.utility.UnityHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The game's Alipay call runs PayTask off the main thread and hands its answer back. */
@RunWith(RobolectricTestRunner.class)
public class AlipayTest {

	/** Waits until the game has received n answers at Game.OnPay; returns them. */
	private static List<JSONObject> answers(int n) throws Exception {
		List<JSONObject> r = new ArrayList<>();
		// Polls for up to 200 × 25 ms = 5 s, idling the main looper each time so that answers
		// posted to it are delivered, and rebuilds the list from the whole log on every pass.
		for (int t = 0; t < 200 && r.size() < n; t++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			r.clear();
			for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("UnityPlayer")) {
				if (i.msg.startsWith("UnitySendMessage Game.OnPay(")) {
					// Skips the 28 characters of "UnitySendMessage Game.OnPay(" and drops the
					// closing ")", leaving only the JSON argument.
					r.add(new JSONObject(i.msg.substring(28, i.msg.length() - 1)));
				}
			}
		}
		assertEquals(n, r.size());
		return r;
	}

	@Test
	public void alipayAnswerReachesTheGame() throws Exception {
		Robolectric.buildActivity(AppNativeBaseActivity.class).setup();
		String result = "{\"alipay_trade_app_pay_response\":{\"code\":\"40004\",\"sub_msg\":\"余额不足\"}}";
		PayTask.answer("4000", result, "failed");
		UnityHelper.pay("alipayv2", "app_id=2021&biz_content=a", "Game", "OnPay");
		JSONObject r = answers(1).get(0);
		String paid = ShadowLog.getLogsForTag("PayTask").get(0).msg;
		// The PayTask log reads "payV2 <order> on <thread>": the order must arrive unchanged, and
		// the thread must not be the main one.
		assertEquals("payV2 app_id=2021&biz_content=a", paid.substring(0, paid.indexOf(" on ")));
		assertFalse(paid.endsWith(" on " + Looper.getMainLooper().getThread().getName()));
		// errCode is the status given to PayTask.answer as a number, message is the raw result,
		// and detail is the sub_msg inside it.
		assertEquals(4000, r.getInt("errCode"));
		assertEquals(0, r.getInt("payType"));
		assertEquals(result, r.getString("message"));
		assertEquals("余额不足", r.getString("detail"));

		// pay(0, ...) is the same path; unanswered, the order stays unpaid and has no sub_msg
		UnityHelper.pay(0, "app_id=2021&biz_content=b", "Game", "OnPay");
		// answers(2) waits for the second answer, since the first stays in the log.
		r = answers(2).get(1);
		assertTrue(ShadowLog.getLogsForTag("PayTask").get(1).msg.startsWith("payV2 app_id=2021&biz_content=b on "));
		assertEquals(6001, r.getInt("errCode"));
		assertEquals(0, r.getInt("payType"));
		assertEquals("", r.getString("detail"));
	}
}
