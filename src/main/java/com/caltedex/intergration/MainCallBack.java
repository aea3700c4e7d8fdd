/*
 * Single-method callback that passes a target object name, function name and message string.
 */
package com.caltedex.intergration;

/**
 * Where results for the game go; IntegrationManager.callBack hands them to Unity.
 */
public interface MainCallBack {
	public void unityMessage(String objName, String funcName, String msg);
}
