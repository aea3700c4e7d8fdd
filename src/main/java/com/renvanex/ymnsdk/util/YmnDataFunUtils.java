/*
 * Reports login and payment progress events to YmnSdk.callFunction by event name, using one shared
 * instance. initLogin and payInit each build a fresh trace id. loginStart and payRequestOrder send
 * those ids, so the init calls must come first or null is sent. Most login events are sent only
 * when YmnsdkTypeUtils.isNewLogin() is true, but loginRequest and loginResponse are always sent.
 * The methods that take a status code send "0" for their one success code and the code's text for
 * listed failure codes. Any other code sends nothing.
 */
package com.renvanex.ymnsdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.renvanex.datafun.Datafun;
import com.renvanex.ymnsdk.YmnSdk;
import com.renvanex.ymnsdk.feature.YmnPluginWrapper;

public class YmnDataFunUtils {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile YmnDataFunUtils ymnDataFunUtils;

    private String payTrace;
    private String loginTrace;

    public static YmnDataFunUtils getInstance() {
        if (ymnDataFunUtils == null) {
            synchronized (YmnDataFunUtils.class) {
                // Checked again inside the lock so that two threads passing the first check create
                // only one instance.
                if (ymnDataFunUtils == null) {
                    ymnDataFunUtils = new YmnDataFunUtils();
                }
            }
        }
        return ymnDataFunUtils;
    }

    private YmnDataFunUtils() {

    }

    public void initLogin(YmnPluginWrapper ymnPluginWrapper) {
        if (YmnsdkTypeUtils.isNewLogin()) {
            String loginPlugin = ymnPluginWrapper.getPluginId();
            String loginSDK = ymnPluginWrapper.getSdkVersion();
            String loginVersion = ymnPluginWrapper.getPluginVersion() + "";
            // Each call replaces the login trace, so later login events carry the newest id.
            loginTrace = createTransactionId(ymnPluginWrapper.getContext());
            YmnSdk.callFunction("ymndatafun_login_init", loginPlugin, loginSDK, loginVersion);
        }
    }

    public String getLoginTrace() {
        // Returns "" rather than null before initLogin has set a trace.
        if (TextUtils.isEmpty(loginTrace)) {
            loginTrace = "";
        }
        return loginTrace;
    }

    public void loginStart() {
        if (YmnsdkTypeUtils.isNewLogin()) {
            YmnSdk.callFunction("ymndatafun_login_start", loginTrace);
        }
    }

    public void loginSdkReturn(int statusCode, String sdkUID) {
        switch (statusCode) {
            // 102 is sent as "0"; 105 and 106 are sent as "105" or "106"; any other code sends
            // nothing.
            case 102:
                if (YmnsdkTypeUtils.isNewLogin()) {
                    YmnSdk.callFunction("ymndatafun_login_sdk_return", "0", sdkUID);
                }
                break;
            case 105:
            case 106:
                if (YmnsdkTypeUtils.isNewLogin()) {
                    YmnSdk.callFunction("ymndatafun_login_sdk_return", statusCode + "", sdkUID);
                }
                break;
        }
    }

    public void loginRequest() {
        YmnSdk.callFunction("ymndatafun_login_request");
    }

    public void loginResponse(int loginErrorCode, String loginErrorMsg) {
        YmnSdk.callFunction("ymndatafun_login_response", loginErrorCode + "", loginErrorMsg);
    }

    public void payInit(YmnPluginWrapper ymnPluginWrapper) {
        String payPlugin = ymnPluginWrapper.getPluginId();
        String paySDK = ymnPluginWrapper.getSdkVersion();
        String PayVersion = ymnPluginWrapper.getPluginVersion() + "";
        // Each payInit replaces payTrace, so later payRequestOrder calls send the newest id.
        payTrace = createTransactionId(ymnPluginWrapper.getContext());
        YmnSdk.callFunction("ymndatafun_pay_init", payPlugin, paySDK, PayVersion);
    }

    public void payCallSdk() {
        YmnSdk.callFunction("ymndatafun_pay_call_sdk");
    }

    public void paySdkReturn(int payResponse, String orderNo) {
        switch (payResponse) {
            // 200 becomes "0"; 201 and 202 are sent as their own text, for example "201".
            case 200:
                YmnSdk.callFunction("ymndatafun_pay_sdk_return", "0", orderNo);
                break;
            case 201:
            case 202:
                YmnSdk.callFunction("ymndatafun_pay_sdk_return", payResponse + "", orderNo);
                break;
        }
    }

    public void payRequestOrder(String orderNo) {
        // payTrace is null here if payInit has not run yet.
        YmnSdk.callFunction("ymndatafun_pay_request_order", orderNo, payTrace);
    }


    public void payResponseOrder(int code, String orderNo, String result) {
        switch (code) {
            // In this method 210 is the success code sent as "0", while 201, 209 and 211 are sent
            // as text.
            case 210:
                YmnSdk.callFunction("ymndatafun_pay_response_order", "0", orderNo, result);
                break;
            case 201:
            case 209:
            case 211:
                YmnSdk.callFunction("ymndatafun_pay_response_order", code + "", orderNo, result);
                break;
        }
    }

    public void payRequestNotity() {
        YmnSdk.callFunction("ymndatafun_pay_request_notity");
    }

    public void payResponseNotity(int code, String orderNo) {
        switch (code) {
            // 200 becomes "0"; 201 and 203 are sent as text; any other code sends nothing.
            case 200:
                YmnSdk.callFunction("ymndatafun_pay_response_notity", "0", orderNo);
                break;
            case 201:
            case 203:
                YmnSdk.callFunction("ymndatafun_pay_response_notity", code + "", orderNo);
                break;
        }
    }

    /**
     * Joins the device id, the current time in milliseconds and a SystemUtil.getRandom(3) value.
     * It then passes the joined string to SystemUtil.md5, so two ids from the same device still
     * differ by time and random part.
     */
    private String createTransactionId(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(Datafun.getDeviceId(context));
        sb.append(System.currentTimeMillis());
        sb.append(SystemUtil.getRandom(3));
        return SystemUtil.md5(sb.toString());
    }
}
