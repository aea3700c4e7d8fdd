/*
 * Contract between the Unity-facing layer and a concrete SDK integration: lifecycle hooks, login
 * and logout, quit handling, payment, sharing and reporting. Methods taking callObj and callFun
 * receive the Unity object and method that should get the result. Implementations are reached
 * through IntegrationManager.getIntegrationType.
 */
package com.caltedex.intergration;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

public interface IntegrationType {
	 /**
	  * Returns an int code for the login route; BaseIntegration caches it after the first read.
	  */
	 public int getLoginType(Activity context);

	 public boolean isMute();

	 public void setThirdCenterVisible(boolean visible);
	 public boolean openApplicationMarket(Activity context);

	 public void iniBaseContext(Application context);

	 public void iniApplication(Application context);

	 public boolean isThirdSDKQuit();

	 public String getThirdParameters(Activity context);

	 public String thirdCommonMethod(String funcName);

	 /**
	  * Lifecycle hooks receive the hosting activity so the integration can forward its own
	  * onCreate through onStop.
	  */
	 public void onCreate(Activity context);

	 public void onStart(Activity context);

	 public void onResume(Activity context);

	 public void onPause(Activity context);

	 public void onStop(Activity context);

	 public void onDestroy();
	 
	 public void setLogoutCallback(Activity context, String callObj,
			 String callFun, String data);
	
	 public void logout(Activity context, String callObj, String callFun, String data);
	
	 public void setLoginResponse(Activity context, String msg);
	
	 public void setQuitCallback(Activity context, String callObj,
			 String callFun, String data);
	
	 public void thirdSDKQuit(Activity context, String callObj, String callFun,
			 String data);

	 public void login(Activity context, String callObj, String callFun,
			 String data);

	 public void alipay(Context context, String json, String callObj,
			 String callFun);

	 public void wxpay(Activity context, String json, String callObj,
			 String callFun);

	 public void pay(Activity context, String json, String callObj,
			 String callFun);

	 /**
	  * WXEntryActivity sets this string as the action of share-result broadcasts, so receivers
	  * must listen for the same name.
	  */
	 public String getWechatShareBroadcastActionName();

	 public String getWechatAppId(Activity context);

	 public boolean onActivityResult(int requestCode, int resultCode,
			 Intent data);
	
	 public void reportUserGameInfo(Activity context, String json,
			 String callObj, String callFun);
}
