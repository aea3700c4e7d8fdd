/*
 * Shared base for integration types that caches the login type and sends login, pay, report and
 * permission results to Unity as strings. Subclasses store a Unity object name and method name in
 * the matching field pair before a result arrives. Each send method fills a map, turns it into a
 * JSONObject and passes its text through IntegrationManager.callBack to that pair. getLoginType
 * asks AndroidUtil once and reuses the value afterwards.
 */
package com.caltedex.intergration;

import android.app.Activity;
import android.app.Application;

import com.caltedex.utility.AndroidUtil;
import com.caltedex.utility.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseIntegration  implements IntegrationType {
	protected Application mApplication;
	protected Activity mActivity;
	protected String TAG = "RealIntergrationType";
	protected static final int PAY_ORDER_PARSE_EXP = -10086;
	protected static final int PAY_CHECK_SIGN_FAIL = -10087;
	protected static final int LOGIN_RESP_PARSE_EXP = -10096;
	protected static final int REPORT_RESP_PARSE_EXP = -20096;
	/**
	 * Each Call pair holds the Unity object and method for one kind of result; the message goes to
	 * whatever the pair holds when the send method runs.
	 */
	protected String mCallFun, mCallObj, mPayCallFun, mPayCallObj,
			mQuitCallFun, mQuitCallObj, mReportGameInfoCallFun, mReportGameInfoCallObj;

	protected String mPermissionCallFun, mPermissionCallObj;

	protected int mLoginType;
	/**
	 * Set once the login type has been read, so later calls skip AndroidUtil.
	 */
	protected boolean mLoginTypeGetted = false;
	
	@Override
	public int getLoginType(Activity context) {
		if (mLoginTypeGetted) {
			return mLoginType;
		}

		mLoginType = AndroidUtil.getLoginType(context);
		mLoginTypeGetted = true;
		return mLoginType;
	}
	
	/**
	 * Uses the stored activity when there is one, else UnityPlayer.currentActivity.
	 */
	protected int getLoginType() {
		if (mActivity != null) {
			return getLoginType(mActivity);
		}
		return getLoginType(UnityPlayer.currentActivity);
	}

	protected void sendPayResultToUnity(int payType, int errCode, String msg,
			String detail) {
		// Example: sendPayResultToUnity(1, 0, "ok", "") yields JSON with payType 1, errCode 0,
		// message "ok", detail "", in whatever key order JSONObject gives.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("payType", payType);
		map.put("errCode", errCode);
		map.put("message", msg);
		map.put("detail", detail);

		JSONObject json = new JSONObject(map);
		LogUtil.i(TAG, json.toString());
		IntegrationManager.callBack.unityMessage(mPayCallObj,
				mPayCallFun, json.toString());
	}

	protected void sendLoginResultToUnity(int errCode, String msg,
			String detail) {
		Map<String, Object> map = new HashMap<String, Object>();
		// loginType comes from the cached lookup, so the first login result may trigger the
		// AndroidUtil read.
		map.put("loginType", getLoginType());
		map.put("errCode", errCode);
		map.put("message", msg);
		map.put("detail", detail);

		JSONObject json = new JSONObject(map);
		LogUtil.i(TAG, json.toString());
		IntegrationManager.callBack.unityMessage(mCallObj, mCallFun,
				json.toString());
	}

	protected void sendReportGameInfoResultToUnity(int errCode, String msg,
			String detail) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("errCode", errCode);
		map.put("message", msg);
		map.put("detail", detail);

		JSONObject json = new JSONObject(map);
		LogUtil.i(TAG, json.toString());
		IntegrationManager.callBack.unityMessage(
				mReportGameInfoCallObj, mReportGameInfoCallFun, json.toString());
	}

	// 获取权限返回
	public void SendPersionResultToUnity(String msg) {
		// Unlike the other send methods, msg is passed through as is, without being wrapped in
		// JSON.
		IntegrationManager.callBack.unityMessage(mPermissionCallObj, mPermissionCallFun, msg);
	}
}
