// Stand-in for the Alipay SDK's PayTask (the cashier that pays an order); the real SDK and the
// Alipay app cannot run here. It pays nothing: every order is answered as not paid (resultStatus
// 6001, cancelled by the user) unless a test's own call to answer(...) sets the next answer.
// Each order is logged (tag PayTask) with the name of the thread it ran on.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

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

	/** The payment's end at once (the real SDK blocks until it ends): resultStatus, result and memo. */
	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Log.i("PayTask", "payV2 " + orderInfo + " on " + Thread.currentThread().getName());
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

	/**
	 * This stub always returns a fixed string, whereas the real PayTask.getVersion reports the
	 * Alipay SDK's version.
	 */
	public String getVersion() {
		return "stand-in";
	}
}
