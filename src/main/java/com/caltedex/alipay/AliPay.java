/*
 * Starts an Alipay payment off the calling thread and reports its outcome as a JSON string. The
 * constructor stores the signed order string and the names of the callback receiver. pay() runs
 * PayTask.payV2 on a new thread, which posts the result map to mHandler. The handler turns that
 * map into errCode, message, detail and payType fields and passes the JSON to
 * IntegrationManager.callBack.unityMessage with callObj and callFunc. The context must be an
 * Activity, because PayTask is built from it by a cast.
 */
package com.caltedex.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.caltedex.intergration.IntegrationManager;
import com.caltedex.utility.AlipayOrder;
import com.caltedex.utility.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AliPay {
	/**
	 * Marks payment-result messages; handleMessage ignores any message with a different what
	 * value.
	 */
	private static final int SDK_PAY_FLAG = 1;
	public static final String TAG = "Tag_AliPay";
	private Context mContext;
	private ProgressDialog mProgress = null;
	private boolean mInitSuccess = false;
	
	public String callObj;
	public String callFunc;
	public String orderInfo;
	private AlipayOrder order;

	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				//msg.obj 为Map
				PayResult p = new PayResult((Map<String, String>)msg.obj);
				
				String result = p.getResult();
				String resultStatus = p.getResultStatus();
				
				// Stays empty when the result is not JSON or lacks alipay_trade_app_pay_response
				// or sub_msg; the exception is only logged, and the callback is still sent.
				String detail = "";
				try {
					JSONObject objRes = new JSONObject(result);
					JSONObject objResData = objRes.getJSONObject("alipay_trade_app_pay_response");
					detail = objResData.getString("sub_msg");
				}
				catch(Exception e)
				{
					LogUtil.e(TAG, e.getMessage());
				}
				
				Map map = new HashMap();
				// The status string is sent as a number, so a status of "9000" becomes 9000 in the
				// JSON.
				map.put("errCode", Integer.parseInt(resultStatus));
				map.put("message", result);
				map.put("detail", detail);
				// payType is always 0 for callbacks from this class.
				map.put("payType", 0);
				
				JSONObject jo = new JSONObject(map);
				LogUtil.d(TAG, jo.toString());
				IntegrationManager.callBack.unityMessage(callObj, callFunc, jo.toString());
			}
		}
	};

	public AliPay(Context context, String orderJson, String cbObj, String cbFunc)
	{
		mContext = context;
		
		callObj = cbObj;
		callFunc = cbFunc;
		orderInfo = orderJson;
		
		parseOrderInfo(orderJson);
	}
	
	private void parseOrderInfo(String orderJson) 
	{
		AlipayOrder order = new AlipayOrder();
		order.orderinfo = orderJson;
	}
	
	public void pay() 
	{
		startPay(orderInfo);
	}
	
	private void startPay(final String orderpay)
	{
		final Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// Casting mContext to Activity throws ClassCastException if the object was built
				// with a non-Activity context.
				PayTask alipay = new PayTask((Activity) mContext);
				
				LogUtil.d(TAG, "请求支付的参数：" + orderpay);
				
				// payV2 blocks until the payment flow returns, so this runs on payThread rather
				// than the caller's thread.
				Map<String, String> result = alipay.payV2(orderpay, true);
				
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// Hands the result map to mHandler, moving control back to the handler's thread.
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	public String getSDKVersion() {
		// Uses the same Activity cast as startPay.
		PayTask payTask = new PayTask((Activity) mContext);
		String version = payTask.getVersion();
		return version;
	}

	void closeProgress() {
		// Does nothing when no dialog is held.
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}

	public void h5Pay(View view) {
	}
}
