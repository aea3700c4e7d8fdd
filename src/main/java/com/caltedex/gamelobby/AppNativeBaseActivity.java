/*
 * Uses UnityPlayer as the whole content view and lays a splash layout with pulsing text over it
 * until hideSplash removes it. Lifecycle, memory, configuration, focus and input events are
 * forwarded to UnityPlayer, and lifecycle events also go to ActivityHelper. onCreate registers a
 * statistics receiver for three actions, installs the crash handler and, when AUTO_UPDATES is
 * true, starts VersionService. Both onStop and onDestroy clear a first-launch flag in shared
 * preferences, so IsFirstLaunch returns true only until the activity first stops.
 */
package com.caltedex.gamelobby;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.caltedex.intergration.IntegrationManager;
import com.caltedex.update.VersionService;
import com.caltedex.utility.LogUtil;
import com.caltedex.utility.PermissionUtils;
import com.caltedex.utility.UnityHelper;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class AppNativeBaseActivity extends Activity {

	public static String TAG = AppNativeBaseActivity.class
			.getSimpleName();
	protected UnityPlayer mUnityPlayer; // don't change the name of
										// this
										// variable; referenced from
										// native code
	private ActivityHelper activityHelper = new ActivityHelper();
	/**
	 * Registered on this Activity in onCreate and unregistered in onDestroy.
	 */
	private StatisticsBroadcastReciver statisticsReciver = new StatisticsBroadcastReciver();
	/**
	 * Holds the splash overlay while it is shown. null means there is no splash, and both
	 * PlaySplashAnim and hideSplash return early in that case.
	 */
	private View view = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		activityHelper.onCreate(this, savedInstanceState);
		// The window feature has to be requested before setContentView, otherwise Android throws
		// AndroidRuntimeException. So this call stays ahead of the content setup below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBX_8888);

		Log.d(TAG, "onCreate 02");

		try {

			mUnityPlayer = new UnityPlayer(this);

			Log.d(TAG, "onCreate 03");
		} catch (Exception e) {
			Log.e(TAG, "ignore mUnityPlayer.init error", e);
		}
		// The "hide_status_bar" setting defaults to true, so the window goes fullscreen unless
		// Unity's settings explicitly say false.
		if (mUnityPlayer.getSettings()
				.getBoolean("hide_status_bar", true)) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(mUnityPlayer);

		mUnityPlayer.requestFocus();

		// The bars are hidden again in onWindowFocusChanged because the system can show them again
		// when focus changes.
		hideNavigationBar();

		LayoutInflater layoutInflater = LayoutInflater
				.from(AppNativeBaseActivity.this);

		// The layout ID is looked up by name at runtime, not through a generated R constant.
		view = layoutInflater.inflate(getResources().getIdentifier(
				"splash_layout", "layout", getPackageName()), null);
		
		// The splash is added as a child of the Unity view so that it covers the game until
		// hideSplash is called.
		mUnityPlayer.addView(view);
		PlaySplashAnim();

		Log.d(TAG, "onCreate 04");
		CrashHandler.getInstance().init(getApplicationContext());
		// 统计广播在本 Activity 上接收（启动统计要求接收的 context 是 Activity）
		IntentFilter statisticsFilter = new IntentFilter(StatisticsBroadcastReciver.ACTION_NAME);
		statisticsFilter.addAction(StatisticsBroadcastReciver.ACTION_TAG_NAME);
		statisticsFilter.addAction(StatisticsBroadcastReciver.ACTION_START_NAME);
		// One receiver listens for all three statistics actions. It is registered here and
		// unregistered in onDestroy.
		registerReceiver(statisticsReciver, statisticsFilter);
		// 自动检查新版本
		if (BuildConfig.AUTO_UPDATES) {
			startService(new Intent(this, VersionService.class));
		}
		
		Log.d(TAG, "onCreate finish");

	}

	// 开屏动画
	void PlaySplashAnim() {
		if (view == null) {
			return;
		}
		TextView launchingAnim = (TextView) view
				.findViewById(R.id.launchingAnim);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		// The alpha goes from 0 to 1 over 2000 ms and then reverses, so one full pulse takes 4 s.
		// It repeats until the view is removed.
		alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
		alphaAnimation.setDuration(2000);
		alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
		launchingAnim.startAnimation(alphaAnimation);
	}

	/**
	 * This can be called from any thread. The removal is posted to the main looper because views
	 * may only be changed on the UI thread. Setting view to null afterwards makes later calls
	 * return at the check.
	 */
	public void hideSplash() {
		Log.i(TAG,"hideSplash 01");
		if (view == null) {
			return;
		}
		Log.i(TAG,"hideSplash");

		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG,"HideSplash run");
				mUnityPlayer.removeView(view);
				view = null;
			}
		});
	}

	public void copyTextToClipboard(final String content) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This runs on the UI thread through runOnUiThread. The clip is stored as plain
				// text under the label "playerId".
				ClipboardManager clipboardManager = (ClipboardManager) getApplicationContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData playerId = ClipData.newPlainText("playerId", content);
				clipboardManager.setPrimaryClip(playerId);
				LogUtil.i(TAG, "copyTextToClipboard success: " + content);
			}
		});

	}

	public void testCrash() {
		// This Handler has no explicit looper, so it is bound to the looper of the thread that
		// calls testCrash. Its handling dereferences a null String, which throws
		// NullPointerException on that thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.d(TAG, "testCrash");
				String tt = null;
				System.out.println(tt.equals("sn  js"));
			}
		};

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);

			}
		};
		Timer timer = new Timer();
		// Runs once, 60000 ms after the call. The timer thread only sends the message; the
		// exception happens on the handler's thread.
		timer.schedule(task, 60000);
	}

	@Override
	protected void onRestart() {
		LogUtil.d(TAG, "onRestart ");
		super.onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (null != intent) {
			LogUtil.d(TAG, "onNewIntent " + intent.toString());
		}
	}

	@Override
	protected void onPause() {
		LogUtil.d(TAG, "onPause");
		super.onPause();
		// super.onPause runs first, then the helper releases the wake lock, and the Unity player
		// is paused last.
		activityHelper.onPause(this);
		this.mUnityPlayer.pause();
	}

	@Override
	protected void onDestroy() {
		LogUtil.d(TAG, "onDestroy");
		// The first-launch flag is cleared here as well as in onStop, so it is written even if
		// only one of the two runs.
		this.SetIsFirstLaunch();
		activityHelper.onDestroy(this);
		unregisterReceiver(statisticsReciver);
		// The Unity player quits before super.onDestroy, while the activity and its receivers are
		// already released.
		this.mUnityPlayer.quit();
		super.onDestroy();
	}

	// Resume Unity
	@Override
	protected void onResume() {
		LogUtil.d(TAG, "onResume");
		super.onResume();
		// The helper acquires the wake lock, if there is one, before Unity resumes. Unity failures
		// are logged and ignored.
		activityHelper.onResume(this);
		try {
			mUnityPlayer.resume();
			mUnityPlayer.requestFocus();
		} catch (Exception e) {
			Log.e(TAG, "ignore mUnityPlayer.resume error ", e);
		}
	}

	@Override
	protected void onStart() {
		LogUtil.d(TAG, "onStart");
		activityHelper.onStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		LogUtil.d(TAG, "onStop");
		this.SetIsFirstLaunch();
		activityHelper.onStop(this);
		super.onStop();
	}

	// Low Memory Unity
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	// Trim Memory Unity
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only TRIM_MEMORY_RUNNING_CRITICAL is passed on to Unity; lower trim levels do nothing.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
			mUnityPlayer.lowMemory();
		}
	}

	/**
	 * An absent key counts as a first launch.
	 */
	public boolean IsFirstLaunch() {
		// Reads the same private preferences file that SetIsFirstLaunch writes.
		SharedPreferences pref = this.getSharedPreferences(
				"ComCaltedexGamelobbyFile", Context.MODE_PRIVATE);
		// 1、读取是否第一次运行 "IsGameFirstLaunch" 默认为第一次运行
		return pref.getBoolean("IsGameFirstLaunch", true);
	}

	public void SetIsFirstLaunch() {
		SharedPreferences pref = this.getSharedPreferences(
				"ComCaltedexGamelobbyFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("IsGameFirstLaunch", false);
		// commit writes to disk synchronously, so the flag is saved before onStop or onDestroy
		// goes on.
		edit.commit();
	}

	// Pass configuration change to Unity
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		LogUtil.d(TAG, "onWindowFocusChanged " + hasFocus);
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
		hideNavigationBar();
	}

	public void hideNavigationBar() {

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// IMMERSIVE keeps the navigation bar hidden until the user swipes from the edge. The flags
		// are set through the window attributes, not on a view.
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		getWindow().setAttributes(params);
	}

	// For some reason the multiple keyevent type is not supported by the
	// ndk.
	// Force event injection by overriding dispatchKeyEvent().
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE events go straight to Unity. All other key events use normal dispatch,
		// which can end up in onKeyDown or onKeyUp below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	/* API12 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	// 权限申请结果交给 UnityHelper: 100 设置首次启动标志, 其余回给 requestPersion 的游戏回调
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, UnityHelper.mPermissionGrant);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The integration returns true when it has handled the result. Only when it returns false
		// does the default Activity handling run.
		if (IntegrationManager.getIntegrationType().onActivityResult(
				requestCode, resultCode, data) == false) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
