/*
 * Concrete integration loaded by IntegrationManager that wires up WeChat login, WeChat pay and
 * Alipay and leaves the other hooks empty. onCreate registers WECHAT_ID with the WeChat SDK.
 * login, wxpay and alipay each build a one-shot helper from their arguments and start it. It fixes
 * the login type at 200 and names the share action that WXEntryActivity broadcasts. Permission
 * requests store the Unity callback pair, and the result text is later forwarded through the base
 * class.
 */
package com.caltedex.real;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.caltedex.alipay.AliPay;
import com.caltedex.intergration.BaseIntegration;
import com.caltedex.wechat.WXLogin;
import com.caltedex.wechat.WXPay;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class RealIntergrationType extends BaseIntegration {
	/**
	 * The same id is returned by getWechatAppId and registered in onCreate.
	 */
	private static final String WECHAT_ID = "YOUR_WECHAT_APP_ID";
	private static final String SHARE_ACTION_NAME = "com.caltedex.gamelobby.share.result";

	/**
	 * Overrides the base caching: always returns 200 without asking AndroidUtil, and still sets
	 * the flag so the base fields agree.
	 */
	@Override
	public int getLoginType(Activity context) {
		mLoginType = 200;
		mLoginTypeGetted = true;
		return mLoginType;
	}
	
	@Override
	public String getThirdParameters(Activity context) {
		return "";
	}
	
	@Override
	public void onCreate(Activity context){
		// Registers the app id when the host activity is created.
		WXAPIFactory.createWXAPI(context, WECHAT_ID).registerApp(WECHAT_ID);
	}
	
	@Override
	public void onResume(Activity context) {
		Log.d("DefaultIntegrationType","onResume");
	}

	@Override
	public void onPause(Activity activity) {
		
	}

	@Override
	public void onStart(Activity activity) {
		
	}

	@Override
	public void onStop(Activity activity) {
		
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public boolean isThirdSDKQuit() {
		return false;
	}

	@Override
	public boolean isMute() {
		return false;
	}

	@Override
	public String getWechatShareBroadcastActionName() {
		return SHARE_ACTION_NAME;
	}

	@Override
	public void iniBaseContext(Application application) {
		
	}

	@Override
	public void setLoginResponse(Activity activity, String msg) {
		
	}

	@Override
	public void logout(Activity activity, String callObj, String callFun, String data) {
		
	}

	@Override
	public void setLogoutCallback(Activity activity, String callObj, String callFun, String data) {
		
	}

	@Override
	public void pay(Activity activity, String json, String callObj, String callFun) {
		
	}

	@Override
	public void reportUserGameInfo(Activity activity, String json, String callObj, String callFun) {
		
	}

	@Override
	public boolean openApplicationMarket(Activity activity) {
		return false;
	}

	@Override
	public void iniApplication(Application application) {
		
	}

	@Override
	public void thirdSDKQuit(Activity activity, String callObj, String callFun, String data) {
		
	}

	@Override
	public void setQuitCallback(Activity activity, String callObj, String callFun, String data) {
		
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
	
	@Override
	public void login(Activity context, String callObj, String callFun, String data) {
		// A new WXLogin is built per call with the callback pair and data; nothing is kept on this
		// object.
		WXLogin mWXLogin = new WXLogin(context,callObj,callFun,data);
		mWXLogin.login();
	}

	@Override
	public void alipay(Context context, String json, String callObj, String callFun) {
		AliPay aliPay = new AliPay(context,json,callObj,callFun);
		aliPay.pay();
	}

	@Override
	public void wxpay(Activity context, String json, String callObj, String callFun) {
		// Like login, each payment builds a fresh helper from the order JSON and the Unity
		// callback pair.
		WXPay wxPay = new WXPay(context,json,callObj,callFun);
		wxPay.pay();
	}

	@Override
	public String getWechatAppId(Activity context) {
		return WECHAT_ID;
	}

	@Override
	public String thirdCommonMethod(String funcName) {
		// Returns null for any function name.
		return null;
	}

	@Override
	public void setThirdCenterVisible(boolean visible) {
	}

	/**
	 * Does nothing when context is null. requestPermissions returns before the user answers, so
	 * the callback pair is stored before any result can be forwarded.
	 */
	public void requestPersion(Activity context, String callObj, String callFun,int requestCode, String permission) {
		if (context == null) {
			return;
		}
		Log.e(TAG, "requestPersion: ");
		ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
		mPermissionCallObj = callObj;
		mPermissionCallFun = callFun;
	}

	/**
	 * msg goes unchanged to the pair set by the latest requestPersion; a second request before the
	 * answer overwrites that pair.
	 */
	public void requestPersionResult(String msg) {
		Log.e(TAG, "requestPersionResult: ");
		SendPersionResultToUnity(msg);
	}
}
