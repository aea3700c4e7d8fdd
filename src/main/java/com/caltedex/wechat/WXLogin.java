/*
 * Starts a WeChat authorization request from the Unity activity and sends the outcome back to
 * Unity as JSON. login() first checks that the WeChat client is installed. It then sends a
 * SendAuth request and registers a receiver for the login-result broadcast. When that broadcast
 * arrives, the receiver builds the JSON through loginResult and unregisters itself. callObj and
 * callFunc are fixed at construction and name the Unity target for every result, whether it is
 * success, failure or a missing client.
 */
package com.caltedex.wechat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.caltedex.intergration.IntegrationManager;
import com.caltedex.utility.AppInfoUtil;
import com.caltedex.utility.LogUtil;
import com.caltedex.utility.UnityHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微信登录
 *
 */
@SuppressLint("HandlerLeak")
public class WXLogin {

	private final String TAG = WXLogin.class.getSimpleName();
	private Activity activity;
	private String platform = "2";

	//存 unity的方法参数
	public String  callObj;
	public String callFunc;
	public  String data;

	/**
	 * Non-null only while a result broadcast is awaited. The null check in registerReceiver stops
	 * a second registration when login() is called again before a result arrives.
	 */
	private LoginResultBroadcast loginBroadcastReceiver;

	public WXLogin(Activity activity,String callobj,String callfunc,String data)
	{
		this.activity = activity;
		this.callObj = callobj;
		this.callFunc = callfunc;
		this.data = data;
		LogUtil.i(TAG,"WXLogin: "+callobj +" "+callfunc +" "+data);

	}

	public void login( ) {
		LogUtil.i(TAG,"进入login:" +data);

		// 判断是否安装微信客户端
		if (!AppInfoUtil.hasInstallWXApp(activity)) {


			LogUtil.i(TAG,"您还未安装微信客户端");
			// 也回调游戏，登录流程不会一直等待结果
			loginResult(BaseResp.ErrCode.ERR_UNSUPPORT, "", "您还未安装微信客户端");
			// Returns before any API or receiver is created, so no broadcast is expected for this
			// attempt.
			return;
		}
		IWXAPI api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity,
				UnityHelper.getWechatAppId(), true);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "diandi_wx_login";
		api.sendReq(req);
		// Registration follows sendReq, so the receiver is only set up once the request has been
		// handed to the WeChat API.
		registerReceiver();
		LogUtil.i(TAG,"微信登录req.:" +data);

	}

	private void registerReceiver() {
		if (loginBroadcastReceiver == null) {
			loginBroadcastReceiver = new LoginResultBroadcast();
			IntentFilter filter = new IntentFilter("com.caltedex.gamelobby.login.result");
			AppInfoUtil.registerWXResultReceiver(activity, loginBroadcastReceiver, filter);
		}
	}

	/**
	 * This constant 200 is written into every login result under "loginType".
	 */
	public static int getLoginType() {
		return 200;
	}

	/**
	 * 登录结果回调给游戏：msg 登录时为 code
	 */
	private void loginResult(int errCode, String msg, String errStr) {
		// msg is stored under both "message" and "code", so the authorization code reaches the
		// game under either key. errStr goes into "detail".
		Map<String , Object> map = new HashMap<String, Object>();
		map.put("loginType", WXLogin.getLoginType());
		map.put("message", msg);
		map.put("detail", errStr);
		map.put("errCode", errCode);
		map.put("code", msg);
		JSONObject jsonObject = new JSONObject(map);

		LogUtil.d(TAG,jsonObject.toString());
		IntegrationManager.callBack.unityMessage(callObj,callFunc,jsonObject.toString());
	}
	/**
	 * 登录结果封装为广播
	 */
	public class LoginResultBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(TAG,"微信登录收到广播---------" + action);
			if (TextUtils.equals("com.caltedex.gamelobby.login.result", action)) {

				// A broadcast without an "errCode" extra is reported with 10086.
				int errCode = intent.getIntExtra("errCode",10086);
				String msg = intent.getStringExtra("msg");
				String errStr = intent.getStringExtra("errStr");
				loginResult(errCode, msg, errStr);

				// The receiver unregisters after the first matching broadcast and clears the
				// field, so a later login() registers a fresh receiver.
				if (loginBroadcastReceiver != null) {
					LogUtil.d(TAG,"注销登录广播-----");
					context.unregisterReceiver(loginBroadcastReceiver);
					loginBroadcastReceiver = null;
				}
			}
		}
	}
}
