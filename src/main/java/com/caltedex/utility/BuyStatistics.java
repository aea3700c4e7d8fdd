/*
 * Builds JSON statistics records for payment steps, tag markers and app start, then posts each one
 * as a signed form to a statistics endpoint. Callers send a broadcast through sendBroadcast,
 * sendTagBroadcast or sendStartBroadcast. StatisticsBroadcastReciver then calls the matching send
 * method on a worker thread, which adds the current time and calls postData. currentOrder is
 * shared static state: the last non-null order passed to sendBroadcast is reused when a later step
 * passes null. machineCode has to be assigned before a start record is sent, otherwise PhoneMac
 * carries no value.
 */
package com.caltedex.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.caltedex.gamelobby.StatisticsBroadcastReciver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 
* ClassName: BuyStatistics 
* @Description: 支付统计 
 */
public class BuyStatistics {

	/**
	 * Reported as PhoneMac in start records; nothing in this class assigns it.
	 */
	public static String machineCode;
	
	    private static  final String STATISTICS_URL = "http://stats.example/GameBury/add";
	private static  final String TAG = BuyStatistics.class.getSimpleName();

	// 当前进行中的订单，广播时 order 为空则使用它
	private static IOrder currentOrder;
	/**
	 * Resp 发送支付统计
	 * @Description
	 * @param order
	 * @param response
	 * @param flag  步骤标志位：10001 请求订单、10002 请求订单结果、10003 支付请求、 10004 支付请求结果、10005 鉴权
	 */
	public static void sendRespStatistics(IOrder order,ResultResponse response,String flag) {
		
		Map<String,String> map = new HashMap<String, String>();
		// A null order is accepted and recorded without order info instead of throwing.
		map.put("Order", order == null ? null : order.getOrderinfo());
		map.put("Flag", flag);
		map.put("UploadDate", getDateTime());
		// 请求步骤没有支付结果
		if (response != null) {
			// errCode is concatenated into text because the map holds strings only.
			map.put("ErrCode", "" + response.errCode);
			map.put("Message", response.message);
		}
		JSONObject json = new JSONObject(map);
		
		LogUtil.i(TAG, json.toString());
		postData(json.toString());
	}
	
	/**
	 * Request 发送支付统计
	 * @Description
	 * @param order
	 * @param flag  步骤标志位：10001 请求订单、10002 请求订单结果、10003 支付请求、 10004 支付请求结果、10005 鉴权
	 */
	public static void sendRequestStatistics(IOrder order,String flag) {
		
		// Request steps reuse the response path with no result, so the ErrCode and Message keys
		// are left out.
		sendRespStatistics(order, null, flag);
	}
	
	public static void sendTagStatistic(TagBuary buary) {
		
		Map<String,String> map = new HashMap<String, String>();
		map.put("uid", buary.getUid());
		map.put("flagName", buary.getFlagName());
		map.put("deviceModel", buary.getDeviceModel());
		map.put("deviceToken", buary.getDeviceToken());
		map.put("flagStatus", buary.getFlagStatus());
		map.put("retResult", buary.getUploadDate());
		map.put("uploadDate", getDateTime());
		JSONObject json = new JSONObject(map);
		
		LogUtil.i(TAG, json.toString());
		postData(json.toString());
	}
	
	/**
	 * 发送支付统计广播
	 * @Description
	 * @param context
	 * @param order
	 * @param response
	 * @param codeType  统计步骤
	 */
	public static void sendBroadcast(Context context ,IOrder order,ResultResponse response,CodeType codeType) {
		
		// The package is taken from AndroidUtil with an Activity cast, so context has to be an
		// Activity here.
		context.sendBroadcast(getStatisIntent(context, order, response,codeType));
	}
	
	/**
	 * 发送标记统计广播
	 * @Description
	 * @param context
	 * @param uid
	 * @param flagName
	 * @param deviceModel
	 * @param deviceToken
	 * @param flagStatus
	 */
	public static void sendTagBroadcast(Context context ,String uid,
			String flagName, String deviceModel, String deviceToken, String flagStatus) {
		
		Intent intent = getTagIntent( uid,
				 flagName,  deviceModel,  deviceToken,  flagStatus);
		// Unlike the other two broadcast senders, this one takes the package straight from the
		// context, so any Context works.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	/**
	 * 发送启动统计广播
	 * @Description
	 * @param context
	 */
	public static void sendStartBroadcast(Context context) {
		
		context.sendBroadcast(getStartStatisticsIntent(context));
	}
	
	/**
	 * 设置广播Intent
	 * @Description
	 * @param context
	 */
	private static Intent getStartStatisticsIntent(Context context) {
		
		// The bundle stays empty because the receiver reads no extras for the start action.
		Intent intent = new Intent(StatisticsBroadcastReciver.ACTION_START_NAME);
		Bundle extra = new Bundle();
		
		intent.setPackage(AndroidUtil.getPackageName((Activity) context));
		intent.putExtra("data", extra);
		return intent;
	}

	/**
	 * 
	* @Description: 发送启动 
	* @param context
	 */
	public static void sendStartStatistic(final Context context) {
		
		Map<String,String> map = new HashMap<String, String>();
		// Three of these lookups cast context to Activity, so the context passed in has to be one.
		map.put("GameID", ""+AndroidUtil.getGameID((Activity) context));
		map.put("ChannelID", AndroidUtil.getChannelName(context));
		map.put("GameVerID", AndroidUtil.getVersionName((Activity) context));
		map.put("PhoneMac", machineCode);
		map.put("ClientIP", AndroidUtil.getPhoneIp());
		map.put("UploadDate", getDateTime());
		// "Boot" marks a start record, as opposed to the numeric step codes used in payment
		// records.
		map.put("Flag", "Boot");
		JSONObject json = new JSONObject(map);
		
		LogUtil.i(TAG, json.toString());
		postData(json.toString());
	}
	
	/**
	 * 设置广播Intent
	 * @Description
	 * @param context
	 * @param order
	 * @param response
	 * @param codeType  统计步骤
	 */
	private static Intent getStatisIntent(Context context ,IOrder order,ResultResponse response,CodeType codeType) {
		
		Intent intent = new Intent(StatisticsBroadcastReciver.ACTION_NAME);
		Bundle extra = new Bundle();
		
		// Example: step 10001 with order A stores A, and a later step 10004 with a null order
		// sends A again. If no order was ever given, the extra is null.
		if(order == null) {
			
			extra.putSerializable("order", currentOrder);
		}else {
			
			currentOrder = order;
			extra.putSerializable("order", order);
		}
		
		// Leaving "result" out makes the receiver treat the step as a request.
		if(response != null) {
			extra.putSerializable("result", response);
		}
		
		// codeType must not be null; its code becomes the Flag value, so CODE_RESPONSE_PAY gives
		// "10004".
		extra.putString("stepCode", codeType.code);
		
		intent.setPackage(AndroidUtil.getPackageName((Activity) context));
		intent.putExtra("data", extra);
		return intent;
	}
	
	private static Intent getTagIntent(String uid, String flagName,
			String deviceModel, String deviceToken, String flagStatus) {
		
		Intent intent = new Intent(StatisticsBroadcastReciver.ACTION_TAG_NAME);
		Bundle extra = new Bundle();
		
		// The tag's date is captured here, at broadcast time, not when the worker thread uploads
		// it.
		extra.putSerializable("tag", new TagBuary( uid,
				 flagName,  deviceModel,  deviceToken,  flagStatus,getDateTime()));
		intent.putExtra("data", extra);
		return intent;
	}

	private static void SendHttpRequest(final String method, final String appID, final String channel,
			final String status, final String imsi, final String mobile,
			final String orderCode, final String imei, final String flag) {
		
	}
	
	private static String getDateTime() {
		
		// A formatter is created on each call, so none is shared between the worker threads.
		// Output is a 24-hour year-month-day hour:minute:second string in the default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date());
	}
	
	/**
	 * 发送post请求上传埋点信息
	 * @param jsonStr 埋点内容（JSON）
	 * @return 响应内容，请求失败返回null
	 */
	private static String postData(final String jsonStr) {
		// 发起http请求获取结果
		String result = "";// 结果
		try {
			// The sign is the MD5 of the millisecond timestamp followed by a fixed salt. The same
			// timestamp is sent as addTimestamp so the receiving side can recompute the sign.
			String timestamp = "" + new Date().getTime();// 当前时间戳
			String str = timestamp + "YOUR_SIGN_SALT";// 签名内容
			String sign = SignUtil.md5(str);// 签名
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("jsContent", jsonStr));
			pairs.add(new BasicNameValuePair("addTimestamp", timestamp));
			pairs.add(new BasicNameValuePair("sign", sign));
			UrlEncodedFormEntity urlentity = new UrlEncodedFormEntity(pairs,
					"UTF-8");
			// A system property with this key overrides the endpoint; without it, STATISTICS_URL
			// is used.
			HttpPost postRequest = new HttpPost(System.getProperty("caltedex.statistics_url", STATISTICS_URL));// 根据内容来源地址创建一个http请求
			postRequest.setEntity(urlentity);// 设置请求参数
			// Each call builds a new client and blocks until the response arrives, which is why
			// the receiver runs these uploads on their own threads.
			HttpClient httpClient = new DefaultHttpClient(); // 默认的http请求
			HttpResponse response = httpClient.execute(postRequest); // 发起请求
			result = EntityUtils.toString(response.getEntity()); // 获取结果
			
			LogUtil.d(TAG, "埋点请求响应内容--------" + result);
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * ClassName: CodeType
	 * @Description: 统计步骤
	 */
	public enum CodeType {
		
		/** 步骤标志位：10001 请求订单  */
		CODE_REQUEST_ORDER("10001"),
		/** 步骤标志位：10002 请求订单结果  */
		CODE_RESPONSE_ORDER("10002"),
		/** 步骤标志位：10003 支付请求  */
		CODE_REQUEST_PAY("10003"),
		/** 步骤标志位：10004 支付请求结果 */
		CODE_RESPONSE_PAY("10004"),
		/**步骤标志位：10005 鉴权  */
		CODE_RESPONSE_AUTH("10005");
		/**
		 * Each constant's code is the step string placed in the "stepCode" extra and then sent as
		 * Flag.
		 */
		CodeType(String code) {
			
			this.code = code;
		}
		private String code;
	}
}
