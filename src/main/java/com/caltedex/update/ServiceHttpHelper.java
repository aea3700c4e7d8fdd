/*
 * Talks to the update server in two blocking ways and hands results back through the caller's
 * Context, which must implement ServiceHttpInterface. sendRequest posts the map as a UTF-8 form.
 * On status 200 it passes the body, read by getJsonString and byteToString, to doHttpResponse as a
 * JSONObject. sendVersionRequest does a plain GET, reads the whole body, pulls version fields out
 * by name and passes them to the other doHttpResponse overload. Every failure is caught and
 * logged, so the caller gets no callback at all rather than an error.
 */
package com.caltedex.update;

import android.content.Context;

import com.caltedex.utility.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ServiceHttpHelper
 * @Description: http请求，用于与服务器进行通信
 * 
 */
public class ServiceHttpHelper {
	public static void sendRequest(final Context context, final String url,
			final HashMap<String, String> args, final int reqCode) {
		HttpPost httpPost = new HttpPost(url);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// A null map leaves keys null, so the loop is skipped and an empty form body is still
		// posted.
		Set<String> keys = null;
		if (args != null)
			keys = args.keySet();
		if (keys != null) {
			for (String key : keys) {
				params.add(new BasicNameValuePair(key, args.get(key)));
			}
		}
		LogUtil.d("NoticeService", ">>>>>>net input : " + args);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params,
					HTTP.UTF_8));
			HttpResponse httpResp = null;
			// Blocks the calling thread until the server answers or the client built with 30 *
			// 1000 gives up.
			httpResp = NetUtils.getHttpClient(30 * 1000).execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String jsonStr = getJsonString(httpResp);
				// The cast requires the Context to implement ServiceHttpInterface; if it does not,
				// the ClassCastException lands in the final catch and nothing is delivered, and a
				// body that is not valid JSON only prints a stack trace.
				try {
					((ServiceHttpInterface) context).doHttpResponse(new JSONObject(jsonStr), reqCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				LogUtil.e("HttpTask", "Error Response: "
						+ httpResp.getStatusLine().toString());
			}
		} catch (ClientProtocolException e) {
			LogUtil.i("HttpTask", e.toString());
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			LogUtil.i("HttpTask", e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.i("HttpTask", e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, releasing the connection whether the request succeeded, failed
			// or never got a response.
			httpPost.abort();
		}
	}
	
	public static void sendVersionRequest(final Context context, final String url,int reqCode) {
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			LogUtil.d("Service Http", "--------->>>net input (version url) : " + url);
			URL urlValue = new URL(url);
			conn = (HttpURLConnection) urlValue.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			is = conn.getInputStream();
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len;
			// Copies the body 1024 bytes at a time until read returns -1, so the whole response
			// sits in memory before it is decoded as UTF-8.
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			String result = new String(baos.toByteArray(), "UTF-8");
			baos.close();
			
			String versionCode = StringUtils.parseString(result, "versionCode");
			String packageSize = StringUtils.parseString(result, "size");
			String versionInfo = StringUtils.parseString(result, "info");
			String newVersionName = StringUtils.parseString(result, "versionName");
			// A missing info value would make replace throw here, ending in the catch with no
			// callback; each '#' in the text becomes a line break for the dialog.
			versionInfo = versionInfo.replace("#", "\n");
			
			int newVersionCode = -1;
			// Empty or null fields become -1, while text that is not a number throws
			// NumberFormatException and, like any error above, skips the callback.
			if (versionCode != null && !versionCode.equals("")) {
				newVersionCode = Integer.parseInt(versionCode);
			}
			int newPackageSize = -1;
			if (packageSize != null && !packageSize.equals("")) {
				newPackageSize = Integer.parseInt(packageSize);
			}
			
			String newDownloadURL = StringUtils.parseString(result, "url");
			LogUtil.d("newDownloadURL-->", newDownloadURL);
			((ServiceHttpInterface) context).doHttpResponse(null, reqCode, newVersionCode,
					newDownloadURL, newPackageSize, versionInfo,newVersionName);
			
			LogUtil.d("NoticeService", ">>>>>>net output : " + result);
		} catch (Exception e) {
			// HttpURLConnection throws from getInputStream on an error status, so server errors
			// also end here with only a printed stack trace.
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static String getJsonString(HttpResponse httpResp) {
		String jsonString = null;
		try {
			HttpEntity entity = httpResp.getEntity();
			// BufferedHttpEntity reads the stream into memory first; any failure leaves jsonString
			// null, and that null is what sendRequest then hands to new JSONObject.
			jsonString = byteToString(EntityUtils
					.toByteArray(new BufferedHttpEntity(entity)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d("NoticeService", ">>>>>>net output : " + jsonString);
		return jsonString;
	}

	private static String byteToString(byte[] data) {
		String str = null;
		try {
			// Returns null only if UTF-8 is rejected as an encoding name.
			str = new String(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.e("NoticeService", e.toString());
		}
		return str;
	}
}
