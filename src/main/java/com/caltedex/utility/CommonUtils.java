/*
 * Decodes a Bitmap from an http(s) URL or, for any other string, a local file path, with 10-second
 * network timeouts.
 */
package com.caltedex.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommonUtils {

	private static final String TAG = "CommonUtils";

	/**
	 * 读取本地文件或 http(s) 网络图片，都读不到时返回 null。需在子线程调用。
	 */
	public static Bitmap GetLocalOrNetBitmap(String url) {
		InputStream in = null;
		try {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(url);
			}
			// decodeStream returns null, without an exception, for data that is not an image.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			LogUtil.e(TAG, "GetLocalOrNetBitmap " + url + " : " + e);
			return null;
		} finally {
			// The stream is closed in finally on both success and failure; a close error is only
			// logged.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
	}
}
