/*
 * Receives the WeChat SDK's payment result and passes it on as an app-internal broadcast. onCreate
 * builds an IWXAPI with the app id from UnityHelper and hands it the launching intent, and the SDK
 * then calls onResp. Only responses of the pay command type are broadcast, while every response
 * closes the activity.
 */
package com.caltedex.gamelobby.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.caltedex.utility.LogUtil;
import com.caltedex.utility.UnityHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Compared against resp.errCode: 0 success, -2 user cancel, -1 failure; any other code gets
	 * only the first log line yet is still broadcast.
	 */
	private static final int WX_PAY_FAILURE = -1;
	private static final int WX_PAY_USER_CANCEL = -2;
	private IWXAPI api;
	private static final int WX_PAY_SUCCESS = 0;
	private static final String TAG = "WXPayEntryActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, UnityHelper.getWechatAppId());
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == WX_PAY_SUCCESS) {
				LogUtil.d(TAG, "支付成功");
			} else if (resp.errCode == WX_PAY_USER_CANCEL) {
				LogUtil.d(TAG, "用户取消支付 errorcode=" + resp.errCode);
			} else if (resp.errCode == WX_PAY_FAILURE) {
				LogUtil.d(TAG, "支付失败 errorcode=" + resp.errCode + "  "
						+ resp.errStr);
			}

			Intent broadcast = new Intent();
			broadcast.setAction("com.caltedex.gamelobby.pay.result");
			broadcast.setPackage(getPackageName());
			// The raw errCode goes out under "state", so the receiver decides the outcome; msg
			// carries resp.toString() and errStr the SDK's text.
			broadcast.putExtra("state", resp.errCode);
			broadcast.putExtra("msg", resp.toString());
			broadcast.putExtra("errStr", resp.errStr);
			sendBroadcast(broadcast);
		}
		LogUtil.d(TAG, "receive wechat pay rewsult and finish activity");
		// finish runs for non-pay responses too, so the activity never outlives one callback.
		finish();
	}
}
