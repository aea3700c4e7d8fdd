/*
 * Builds an Apache HttpClient whose connection timeout and socket read timeout both take the given
 * milliseconds, so 5000 gives up after five seconds at either stage.
 */
package com.caltedex.update;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * @ClassName: NetUtils
 * @Description: 网络相关的一些函数
 * 
 */
public class NetUtils {
	/**
	 * 获取设置了超时的HttpClient
	 * 
	 * @param timeoutMillis 连接和读取的超时(毫秒)
	 */
	public static HttpClient getHttpClient(int timeoutMillis) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
		HttpConnectionParams.setSoTimeout(params, timeoutMillis);
		return new DefaultHttpClient(params);
	}
}
