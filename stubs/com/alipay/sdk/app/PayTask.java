// Stand-in for the Alipay SDK's PayTask (the cashier that pays an order); the real SDK and the
// Alipay app cannot run here. It pays nothing: every order is answered as not paid (resultStatus
// 6001, cancelled by the user) unless a test's own call to answer(...) sets the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	/** The order string of the last payV2 call and the thread it ran on. */
	public static volatile String lastOrderInfo;
	public static volatile Thread lastPayThread;

	private static Map<String, String> nextAnswer;

	public PayTask(Activity activity) {
	}

	/** Sets the answer of the next payV2 call only; later calls answer "not paid" again. */
	public static synchronized void answer(String resultStatus, String result, String memo) {
		nextAnswer = new HashMap<String, String>();
		nextAnswer.put("resultStatus", resultStatus);
		nextAnswer.put("result", result);
		nextAnswer.put("memo", memo);
	}

	/** Blocks the calling thread until the payment ends; gives resultStatus, result and memo. */
	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		lastOrderInfo = orderInfo;
		lastPayThread = Thread.currentThread();
		synchronized (PayTask.class) {
			Map<String, String> answer = nextAnswer;
			nextAnswer = null;
			if (answer != null) {
				return answer;
			}
		}
		Map<String, String> unpaid = new HashMap<String, String>();
		unpaid.put("resultStatus", "6001");
		unpaid.put("result", "");
		unpaid.put("memo", "user cancelled (stand-in: not paid)");
		return unpaid;
	}

	public String getVersion() {
		return "stand-in";
	}
}
