/*
 * Runs the launch screen that comes before the game. onCreate starts the YmnSdk, shows a splash
 * layout in immersive mode and schedules check() after 2.5 seconds. check() compares a stored
 * consent flag and app version code with the running build. It either opens AppNativeBaseActivity
 * straight away or shows a privacy dialog first. Accepting the dialog goes through the runtime
 * permission request, whose result comes back through onRequestPermissionsResult and
 * mPermissionGrant into gotoUnityActivity. Every lifecycle, result and intent callback is also
 * forwarded to YmnSdk.
 */
package com.caltedex.gamelobby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvanex.ymnsdk.YmnSdk;
import com.renvanex.ymnsdk.feature.YmnCallback;
import com.caltedex.intergration.IntegrationManager;
import com.caltedex.update.VersionUtils;
import com.caltedex.utility.LogUtil;
import com.caltedex.utility.PermissionUtils;

public class MainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

	public static final String TAG = "Unity MainActivity";
	private static boolean setClipping = false;
	private View view = null;

	/**
	 * Preference keys read by check() and written by both dialog buttons; the consent flag only
	 * counts while the stored version code still matches the running build.
	 */
	private String SP_PRIVACY = "sp_privacy";
	private String SP_VERSION_CODE = "sp_version_code";

	private long  versionCode ;
	private long  currentVersionCode ;
	private boolean isCheckPrivacy = false;

	/**
	 * Receives permission results that PermissionUtils passes on from onRequestPermissionsResult;
	 * only CODE_MULTI_PERMISSION moves on to the game, and other request codes are ignored.
	 */
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode, boolean isGranted) {
			LogUtil.i(TAG,"onPermissionGranted requestCode :" + requestCode);
		    switch (requestCode) {
		        //gotoUnityActivity 跳转到游戏页面请求完权限以后
		        case PermissionUtils.CODE_MULTI_PERMISSION:
					gotoUnityActivity();
		            break;
		        default:
		            break;
		    }
		}
	};

	// Runs the consent check after the splash; onDestroy drops it if it has not run yet.
	private Handler splashHandler = new Handler();

	/**
	 * Counts down 2500 ms in 1000 ms ticks, logging each tick, and on finish takes the same
	 * gotoUnityActivity path as granted consent.
	 */
	private  CountDownTimer countDownTimer = new CountDownTimer(2500, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			Log.d("dddd",  "onTick  " + millisUntilFinished );
		}

		@Override
		public void onFinish() {
			Log.d("dddd",  "gotoUnityActivity  " );
			gotoUnityActivity();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("有猫腻初始化", "onCreate");
		YmnSdk.onCreate(this);
		YmnSdk.registCallback(this.callback);
		// 加载splash 布局
		view = LayoutInflater.from(this).inflate(getResources().getIdentifier("splash_layout", "layout", getPackageName()), null);
		setContentView(view);
		LogUtil.d(TAG, "onCreate splash, Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
		// 隐藏状态栏和导航栏
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// These flags are set on the window attributes before any dialog opens, so the splash
		// shows full screen with the navigation bar hidden.
		lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		window.setAttributes(lp);

		LogUtil.i(TAG, "打开隐私政策弹窗");
		StartMainActivity(true);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		LogUtil.d("Permissions", "Permissions result" + requestCode);
		PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
		Log.d("有猫腻初始化", "onRequestPermissionsResult");
		YmnSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The flag is only logged; each call posts check() 2500 ms later on splashHandler.
	 */
	private void StartMainActivity(boolean afterPermissionRequested)
	{
		LogUtil.e("sad","");
		Log.d("dddd",  "StartMainActivity afterPermissionRequested= " + afterPermissionRequested );
		splashHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, "CountDownTimer onFinish gotoUnityActivity");
				LogUtil.i(TAG, "打开隐私政策弹窗");
				//loading 动画结束后判断隐私政策授权和版本
				check();
			}
		}, 2500);
	}

	/**
	 * 检查隐私政策授权
	 */
	private void check(){
		LogUtil.i(TAG, "先判断是否选择了隐私政策");

		 // A stored version code of 0L means none was saved, and a missing consent flag reads as
		 // false, so a fresh install always shows the dialog. For example, stored 5 and current 6
		 // shows the dialog again even if the user accepted before.
		 currentVersionCode = VersionUtils.getVersionCode(this);
		 // The stored value is cast to long, so it must have been saved as a Long, as the dialog
		 // buttons do with currentVersionCode.
		 versionCode = (long) SPUtil.get(this, SP_VERSION_CODE, 0L);
		 isCheckPrivacy = (boolean) SPUtil.get(this, SP_PRIVACY, false);
		if (isCheckPrivacy && (versionCode == currentVersionCode)) {
			LogUtil.i(TAG, "玩家已经授权");
			gotoUnityActivity();
		} else {
			// 第一次打开app，弹出隐私政策弹框
			showPrivacy();
		}
	}

	/**
	 * Builds the consent dialog. Each of the two key phrases in the tips text is coloured, sized,
	 * underlined and made clickable, and each opens its own terms or policy screen. The button
	 * handlers store the choice, and they rely on check() having already filled
	 * currentVersionCode.
	 */
	private void showPrivacy() {
		LogUtil.i(TAG, "showPrivacy | 显示隐私政策");
		final PrivacyDialog dialog = new PrivacyDialog(this);

		TextView privacy_tips = (TextView) dialog.findViewById(R.id.tv_privacy_tips);
		TextView exit = (TextView) dialog.findViewById(R.id.btn_exit);
		TextView enter = (TextView) dialog.findViewById(R.id.btn_enter);

		dialog.show();
		String tips = getResources().getString(R.string.privacy_tips);
		String tipsKey1 = getResources().getString(R.string.privacy_tips_key1);
		String tipsKey2 = getResources().getString(R.string.privacy_tips_key2);
		// lastIndexOf marks the last occurrence of each key, and both keys must occur in tips or
		// setSpan gets a negative start. For example, in "Read A and B" with key1 "A", the spans
		// cover 5 to 6.
		int tipsField1 = tips.lastIndexOf(tipsKey1);
		int tipsField2 = tips.lastIndexOf(tipsKey2);
		SpannableString spannableString = new SpannableString(tips);
		// 文字颜色
		ForegroundColorSpan sp1 = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
		spannableString.setSpan(sp1, tipsField1, tipsField1 + tipsKey1.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ForegroundColorSpan sp2 = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
		spannableString.setSpan(sp2, tipsField2, tipsField2 + tipsKey2.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// 文字size
		AbsoluteSizeSpan ab1 = new AbsoluteSizeSpan(12,true);
		spannableString.setSpan(ab1, tipsField1, tipsField1 + tipsKey1.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		AbsoluteSizeSpan ab2 = new AbsoluteSizeSpan(12,true);
		spannableString.setSpan(ab2, tipsField2, tipsField2 + tipsKey2.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// 文字点击
		ClickableSpan clickableSpan1 = new ClickableSpan() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, TermsActivity.class);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(true); // 显示下划线
			}
		};
		spannableString.setSpan(clickableSpan1, tipsField1, tipsField1 + tipsKey1.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ClickableSpan clickableSpan2 = new ClickableSpan() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(true); // 显示下划线
			}
		};
		spannableString.setSpan(clickableSpan2, tipsField2, tipsField2 + tipsKey2.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// LinkMovementMethod is what sends taps to the ClickableSpans, and the transparent
		// highlight stops a coloured box from flashing behind a tapped link.
		privacy_tips.setHighlightColor(Color.TRANSPARENT);
		privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
		privacy_tips.setText(spannableString);

		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Moves the dialog 80 px up from its default position and sizes it to 80% of the screen
		// width; 1080 px gives 864.
		lp.y = (-80);
		lp.width = (int) (display.getWidth() * 0.8); //设置宽度
		dialog.getWindow().setAttributes(lp);

		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Declining still records the current version code with consent false, so the next
				// launch fails the check and shows the dialog again.
				SPUtil.put(MainActivity.this, SP_VERSION_CODE, currentVersionCode);
				SPUtil.put(MainActivity.this, SP_PRIVACY, false);

				finish();

			}
		});

		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				SPUtil.put(MainActivity.this, SP_VERSION_CODE, currentVersionCode);
				// Consent and version are saved before the permission request, so a later launch
				// skips the dialog even if permissions are refused.
				SPUtil.put(MainActivity.this, SP_PRIVACY, true);

				requestPermissions(MainActivity.this);

			}
		});

	}

	public void hideSystemUI(View view) {
		// Set the IMMERSIVE flag.
		// Keep the layout stable so that the content
		// doesn't resize when the navigation bar hides and shows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	/**
	 * Reads a flag from a separate preferences file that defaults to true until SetIsFirstLaunch
	 * writes false.
	 */
	public boolean IsFirstLaunch() {
		SharedPreferences preferences = getSharedPreferences("ComCaltedexFSFFile", Context.MODE_PRIVATE);
		return preferences.getBoolean("IsFirstLaunch", true);
	}

	public void SetIsFirstLaunch() {
		SharedPreferences preferences = getSharedPreferences("ComCaltedexFSFFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = preferences.edit();
		e.putBoolean("IsFirstLaunch", false);
		// commit writes synchronously, so the flag is on disk before this call returns.
		e.commit();
	}

	public void requestPermissions(Activity activity) {
		//只请求存储等权限
		LogUtil.i(TAG,"只请求存储等权限");
		// Before API 23, permissions are granted at install time, so the game starts at once. From
		// 23 on, a true result from requestMultiPermissions means the game is started later from
		// mPermissionGrant when the result arrives, and false goes straight on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!PermissionUtils.requestMultiPermissions(activity, mPermissionGrant)) {
				gotoUnityActivity();
			}
		} else {
			gotoUnityActivity();
		}
	}
    static private void SetFirstLaunch(Activity activity)
    {
        ((AppNativeBaseActivity)activity).SetIsFirstLaunch();
    }

    /**
     * Marks first launch done and opens the game. finish() removes the splash so Back does not
     * return to it.
     */
    private void gotoUnityActivity() {
        SetIsFirstLaunch();
		Intent intent = new Intent(MainActivity.this, AppNativeBaseActivity.class);
		startActivity(intent);
		finish();

    }

	@Override
	protected void onStop() {
		LogUtil.d(TAG, "onStop");
		// Only a finishing activity writes the first-launch flag here, so a plain move to the
		// background leaves it unchanged.
		if (isFinishing()) {
			SetIsFirstLaunch();
		}
		super.onStop();

		Log.d("有猫腻初始化", "onStop");
		YmnSdk.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtil.d(TAG, "onDestroy");
		SetIsFirstLaunch();
		countDownTimer.cancel();
		// Passing null removes every pending post, so a check() still waiting on the splash delay
		// cannot open a dialog on a destroyed activity.
		splashHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		Log.d("有猫腻初始化", "onDestroy");
		YmnSdk.onDestroy();
		// Pairs with registCallback in onCreate.
		YmnSdk.removeCallback(this.callback);
	}
    @Override
	protected void onNewIntent(Intent intent) {
		Log.d("有猫腻初始化", "onNewIntent   " + intent.toString());
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest intent rather than the one that
		// started the activity.
		this.setIntent(intent);
		if (intent != null) {
			LogUtil.d(TAG, "onNewIntent " + intent.toString());
			Log.d("有猫腻初始化", "onNewIntent");
			YmnSdk.onNewIntent(intent);
		}
	}

	@Override
	protected void onRestart() {
		LogUtil.d(TAG, "onRestart ");
		super.onRestart();
		Log.d("有猫腻初始化", "onRestart");
		YmnSdk.onRestart();
	}

	@Override
	protected void onPause() {
		LogUtil.d(TAG, "onPause");
		super.onPause();
		Log.d("有猫腻初始化", "onPause");
		YmnSdk.onPause();
	}

	@Override
	protected void onResume() {
		LogUtil.d(TAG, "onResume");
		super.onResume();
		Log.d("有猫腻初始化", "onResume");
		YmnSdk.onResume();
	}

	@Override
	protected void onStart() {
		LogUtil.d(TAG, "onStart");
		super.onStart();
		Log.d("有猫腻初始化", "onStart");
		YmnSdk.onStart();
	}

	// 转发onActivityResult给YmnSdk
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d("有猫腻初始化", "onActivityResult");
		YmnSdk.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed() {
		// super is never called, so Back never closes the activity by itself. The SDK "exit"
		// function handles it when supported, and the integration's quit handling otherwise.
		if(YmnSdk.isSupportFunction("exit")){
			YmnSdk.callFunction("exit");
		}else{
			LogUtil.d(TAG, " isThirdSDKQuit ");
			IntegrationManager.getIntegrationType().isThirdSDKQuit();
		}
	}

	private YmnCallback callback = new YmnCallback() {
		@Override
		public void onCallBack(int code, String msg) {
			LogUtil.d(TAG, " YmnCallback code: " + code + "|msg:" + msg);
			// Only a default branch exists, so every code and message is just logged.
			switch (code) {
				default:
			}
		}
	};
}
