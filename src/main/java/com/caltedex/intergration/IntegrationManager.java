/*
 * Holds one lazily created IntegrationType and the callback that delivers messages to Unity.
 * getIntegrationType loads RealIntergrationType by reflection on first use and keeps it in a
 * static field. callBack logs each message and forwards it through UnityPlayer.UnitySendMessage.
 */
package com.caltedex.intergration;

import android.util.Log;

import com.caltedex.utility.LogUtil;
import com.unity3d.player.UnityPlayer;

public class IntegrationManager {
	private static IntegrationType integrationType;

	private static final String TAG = IntegrationType.class.getSimpleName();
	public static MainCallBack callBack = new MainCallBack() {
		
		@Override
		public void unityMessage(String objName, String funcName, String msg) {
			LogUtil.d(TAG, objName +"--"+ funcName +"  "+msg);
			UnityPlayer.UnitySendMessage(objName, funcName, msg);
		}
	};

	public static IntegrationType getIntegrationType() {
		if(integrationType == null) {
			try {
				// When loading throws, the exception is only logged and the field stays null, so
				// the next call tries again.
				integrationType = (IntegrationType)Class.forName("com.caltedex.real.RealIntergrationType").newInstance();
			} catch (Exception e) {
				Log.d(TAG, " use DefaultIntegrationType ");
			}
		}

		return integrationType;
	}
}
