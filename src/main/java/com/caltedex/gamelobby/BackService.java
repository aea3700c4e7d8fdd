/*
 * Background service that, when started with isNeedUpload, waits 500 ms and then runs an AsyncTask
 * that uploads every file in the app's external files directory. Each file is read as UTF-8 text
 * and posted as a form with jsContent, addTimeStamp and an MD5 sign. The file is deleted only when
 * the server replies with JSON status 0, so files that fail stay for the next run. The fields
 * SysTime, Sign and PackageName are shared state written along this path. onStartCommand returns
 * START_STICKY, and when called with a null intent the flags keep their earlier values.
 */
package com.caltedex.gamelobby;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.caltedex.update.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a JSON string with a timestamp and an MD5 sign to UrlPath. onStartCommand records the
 * flags it is given and, when isNeedUpload is set, uploads the log files.
 */
public class BackService extends Service {
	private static BackService mInstance = null;
	public static final String TAG = "BackService";
	public String UploadFileListName = "uploadFileList";
	/**
	 * Read from the system property "caltedex.collect_url", falling back to the built-in default
	 * when the property is not set.
	 */
	public String UrlPath = System.getProperty("caltedex.collect_url", "http://collect.example/GameBury/Add/");
	/**
	 * SysTime and Sign are overwritten on every upLoad call, so they always hold the values from
	 * the most recent request.
	 */
	public String SysTime;
	/**
	 * Set only inside UpLoadAsynTask, so the log line in onStartCommand prints null until the
	 * first upload has run.
	 */
	public String PackageName;
	public String Sign;
	public String JsonData;
	private boolean mIsNeedUpload = false;
	private boolean mIsCrash = false;

    /** 
     * 单例模式中获取唯一的BackService实例 
     */  
    public static BackService getInstance()  
    {  
        if(null == mInstance)  
        {  
        	mInstance = new BackService();  
        }  
        return mInstance;  
    }

    @Override
    public void onCreate()
    {
    	super.onCreate();
    	Log.i(TAG, "onCreate");
    }
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent leaves mIsNeedUpload and mIsCrash as they were, so a sticky restart in the
		// same instance repeats the previous decision.
		if(intent != null)
		{
			mIsNeedUpload = intent.getBooleanExtra("isNeedUpload", false);
			boolean isPause = intent.getBooleanExtra("isPause",false);
			mIsCrash = intent.getBooleanExtra("isCrash",false);
			Log.d(TAG, "packageName: "+PackageName+" isCrash =" + mIsCrash + "  isPause = " + isPause);
				
		}
		if (mIsNeedUpload) {
			timerToLoad(mIsCrash);
		}
		return START_STICKY;
	}
	
	public void timerToLoad(final boolean isCrash) {
		// The Handler binds to the looper of the calling thread, which is the main thread when
		// called from onStartCommand. So the AsyncTask is started from there.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.d(TAG, "timerToLoad");
				UpLoadAsynTask upLoadTask = new UpLoadAsynTask();
				upLoadTask.execute(isCrash);
			}
		};

		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
				// 只用一次：结束计时线程
				timer.cancel();
			}
		};

		// Fires once after 500 ms. The task cancels its own Timer so the timer thread ends after a
		// single run.
		timer.schedule(task, 500);
	}

	public void doCheckLog(final boolean isCrash) {
		Log.i(TAG, "CheckLog: isCrash = " + isCrash);
		String path = "/files/";
		// With package com.caltedex.gamelobby this is <external
		// storage>/Android/data/com.caltedex.gamelobby/files/. Each file found there is uploaded
		// and deleted once the server accepts it.
		String fileDirPath = Environment.getExternalStorageDirectory() + "/Android/data/" + PackageName + path.trim();
		Log.d(TAG, "fileDirPath = " + fileDirPath);
		// listFiles returns null when the directory is missing or is not a directory. The loop
		// condition checks for null, so nothing is uploaded in that case.
		File[] files = new File(fileDirPath).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// A file whose upload fails is kept and will be retried the next time doCheckLog runs.
			if (upLoad(readFileToString(files[i].getPath()))) {
				DeleteLogFile(files[i].getPath());
			}
		}
	}
	
	/**
	 * Returns 32 lowercase hex characters for the 16-byte digest, or an empty string if hashing or
	 * encoding throws.
	 */
	public static String md5(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes("utf-8"));
            return toHexString(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
	
	/**
	 * Each byte is made unsigned and padded to two digits. For example, byte -1 becomes 255,
	 * giving "ff", and byte 10 gives "0a".
	 */
	private static String toHexString(byte[] byteArray) {
        StringBuffer buf = new StringBuffer("");
        for (int offset = 0; offset < byteArray.length; offset++) {
            int i = byteArray[offset];
            if (i < 0)
                i += 256;
            if (i < 16)
                buf.append("0");
            buf.append(Integer.toHexString(i));
        }
        return buf.toString();
    }
	
	private boolean upLoad(String jsonString) {
		// Uses a 24-hour clock in the device's default time zone, for example "2000-01-01
		// 13:05:09".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SysTime = formatter.format(new Date());
		// The sign is the MD5 of the timestamp string followed by a fixed suffix. Because the same
		// timestamp is sent as addTimeStamp, the receiver can recompute the sign.
		Sign = md5(SysTime + "GameLobby_BuryAdd");
		HashMap<String, String> mRequestHashMap = new HashMap<String, String>();
		mRequestHashMap.put("jsContent", jsonString);
		mRequestHashMap.put("addTimeStamp", SysTime);
		mRequestHashMap.put("sign", Sign);

		Log.d(TAG, "mRequestHashMap = " + mRequestHashMap);

		JSONObject jsonObject = myHttpPostRequest(UrlPath, mRequestHashMap);

		if (jsonObject == null) {
			return false;
		}
		Log.d(TAG, "jsonObject" + jsonObject);
		try {
			// Both "status" and "msg" are required. If either is missing, a JSONException is
			// thrown and caught, so the method returns false even when status is 0.
			int status = jsonObject.getInt("status");
			String msg = jsonObject.getString("msg");
			switch (status) {
			case 0:
				Log.d(TAG, "提交成功！！");
				return true;
			default:
				Log.d(TAG, "提交失败:" + msg);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void DeleteLogFile(String path)
    {
		File file = new File(path);
        if (!file.exists())
        {
            return;
        }
        // Only regular files are deleted; a directory path is left as it is.
        if (file.isFile())
        {
        	file.delete();
            return;
           
        }
    }
	
	protected JSONObject myHttpPostRequest(String urlAddr,
			final HashMap<String, String> requestHashMap) {
		JSONObject jsonObject = null;
		HttpPost request = null;
		
		if (urlAddr != null) {
			request = new HttpPost(urlAddr);
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		Set<String> keySet = null;
		
		if (null != requestHashMap) {
			keySet = requestHashMap.keySet();
		}
		
		if (null != keySet) {
			// HashMap iteration order is unspecified, so the form fields can be sent in any order.
			for (String key : keySet) {
				params.add(new BasicNameValuePair(key, requestHashMap.get(key)));
			}
		}
		
		Log.d(TAG, ">>>>>>net input : " + requestHashMap);

		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);

			request.addHeader("Content-Type",// 添加http头信息
					"application/x-www-form-urlencoded");

			// The same 30000 ms timeout value is passed to NetUtils.getHttpClient.
			final int timeout = 30000;
			HttpResponse response = NetUtils.getHttpClient(timeout).execute(request);

			// A non-200 response leaves jsonObject null, and the caller treats that as a failed
			// upload.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.e(TAG, "Error Response: " + response.getStatusLine().toString());

			} else {
				String str = getJsonString(response);
				if (str != null && !str.equals("")) {
					try {
						jsonObject = new JSONObject(str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (ClientProtocolException e) {
			Log.i(TAG, e.toString());
			e.printStackTrace();
			
			return null;
		} catch (UnsupportedEncodingException e) {
			Log.i(TAG, e.toString());
			e.printStackTrace();
			
			return null;
		} catch (IOException e) {
			Log.i(TAG, e.toString());
			e.printStackTrace();
			
			return null;
		} finally {
			// abort runs on every path, including the early returns, so the connection is released
			// each time.
			request.abort();
		}
		
		return jsonObject;
	}

	private String getJsonString(final HttpResponse response) {
		String jsonString = null;

		try {
			jsonString = EntityUtils.toString(response.getEntity(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			jsonString = null;
		}

		Log.d(TAG, ">>>>>>net output : " + jsonString);
		return jsonString;
	}

	/**
	 * 读取txt文件的内容
	 * 
	 * @param fullPath
	 *            想要读取的文件路径
	 * @return 返回文件内容
	 */
	public String readFileToString(String fullPath) {
		Log.i(TAG,">>>>>fullPath="+fullPath+"---");
		String result = "";
		File file = new File(fullPath);
		try (FileInputStream in = new FileInputStream(file)) {
			// available() is used as the file size and the whole buffer is filled with one read.
			// On any exception the result stays an empty string, and doCheckLog still uploads that
			// empty string.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through startService.
		return null;
	}

	class UpLoadAsynTask extends AsyncTask<Boolean, Void, Void> {
		@Override
		protected Void doInBackground(Boolean... params) {
			// params[0] is the isCrash flag passed to execute in timerToLoad. PackageName is set
			// on this background thread just before doCheckLog uses it to build the directory
			// path.
			boolean isCrash = params[0];
			PackageName =getApplicationContext().getPackageName();
				Log.d(TAG, "packageName: "+PackageName+" isCrash =" + isCrash);
			doCheckLog(isCrash);
			return null;
		}
	}
}
