// Stand-in for the Unity engine's UnityPlayer (the game view and its message bridge); the real
// engine is a native library that cannot run here. It shows nothing itself and logs, under the tag
// "UnityPlayer", every lifecycle call, input event and message the game would receive.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Unlike Unity, where UnitySendMessage reaches a script method on the named game object and
 * injectEvent reports whether the engine handled the event, no message reaches any script here and
 * every event counts as handled.
 */
public class UnityPlayer extends FrameLayout {

	private static final String TAG = "UnityPlayer";

	/** The activity that hosts the game; UnityHelper reaches Android through it. */
	public static Activity currentActivity;

	private final Bundle settings = new Bundle();

	public UnityPlayer(Context context) {
		super(context);
		if (context instanceof Activity) {
			currentActivity = (Activity) context;
		}
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** The player settings of the game build; empty here, so every key takes its default. */
	public Bundle getSettings() {
		return settings;
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void quit() {
		Log.i(TAG, "quit");
	}

	public void lowMemory() {
		Log.i(TAG, "lowMemory");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i(TAG, "configurationChanged " + newConfig);
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "windowFocusChanged " + hasFocus);
	}

	/** The engine takes every event handed to it. */
	public boolean injectEvent(KeyEvent event) {
		Log.i(TAG, "injectEvent key " + event.getKeyCode() + " action " + event.getAction());
		return true;
	}

	public boolean injectEvent(MotionEvent event) {
		Log.i(TAG, "injectEvent motion action " + event.getActionMasked());
		return true;
	}

	/** Delivers msg to method of the game object obj. */
	public static void UnitySendMessage(String obj, String method, String msg) {
		Log.i(TAG, "UnitySendMessage " + obj + "." + method + "(" + msg + ")");
	}
}
