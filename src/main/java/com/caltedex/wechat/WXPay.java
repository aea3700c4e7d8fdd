/*
 * Sends a WeChat payment request built from a JSON order string and reports the result to Unity.
 * The constructor stores the string and the Unity target, creates the API and wraps the raw string
 * in a WeChatOrder. pay() parses the JSON, fills both the order and a PayReq, and sends the
 * request. A receiver for the pay-result action is registered only after a send that raised no
 * exception; it forwards the broadcast as JSON and then unregisters. A parse failure reports
 * errCode 201 straight away instead.
 */
package com.caltedex.wechat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.caltedex.intergration.IntegrationManager;
import com.caltedex.utility.AppInfoUtil;
import com.caltedex.utility.LogUtil;
import com.caltedex.utility.UnityHelper;
import com.caltedex.utility.WeChatOrder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微信支付
 *
 */
public class WXPay  {

	private static final String TAG = "WXPay";
	private ProgressDialog mProgress = null;
	private Activity mContext = null;
	/**
	 * callObj and callFunc are static, so every instance and its receiver use the values from the
	 * most recently constructed WXPay.
	 */
	public static  String callObj;
	public static String callFunc;
	private String orderInfo ;

	private IWXAPI api;
	private WeChatOrder order ;

	private PayResultBroadcast payBroadcastReceiver;

	public WXPay(Activity context,String orderinfo,String callobj,String callfunc ) {
		LogUtil.d(TAG, "WXPay Create -> get server pay params:" , orderinfo);
		mContext 		= context;
		callObj = callobj;
		callFunc = callfunc;
		orderInfo = orderinfo;

		api = WXAPIFactory.createWXAPI(mContext, UnityHelper.getWechatAppId());
		//解析orderInfo ->存到order对象里
		parseOrderInfo(orderinfo);
	}

	private  void  parseOrderInfo(String orderinfo)
	{
		try {

			// Only the raw string is stored here. The individual fields are filled later, in
			// startPay.
			order = new WeChatOrder();
			order.orderinfo = orderinfo;
		}catch (Exception e)
		{
			Log.e("WXPay","parseOrderInfo exception: "+orderinfo);
		}
	}
	  private void registerReceiver() {
		  payBroadcastReceiver = new PayResultBroadcast();
		IntentFilter filter = new IntentFilter(
				"com.caltedex.gamelobby.pay.result");
		AppInfoUtil.registerWXResultReceiver(mContext, payBroadcastReceiver, filter);

	}



	

	public void pay()
	{
		startPay(orderInfo);
	}


	public void CheckPaySupported(){
		api.getWXAppSupportAPI();
	}

	private void startPay(String orderInfo) {
		LogUtil.d(TAG, "get server pay params:" ,orderInfo);
        try {
			// A missing key makes getString throw, which jumps to the catch below. Nothing is sent
			// then, and no receiver is registered.
			JSONObject json = new JSONObject(orderInfo);
			PayReq req = new PayReq();

			// The order fields are assigned one by one. If a later key is missing, the earlier
			// fields keep their new values.
			order.appid = json.getString("appid");
			order.partnerid = json.getString("partnerid");
			order.prepayId = json.getString("prepayid");
			order.noncestr = json.getString("noncestr");
			order.timestamp = json.getString("timestamp");
			order.sign = json.getString("sign");

			req.appId = json.getString("appid");
			req.partnerId = json.getString("partnerid");
			req.prepayId = json.getString("prepayid");
			req.nonceStr = json.getString("noncestr");
			req.timeStamp = json.getString("timestamp");
			req.sign = json.getString("sign");
			// packageValue is a fixed string and is not read from the JSON.
			req.packageValue = "Sign=WXPay";
			LogUtil.d(TAG, "正常调起支付 req.appId  "  + req.appId);
			LogUtil.d(TAG, "正常调起支付 req.partnerId  "  + req.partnerId);
			LogUtil.d(TAG, "正常调起支付 req.prepayId  "  + req.prepayId);
			LogUtil.d(TAG, "正常调起支付 req.nonceStr "  + req.nonceStr );
			LogUtil.d(TAG, "正常调起支付 req.timeStamp "  + req.timeStamp);
			LogUtil.d(TAG, "正常调起支付 req.sign "  + req.sign);
			LogUtil.d(TAG, "正常调起支付 req.packageValue "  + req.packageValue);

			LogUtil.d(TAG, "正常调起支付");
			api.sendReq(req);

		} catch (Exception e) {
			 LogUtil.e("PAY_GET", "异常："+e.getMessage());
			 Map<String , Object> map = new HashMap<String, Object>();

			 // payType 1 matches the value sent with broadcast results. errCode 201 marks this
			 // local parse or send failure.
			 map.put("errCode", 201);
			 map.put("message", e.getMessage());
			 map.put("detail", e.toString());
			 map.put("payType", 1);

			 JSONObject jsonObject = new JSONObject(map);

			 LogUtil.i(TAG,jsonObject.toString());
			 IntegrationManager.callBack.unityMessage(callObj,callFunc,jsonObject.toString());
			return;
		}
		// Reached only when sendReq completed without an exception.
		registerReceiver();

	}
	void closeProgress() {
		// Does nothing while mProgress is null.
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}
	
	
	private class PayResultBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(TAG, "微信支付收到广播---------" + action);
			if (TextUtils.equals("com.caltedex.gamelobby.pay.result", action)) {
				closeProgress();
				// A broadcast without a "state" extra is reported with 10086.
				int state = intent.getIntExtra("state", 10086);
				String msg = intent.getStringExtra("msg");
				String errStr = intent.getStringExtra("errStr");
				
				Map<String , Object> map = new HashMap<String, Object>();

				// The broadcast's "state" is reported under "errCode", the same key the
				// local-failure path uses.
				map.put("errCode", state);
				map.put("message", msg);
				map.put("detail", errStr);
				map.put("payType", 1);

				JSONObject jsonObject = new JSONObject(map);

				LogUtil.d(TAG,jsonObject.toString());
				IntegrationManager.callBack.unityMessage(callObj,callFunc,jsonObject.toString());
				
				// Runs after Unity has been called back, so the result is delivered before the
				// receiver is removed through mContext.
				if (payBroadcastReceiver != null) {
					mContext.unregisterReceiver(payBroadcastReceiver);
				}
			}
		}
	}
};
