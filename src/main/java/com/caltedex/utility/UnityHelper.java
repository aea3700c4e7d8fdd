/*
 * Static bridge that lets the Unity game reach Android services. Each public method works against
 * UnityPlayer.currentActivity, which is read fresh on every call. It either answers directly from
 * the platform (build, network, telephony, permissions, package info) or forwards to the object
 * returned by IntegrationManager.getIntegrationType(), WXShare or DownloadHelper. Calls that open
 * UI (login, pay, logout, quit, sharing, the debug dialog) are posted with runOnUiThread, so they
 * return before the work starts, and results reach the game through the callObj/callFunc names
 * passed along. requestPermissions either sets the first-launch flag at once or leaves it to
 * mPermissionGrant, which sets it when the multi-permission request code comes back.
 */
package com.caltedex.utility;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.caltedex.gamelobby.ActivityHelper;
import com.caltedex.gamelobby.AppNativeBaseActivity;
import com.caltedex.intergration.IntegrationManager;
import com.caltedex.real.RealIntergrationType;
import com.caltedex.update.DownloadHelper;
import com.caltedex.update.VersionService;
import com.caltedex.update.VersionUtils;
import com.caltedex.wechat.WXShare;
import com.unity3d.player.UnityPlayer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

public class UnityHelper {

    /**
     * Compared against the brand string returned by reflection in isHarmonyOS.
     */
    private static final String HARMONY_OS = "harmony";
    public static String TAG = UnityHelper.class.getSimpleName();
    private static long mAppDownloadId;

    // 权限请求结果回调，请求码 100 时设置首次启动标志，其他请求码(RealIntergrationType.requestPersion)把结果回给游戏
    public static PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		
		@Override
		public void onPermissionGranted(int requestCode, boolean allHasGranted) 
		{
			// String.valueOf turns the flag into "true" or "false". For any code other than the
			// multi-permission one, the current integration must be a RealIntergrationType, or the
			// cast throws ClassCastException.
			switch(requestCode)
			{
				// The flag is set whether or not the permissions were granted, since allHasGranted
				// is ignored on this branch.
				case PermissionUtils.CODE_MULTI_PERMISSION: SetFirstLaunch(UnityPlayer.currentActivity); break;
				default: ((RealIntergrationType) IntegrationManager.getIntegrationType()).requestPersionResult(String.valueOf(allHasGranted));
			}
		}
	};

    /**
     * 获取手机厂商
     */
    public static String getCellPhoneBrand() {
        // No activity is needed here or in the next two getters; the values come straight from
        // Build, so they work even before a Unity activity exists.
        LogUtil.i(TAG, "Build.MANUFACTURER " + Build.MANUFACTURER);
        return Build.MANUFACTURER;
    }

    /**
     * 获取手机型号
     */
    public static String getCellPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 获取系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取电量
     */
    public static int getPower() {
        // Returns whatever was last stored in ActivityHelper.power; nothing is queried from the
        // battery here.
        return ActivityHelper.power;
    }

    private static Activity getActivity() {
        // Null when Unity has no current activity; callers that dereference it without a check
        // then throw NullPointerException.
        return UnityPlayer.currentActivity;
    }

    public static void hideSplash() {
        try {
            LogUtil.i(TAG, "hideSplash yes");
            // The cast throws ClassCastException if the current activity is not an
            // AppNativeBaseActivity, and a null activity throws NullPointerException; both are
            // caught and only printed, so the splash stays up.
            AppNativeBaseActivity appNativeBaseActivity = (AppNativeBaseActivity) UnityPlayer.currentActivity;
            appNativeBaseActivity.hideSplash();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getVersionName() {
        String verName = "";
        try {
            // Only NameNotFoundException is caught, so a null activity still throws; a missing
            // package leaves the empty string as the result.
            verName = getActivity().getPackageManager().
                    getPackageInfo(getActivity().getApplicationInfo().packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode() {
        int verCode = 0;
        try {
            // Here every Exception is caught, a null activity included, and the result falls back
            // to 0.
            verCode = getActivity().getPackageManager().
                    getPackageInfo(getActivity().getApplicationInfo().packageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return verCode;
    }

    /**
     * 获取渠道名称
     */
    public static String getChannelName() {
        // This and the channel-id, ad-platform, game-flag and SDK-name getters share one pattern:
        // with a current activity the value is read through AndroidUtil, without one a fixed
        // fallback is returned, here "caltedex".
        if (getActivity() != null) {
            return (AndroidUtil.getChannelName(getActivity()));
        } else {
            return ("caltedex");
        }
    }

    /**
     * 获取渠道ID
     */
    public static int getChannelId() {
        if (getActivity() != null) {
            return (AndroidUtil.getChannelId(getActivity()));
        } else {
            return (9001);
        }
    }

    /**
     * 获取广告平台id
     */
    public static int getAdPlatformId() {
        if (getActivity() != null) {
            return (AndroidUtil.getAdPlatformId(getActivity()));
        } else {
            return (1);
        }
    }

    /**
     * 获取广告平台名称
     */
    public static String getAdPlatformName() {
        if (getActivity() != null) {
            return (AndroidUtil.getAdPlatformName(getActivity()));
        } else {
            return ("android_default");
        }
    }

    /**
     * 获取游戏标识
     */
    public static int getGameFlag() {
        if (getActivity() != null) {
            return (AndroidUtil.getGameFlag(getActivity()));
        } else {
            return (0);
        }
    }

    /**
     * 获取SDK 标识
     */
    public static String getSdkName() {
        if (getActivity() != null) {
            return (AndroidUtil.getSdkName(getActivity()));
        } else {
            return ("");
        }

    }

    /**
     * 获取manifest里面设置的元数据 String
     *
     * @param key
     */
    public static String getAndroidMataData(String key) {
        LogUtil.d(TAG, " getAndroidMataData " + key);
        // The activity is passed as is, so a null current activity reaches AndroidUtil unchecked;
        // the same holds for the int variant and getAppName.
        return AndroidUtil.getMetaData(getActivity(), key);
    }

    /**
     * 获取manifest里面设置的元数据 int
     *
     * @param key
     */
    public static int getAndroidIntMataData(String key) {
        LogUtil.d(TAG, " getAndroidIntMataData " + key);
        return AndroidUtil.getIntMetaData(getActivity(), key);
    }

    /**
     * 获取应用名称
     */
    public static String getAppName() {
        LogUtil.d(TAG, " getAppName ");
        return AndroidUtil.getAppName(getActivity());
    }

    /**
     * 获取登录类型
     */
    public static int getLoginType() {
        // The meaning of the int is defined by the active integration; this method only relays and
        // logs it.
        int loginType = IntegrationManager.getIntegrationType().getLoginType(getActivity());
        LogUtil.d(TAG, " loginType " + loginType);
        return loginType;
    }

    /**
     * 获取 wechat_app_Id
     */
    public static String getWechatAppId() {

        return IntegrationManager.getIntegrationType().getWechatAppId(getActivity());
    }

    /**
     * 登录
     *
     * @param callobj  -初始化的 GameObject
     * @param callFunc -登录回调的方法名 用作msg
     */
    public static void login(final String callobj, final String callFunc, final String data) {
        LogUtil.i(TAG, " login  callObj " + callobj + " callFunc " + callFunc);
        // Posted to the UI thread, so login returns at once and the outcome is delivered later to
        // the Unity object callobj through callFunc. getActivity() is read again when the runnable
        // runs, which may be a different activity than at call time.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntegrationManager.getIntegrationType().login(getActivity(), callobj, callFunc, data);
            }
        });

    }

    /**
     * 收到U3D登陆回调后的通知
     *
     * @param data -登录Unity回调的回传参数
     */
    public static void setLoginResponse(String data) {
        LogUtil.d(TAG, " setLoginResponse " + data);
        // Runs synchronously on the caller's thread, unlike login.
        IntegrationManager.getIntegrationType().setLoginResponse(getActivity(), data);
    }

    /**
     * 获取当前apk的版本
     */
    public static int getCurrentVersionCode() {
        // Goes through VersionUtils, a different path from getVersionCode, which reads
        // PackageManager directly.
        int currentCode = VersionUtils.getVersionCode(getActivity());
        LogUtil.i(TAG, " getCurrentVersionCode " + currentCode);
        return currentCode;
    }

    /**
     * 获取新包的版本号
     */
    public static int getNewVersionCode() {
        // Reads a static field without any query, so it returns whatever value was last stored
        // there.
        int code = VersionService.newVersionCode;
        LogUtil.d(TAG, " getNewVersionCode " + code);
        return code;
    }

    // 支付 以支付类型名字选择支付流程
    public static void pay(final String paytype, final String data, final String callObj, final String callFunc) {

        LogUtil.i(TAG, "paytype--" + paytype + "  Pay " + data + " callObj " + callObj + " callFunc " + callFunc);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The literal is the receiver of equals, so a null paytype does not throw and
                // falls through to the generic pay branch. For example, "alipayv2" goes to alipay,
                // "weixin" goes to wxpay, and any other string goes to pay.
                if ("alipayv2".equals(paytype)) {
                    IntegrationManager.getIntegrationType().alipay(getActivity(), data, callObj, callFunc);
                } else if ("weixin".equals(paytype)) {
                    IntegrationManager.getIntegrationType().wxpay(getActivity(), data, callObj, callFunc);
                } else {
                    IntegrationManager.getIntegrationType().pay(getActivity(), data, callObj, callFunc);
                }
            }
        });
    }

    /**
     * 支付
     *
     * @param paytype  支付类型0为支付宝2.0支付，1为微信支付，其他为国内计费
     * @param data     支付参数
     * @param callObj  -初始化的 GameObject
     * @param callFunc -回调的方法名 用作msg
     */
    public static void pay(final int paytype, final String data, final String callObj, final String callFunc) {

        LogUtil.i(TAG, "paytype--" + paytype + "  Pay " + data + " callObj " + callObj + " callFunc " + callFunc);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same dispatch keyed by number: 0 goes to alipay, 1 goes to wxpay, and any other
                // value such as 2 or -1 goes to pay.
                if (0 == paytype) {
                    IntegrationManager.getIntegrationType().alipay(getActivity(), data, callObj, callFunc);
                } else if (1 == paytype) {
                    IntegrationManager.getIntegrationType().wxpay(getActivity(), data, callObj, callFunc);
                } else {
                    IntegrationManager.getIntegrationType().pay(getActivity(), data, callObj, callFunc);
                }
            }
        });

    }

    /**
     * 获取配置 key 对应的value
     *
     * @param key
     */
    public static String getStringConfig(String key) {
        // Resolved by AndroidUtil.getStringResource, the same lookup showMoreGame uses with the
        // key "showMoreGame".
        return AndroidUtil.getStringResource(getActivity(), key);
    }

    /**
     * 获取第三方参数
     */
    public static String getThirdParameters() {

        return IntegrationManager.getIntegrationType().getThirdParameters(getActivity());
    }

    /**
     * 第三方SDK 是否能连接退出界面
     */
    public static boolean isThirdSDKQuit() {
        LogUtil.d(TAG, " isThirdSDKQuit ");
        return IntegrationManager.getIntegrationType().isThirdSDKQuit();
    }

    /**
     * 第三方SDK 退出接口
     *
     * @param callObj  -初始化的 GameObject
     * @param callFunc -回调的方法名 用作ms
     */
    public static void thirdSDKQuit(final String callObj, final String callFunc, final String data) {
        LogUtil.d(TAG, " thirdSDKQuit  callObj " + callObj + " callFunc " + callFunc);
        // Posted to the UI thread; the integration's quit flow reports back to callObj through
        // callFunc.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                IntegrationManager.getIntegrationType().thirdSDKQuit(getActivity(), callObj, callFunc, data);
            }
        });
    }

    public static void thirdSDKQuit1(final String callObj, final String callFunc, final int data) {
        LogUtil.d(TAG, " thirdSDKQuit  callObj " + callObj + " callFunc " + callFunc);
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The int data argument is not forwarded; the integration always receives the
                // string "1".
                IntegrationManager.getIntegrationType().thirdSDKQuit(getActivity(), callObj, callFunc, "1");
            }
        });
    }

    public static void setQuitCallback(final String callObj, final String callFunc, final String data) {
        LogUtil.d(TAG, " setQuitCallback  callObj " + callObj + " callFunc " + callFunc);
        // Passes the callback target to the integration synchronously on the caller's thread; the
        // quit flow itself is started by thirdSDKQuit.
        IntegrationManager.getIntegrationType().setQuitCallback(getActivity(), callObj, callFunc, data);
    }

    /**
     * 注销
     *
     * @param callObj  -初始化的 GameObject
     * @param callFunc -回调的方法名 用作ms
     */
    public static void logout(final String callObj, final String callFunc, final String data) {
        LogUtil.d(TAG, " logout  callObj " + callObj + " callFunc " + callFunc);
        // Posted like login; setLogoutCallback below passes its target synchronously instead.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                IntegrationManager.getIntegrationType().logout(getActivity(), callObj, callFunc, data);
            }
        });
    }

    /**
     * @param callObj  -初始化的 GameObject
     * @param callFunc -回调的方法名 用作ms
     */
    public static void setLogoutCallback(final String callObj, final String callFunc, final String data) {
        LogUtil.d(TAG, " setLogoutCallback  callObj " + callObj + " callFunc " + callFunc);
        IntegrationManager.getIntegrationType().setLogoutCallback(getActivity(), callObj, callFunc, data);
    }

    /**
     * 第三方SDK 其他接口
     *
     * @param value
     */
    public static String thirdCommonMethod(String value) {
        LogUtil.d(TAG, " thirdCommonMethod value " + value);
        // Free-form passthrough: the meaning of value and of the returned string are decided by
        // the integration. moreGame uses the same call with the command "moreGame".
        return IntegrationManager.getIntegrationType().thirdCommonMethod(value);
    }

    public static void addUserEvent(String eventName, String tag) {

    }

    public static boolean shouldMuteThisChannel() {
        return IntegrationManager.getIntegrationType().isMute();
    }

    public static String commonMethod(String value) {
        return null;
    }

    public static void moreGame() {
        IntegrationManager.getIntegrationType().thirdCommonMethod("moreGame");
    }

    public static boolean showMoreGame() {
        // TextUtils.equals accepts nulls, so a missing resource gives false; only the exact string
        // "1" gives true.
        return TextUtils.equals("1", AndroidUtil.getStringResource(getActivity(), "showMoreGame"));
    }

    /**
     * 第三方中心 设置是否可以显示
     *
     * @param value
     */
    public static void setThirdCenterVisible(boolean value) {
        LogUtil.d(TAG, " setThirdCenterVisible value " + value);
        IntegrationManager.getIntegrationType().setThirdCenterVisible(value);
    }

    /**
     * 显示sdk调试信息
     *
     * @param name      名称
     * @param unityInfo 要显示的对话框内容
     */
    public static void showDebugInfo(String name, final String unityInfo) {
        LogUtil.d(TAG, " showDebugInfo name " + name + " unityInfo " + unityInfo);
        // Posted to the UI thread because it shows a dialog; name is only logged.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AppInfoUtil.showAppInfo(getActivity(), unityInfo);
            }
        });
    }

    /**
     * 获取当前网络类型
     *
     * @return 网络类型： 0 无网络 1 wifi 2 2G 3 3G 4 4G
     */
    public static int getNetWork() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // The initial 3 is always overwritten by a branch below. No active network gives 0, and
        // Wi-Fi gives 1 regardless of subtype.
        int network = 3;
        if (info == null) {
            network = 0;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            network = 1;
        } else {
            // For any non-Wi-Fi network the subtype decides. For example, EDGE gives 2, LTE gives
            // 4, and HSPA or any subtype not listed falls through to the default and gives 3.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    network = 2;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    network = 4;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                default:
                    network = 3;
                    break;
            }
        }

        LogUtil.d(TAG, " getNetWork  " + network);
        return network;
    }

    /**
     * 获取 packagename
     */
    public static String getBundleId() {
        // Returned unchanged when currentActivity is null, since the resulting exception is caught
        // and logged.
        String pckName = "com.caltedex.gamelobby";
        try {
            pckName = UnityPlayer.currentActivity.getApplicationContext().getPackageName();
            LogUtil.i(TAG, " pckName = " + pckName);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }

        return pckName;
    }

    /**
     * 返回运营商
     */
    public static int getProvidersName() {
        int providersId = 0;

        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context
                .TELEPHONY_SERVICE);
        // getNetworkOperator returns the numeric MCC+MNC string of the registered network and can
        // be empty when none is registered.
        String networkOperator = telephonyManager.getNetworkOperator();
        if (networkOperator == null) {
            return providersId;
        }
        // Matching is by prefix. "46000…" or "46002…" gives 1, "46001…" gives 2, "46003…" gives 3,
        // and any other value, including an empty string, also gives 1; only null gives 0.
        if (networkOperator.startsWith("46000") || networkOperator.startsWith("46002")) {
            providersId = 1;
        } else if (networkOperator.startsWith("46001")) {
            providersId = 2;
        } else if (networkOperator.startsWith("46003")) {
            providersId = 3;
        } else {
            providersId = 1;
        }

        LogUtil.d(TAG, " providersName  " + providersId);
        return providersId;
    }


    /**
     * 检查是否安装了微信客户端
     *
     * @return true安装了微信客户端
     */
    public static boolean hasInstallWXApp() {
        // Used as a guard by every share method below.
        return AppInfoUtil.hasInstallWXApp(getActivity());
    }

    /**
     * 分享图片
     *
     * @param callObj  回调对象
     * @param callFunc 回调方法
     * @param type     微信分享类型
     * @param sendData 要分享的数据
     * @param des      描述
     */
    public static void SharePhoto(final String callObj, final String callFunc, final int type, final byte[] sendData,
                                  final String des) {
        LogUtil.i(TAG, "platform:" + type + " des:" + des);

        // Without the app the method returns silently, so no callback reaches callObj. The check
        // runs on the caller's thread before anything is posted.
        if (!hasInstallWXApp()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXShare.getInstance(callObj, callFunc).sharePhoto(getActivity(), type, sendData, des);
            }
        });
    }

    /**
     * 分享图片
     *
     * @param callObj  回调对象
     * @param callFunc 回调方法
     * @param type     微信分享类型
     * @param filePath 要分享的图片
     * @param des      描述
     */
    public static void SharePhoto(final String callObj, final String callFunc, final int type, final String filePath,
                                  final String des) {
        LogUtil.i(TAG, "platform:" + type + " des:" + des);

        // Same guard as the byte-array overload; only the image source differs.
        if (!hasInstallWXApp()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXShare.getInstance(callObj, callFunc).sharePhoto(getActivity(), type, filePath, des);
            }
        });
    }

    /**
     * 微信分享url
     *
     * @param callObj    回调对象
     * @param callFunc   回调方法
     * @param type       微信分享类型
     * @param url        要分享的连接
     * @param shareTitle 分享标题
     * @param des        描述
     */
    public static void ShareWebpage(final String callObj, final String callFunc, final int type, final String url,
                                    final String shareTitle, final String des) {
        LogUtil.i(TAG, "platform:" + type + " des:" + des);

        // Same guard; the link, title and description are passed to WXShare unchanged on the UI
        // thread.
        if (!hasInstallWXApp()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXShare.getInstance(callObj, callFunc).shareWebpage(getActivity(), type, url, shareTitle, des);
            }
        });
    }

    /**
     * 微信分享url
     *
     * @param callObj    回调对象
     * @param callFunc   回调方法
     * @param type       微信分享类型
     * @param url        要分享的连接
     * @param imageUrl   分享的图片url
     * @param shareTitle 分享标题
     * @param des        描述
     */
    public static void ShareWebpage(final String callObj, final String callFunc, final int type, final String url,
                                    final String imageUrl, final String shareTitle, final String des) {
        LogUtil.i(TAG, "platform:" + type + " des:" + des);

        // Same as the overload above, with the extra imageUrl passed through as well.
        if (!hasInstallWXApp()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXShare.getInstance(callObj, callFunc).shareWebpage(getActivity(), type, url, imageUrl, shareTitle, des);
            }
        });
    }

    /**
     * 使用ActivityManager 获取opengl es 版本
     */
    public static int getOpenGL() {
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion packs the major version in the high 16 bits and the minor in the low 16,
        // so 0x00030002 (196610) means ES 3.2; the caller has to unpack it.
        return activityManager.getDeviceConfigurationInfo().reqGlEsVersion;
    }

    /**
     * 获取 属性
     *
     * @param property
     * @throws Exception
     */
    private static String getSystemProperty(String property) throws Exception {
        // SystemProperties is a hidden platform class reached by reflection. Its get method is
        // static, so the receiver passed to invoke is ignored; reflection failures are thrown to
        // the caller.
        Class clazz = Class.forName("android.os.SystemProperties");
        Method method = clazz.getMethod("get", String.class);
        return (String) method.invoke(clazz, property);
    }

    /**
     * 当前是否申请过 权限
     */
    public static boolean IsRequestREAD_PHONE_STATE() {
        // Returns whether READ_PHONE_STATE is currently granted, not whether it was ever asked
        // for.
        return ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 当前是否申请过 读取SD卡 权限
     */
    public static boolean IsRequestREAD_EXTERNAL_STORAGE() {
        Activity activity = UnityPlayer.currentActivity;
        // These two log lines report the fine-location permission; only the storage check below
        // decides the result.
        LogUtil.i(TAG, "查找的權限是：" + Manifest.permission.ACCESS_FINE_LOCATION);
        LogUtil.i(TAG, "是否有該權限：" + ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION));
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 当前是否申请过 获取地理位置 权限
     */
    public static boolean IsRequestACCESS_FINE_LOCATION() {
        return ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 跳转到设置获取权限
     */
    public static void openSet() {
        LogUtil.i(TAG, "获取权限走到这里没");
        Activity activity = UnityPlayer.currentActivity;
        // Opens this app's details page in system settings, where the user can grant permissions
        // by hand; nothing reports back to the game when they return.
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        activity.startActivity(intent);
    }

    /**
     * android 更新
     */
    public static void updateApp(String url, String version) {
        DownloadHelper.updateApp(url, version, getActivity());
    }


    public static String getUniqueId() {

        // Combines four identifiers into one labelled string rather than a hash, in the form
        // "androidID = … mac = … DeviceId = … Build.SERIAL = …".
        String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        TelephonyManager tm = (TelephonyManager) getActivity()
                .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);


        String strMac = "00000000000000000000000000000000";
        // Reads the wlan0 address from sysfs into a buffer sized by available(), using a single
        // read. Any failure keeps the preset value, and colons are stripped when the result is
        // built.
        try (InputStream inStream = new FileInputStream("/sys/class/net/wlan0/address")) {
            byte[] buffer = new byte[inStream.available()];
            inStream.read(buffer);
            strMac = new String(buffer);
        } catch (Exception e) {
        }


        // getDeviceId needs the READ_PHONE_STATE permission and throws SecurityException without
        // it, which is not caught here; IsRequestREAD_PHONE_STATE reports that grant.
        String tempMeid = tm.getDeviceId();

        String tempSerialNumber = Build.SERIAL;


        return "androidID = " + android_id +
                        " mac = " + (strMac.replace(":", "")) +
                        " DeviceId = " + tempMeid +
                        " Build.SERIAL = " + tempSerialNumber;
    }

    //安装apk
    private static boolean checkIsAndroidO(String fileAddress, String name) {
        final Activity activity = UnityPlayer.currentActivity;

        try {
            // From API 26 the app must be allowed to request package installs before
            // DownloadHelper.installApk is tried; below that it installs directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean b = activity.getPackageManager().canRequestPackageInstalls();
                if (b) {
                    return DownloadHelper.installApk(activity, fileAddress, name);
                } else {
                    // Without that permission, a runtime request with request code 3 is made and
                    // true is returned. True here means the request started, not that the APK was
                    // installed; the install is not retried from this method.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 3);
                    return true;
                }
            } else {
                return DownloadHelper.installApk(activity, fileAddress, name);
            }
        } catch (Exception e) {
            // Any failure, including a null current activity, is logged and reported as false.
            LogUtil.e(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * 安装apk
     */
    public static boolean installApk(String name, String fileAddress) {
        // Calls DownloadHelper directly, without the API 26 install-permission check done in
        // checkIsAndroidO.
        LogUtil.i(TAG, "installApk " + name);

        // DownloadHelper takes (apkFilePath, appName), as in checkIsAndroidO.
        return DownloadHelper.installApk(UnityPlayer.currentActivity, fileAddress, name);
    }


    /**
     * unity 中设置下载参数
     */
    public static void SetQsGameParments(String urlpre, String appname, String appid, String key, String version) {
        // Passes the five values to DownloadHelper.setParameters in the same order they arrive
        // from Unity.
        DownloadHelper.setParameters(urlpre, appname, appid, key, version);
    }


    /**
     * 复制文字到剪切板
     *
     * @param source 要复制到剪切板的文本
     */
    public static void copyToClipboard(String source) {
        LogUtil.i(TAG, "copyToClipboard: "+source);
        // Unlike hideSplash, this cast and call are not guarded, so a null or
        // non-AppNativeBaseActivity activity throws to the caller. It also runs on the caller's
        // thread rather than the UI thread.
        AppNativeBaseActivity appNativeBaseActivity = (AppNativeBaseActivity)UnityPlayer.currentActivity;
        appNativeBaseActivity.copyTextToClipboard(source);
    }

    /**
     * 请求权限
     */
    public static void requestPermissions()
    {
        LogUtil.i(TAG, "请求存储等权限");
        Activity activity = UnityPlayer.currentActivity;
        // Runtime permissions exist only from API 23, so below that the first-launch flag is set
        // immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // If requestMultiPermissions returns false, the flag is set now. If it returns true,
            // mPermissionGrant sets the flag later, when the CODE_MULTI_PERMISSION result arrives.
            if (!PermissionUtils.requestMultiPermissions(activity, mPermissionGrant))
            {
                SetFirstLaunch(activity);
            }

        }else {
            SetFirstLaunch(activity);
        }
    }
    //设置游戏首次启动文件标志
    private static void SetFirstLaunch(Activity activity)
    {
        // Requires an AppNativeBaseActivity, or the cast throws. mPermissionGrant passes
        // UnityPlayer.currentActivity as it is when the result arrives.
        AppNativeBaseActivity nativeActivity = (AppNativeBaseActivity)activity;
        nativeActivity.SetIsFirstLaunch();
    }
    
    public static boolean Requestshow(){
    	return false;
    }
    public static boolean Requestshow1(){
    	return false;
    }

    public static boolean ignoreFirstLoginFailed(){
        
        return false ;
    }

    /**
     * 跳转应用市场
     */
    public static boolean openApplicationMarket() {
        return IntegrationManager.getIntegrationType().openApplicationMarket(getActivity());
    }

    /**
     *  打开指定包名 app 接口
     * @param pkgName
     * @return true 成功 false 失败
     */
    public static boolean openApp(String pkgName) {
        return AndroidUtil.openApp(getActivity(), pkgName);
    }

    public static boolean isAppInstalled(String pkgName) {
        return AndroidUtil.isAppInstalled(getActivity(), pkgName);
    }

    public static boolean openApp() {
        // Same helper as openApp(String), with a fixed package name; the boolean result comes from
        // AndroidUtil.
        return AndroidUtil.openApp(getActivity(),
                "com.tencent.mm");
    }


    /**
     *
     * @return true 是鸿蒙，false 不是
     */
    public static boolean isHarmonyOS() {
        try {
            // Looks up a vendor build class by reflection; where it does not exist,
            // ClassNotFoundException is logged and false is returned.
            Class<?> clz = Class.forName("com.huawei.system.BuildEx");
            Log.i("isHarmonyOS clz", clz.toString());
            Method method = clz.getMethod("getOsBrand");
            Log.i("isHarmonyOS method", method.toString());
            // getOsBrand is invoked statically. Calling equals on the constant keeps a null result
            // false, and only the exact brand "harmony" gives true.
            return HARMONY_OS.equals(method.invoke(clz));
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "occured ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "occured NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "occur other problem");
        }
        return false;
    }
}
