/*
 * Receives the WeChat SDK's callback for login and share results and passes it on inside the app
 * as a broadcast. onCreate builds an IWXAPI with the app id from UnityHelper and hands it the
 * launching Intent. onNewIntent does the same for a reused instance. The SDK then calls onReq or
 * onResp on this activity. onResp turns the response into an error text and a login code,
 * broadcasts them under an action chosen by the response type, and closes the activity.
 */
package com.caltedex.gamelobby.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.caltedex.intergration.IntegrationManager;
import com.caltedex.utility.UnityHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXEntryActivity";
	private IWXAPI api;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	// IWXAPI 是第三方app和微信通信的openapi接口

	private static final int RETURN_MSG_TYPE_LOGIN = 1;  //返回的消息类型，这是登录
	private static final int RETURN_MSG_TYPE_SHARE = 2;  //返回的消息类型,这是分享
	private Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		api = WXAPIFactory.createWXAPI(this, UnityHelper.getWechatAppId(), false);
		try {
			// handleIntent parses the intent and calls back into onReq or onResp on this handler;
			// if it throws, the trace is only printed, and since finish is called only from onResp
			// the activity then stays open.
			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before the SDK parses it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp baseresp) {
		// errStr stays empty on success and code stays empty for anything but a successful login,
		// so receivers read empty strings in those extras, not missing values.
		String errStr = "";
		int type = baseresp.getType();
		Log.d(TAG, "baseresp.getType = " + type+" "+baseresp.errCode+"  "+ baseresp.errStr);
		String code = "";
		switch (baseresp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// The cast to SendAuth.Resp happens only when the type equals RETURN_MSG_TYPE_LOGIN
			// (1) and errCode is ERR_OK.
			if (type == RETURN_MSG_TYPE_LOGIN) {
				code = ((SendAuth.Resp) baseresp).code;
				Log.i(TAG, "code:------>" + code);

			} else if (type == RETURN_MSG_TYPE_SHARE) {
				Log.d(TAG, "微信分享成功");
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			errStr = "发送取消";
            if(type==RETURN_MSG_TYPE_LOGIN){
            	errStr = "取消了微信登录";
            }else if(type==RETURN_MSG_TYPE_SHARE){
            	errStr = "取消了微信分享";
            }
            Log.d(TAG, "baseresp.ErrCode = " +  errStr);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			errStr = "用户拒绝授权";
			Log.d(TAG, "baseresp.ErrCode = " +  errStr);
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			errStr = "不支持错误";
			Log.d(TAG, "baseresp.ErrCode = " +  errStr);
			break;
		default:
			errStr = "发送返回";
			Log.d(TAG, "baseresp.ErrCode = " + errStr);
			break;

		}

		// Example: a successful login returning code "abc" sends action
		// com.caltedex.gamelobby.login.result with errCode 0, msg "abc", errStr ""; a cancelled
		// share sends the integration type's share action with the cancel code and its
		// share-cancel text.
		Intent broadcast = new Intent();
		if(type ==RETURN_MSG_TYPE_LOGIN)
			broadcast.setAction("com.caltedex.gamelobby.login.result");
		else if(type ==RETURN_MSG_TYPE_SHARE)
	        broadcast.setAction(IntegrationManager.getIntegrationType().getWechatShareBroadcastActionName());
		// setPackage keeps delivery to receivers inside this app's own package.
		broadcast.setPackage(getPackageName());
		broadcast.putExtra("errCode", baseresp.errCode);
		broadcast.putExtra("msg", code);//登录时为code
		broadcast.putExtra("errStr", errStr);
        sendBroadcast(broadcast);
		// The activity exists only to carry one response, so it closes right after broadcasting.
		finish();

	}
}
