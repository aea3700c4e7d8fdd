/*
 * Keeps a rough battery percentage in a static field and passes activity lifecycle calls on to the
 * integration object returned by IntegrationManager.getIntegrationType(). The owning activity
 * calls each method from the matching lifecycle callback. onCreate registers the battery receiver
 * and onDestroy unregisters it, so the two must be called as a pair. The wake lock is acquired on
 * resume and released on pause only when it is non-null.
 */
package com.caltedex.gamelobby;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.caltedex.intergration.IntegrationManager;

public class ActivityHelper {
	/**
	 * Whole-number percent that starts at 100 until the first battery broadcast arrives. It is
	 * static, so every helper instance writes to the same value.
	 */
	public static int power = 100;
	public static int newVersionCode = -1;
	public static String TAG = "ActivityHelper";
	private PowerManager.WakeLock mWakeLock;
	private BatteryReceiver batteryReceiver = new BatteryReceiver();

	class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Scaling to 0..100 handles devices whose scale is not 100; for example, level 45
				// with scale 50 gives 4500 / 50 = 90.
				power = (level * 100) / scale;
			}
		}
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		final IntentFilter filter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state as
		// soon as it is registered. It must be unregistered in onDestroy.
		activity.registerReceiver(batteryReceiver, filter);
		IntegrationManager.getIntegrationType().onCreate(activity);
	}

	public void onResume(Activity activity) {
		if (mWakeLock != null) {
			mWakeLock.acquire();
		}
		IntegrationManager.getIntegrationType().onResume(activity);
		Log.d(TAG, "onResume");
	}

	public void onPause(Activity activity) {
		IntegrationManager.getIntegrationType().onPause(activity);
		// WakeLock.release throws a RuntimeException when the lock is not held. It is caught here
		// so that pausing cannot crash.
		try {
			if (mWakeLock != null) {
				mWakeLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onDestroy(Activity activity) {
		// unregisterReceiver throws IllegalArgumentException if onCreate never registered this
		// receiver.
		activity.unregisterReceiver(batteryReceiver);
		IntegrationManager.getIntegrationType().onDestroy();
	}

	public void onStart(Activity activity) {
		IntegrationManager.getIntegrationType().onStart(activity);
	}

	public void onStop(Activity activity) {
		IntegrationManager.getIntegrationType().onStop(activity);
	}
}
