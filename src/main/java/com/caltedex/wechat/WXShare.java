/*
 * Sends WeChat share requests, either a webpage card or an image, on behalf of a Unity caller and
 * reports each outcome back to Unity through a broadcast receiver. A lazily created singleton
 * holds the Unity callback target, the platform and text of the latest share, and the pending
 * receiver. Every public share call overwrites these fields, so only the most recent share is
 * tracked. URL-based shares load the image on a thread-pool thread and pass the bitmap to
 * mHandler, which builds and sends the request; the other shares build it directly. Static helpers
 * blend transparency onto white, crop extreme aspect ratios and compress a bitmap toward a byte
 * budget.
 */
package com.caltedex.wechat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.caltedex.gamelobby.R;
import com.caltedex.intergration.IntegrationManager;
import com.caltedex.utility.AppInfoUtil;
import com.caltedex.utility.CommonUtils;
import com.caltedex.utility.LogUtil;
import com.caltedex.utility.ThreadPoolUtils;
import com.caltedex.utility.UnityHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微信分享
 */
public class WXShare 
{
    private static String TAG = "WXShare";
    
    private static WXShare instance;
    
    /**
     * callObj and callFunc are stored only when the instance is first created. Later calls return
     * the existing instance and ignore their arguments, so the Unity callback target is fixed by
     * the first caller.
     */
    public static WXShare getInstance(String callObj,String callFunc)
    {
    	if (instance == null) {
    		instance = new WXShare();
    		instance.callObj = callObj;
    		instance.callFunc = callFunc;
		}
    	return instance;
    }
	
	/**
	 * This field is non-null while a share result is awaited. registerShareReceiver checks it to
	 * avoid registering a second receiver, and onReceive sets it back to null so the next share
	 * can register again.
	 */
	private ShareResultBroadcast shareResultBroadcast;
	// 当前分享的平台 1 朋友圈，2 朋友
	private int platform = 2;// 默认为 2
	public String callFunc;
	/**
	 * Unity object and method named in every result callback. They are set once in getInstance.
	 */
	public String callObj;
	public String data;
	private String imgUrl;
	private String desc;
	private String link;
	private String title;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				Bitmap bmp = (Bitmap) msg.obj;
				shareWebpage(bmp);
				break;
			case 11: // 微信点击分享按钮的handler
				Bitmap bmp2 = (Bitmap) msg.obj;
				sharePhoto(bmp2);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Used for the default icon's resources and for registering the receiver. The WeChat API
	 * object itself is created from UnityPlayer.currentActivity.
	 */
	private Activity activity;

	/**
	 * 注册微信分享的广播
	 */
	private void registerShareReceiver() {
		// 上一次分享的结果还没到时沿用已注册的接收器，不再重复注册
		if (shareResultBroadcast != null) {
			return;
		}
		shareResultBroadcast = new ShareResultBroadcast();
		// The filter and the check in onReceive both read the action name from the integration
		// type, so they match as long as that type does not change between share and result.
		String actionName = IntegrationManager.getIntegrationType().getWechatShareBroadcastActionName();
		IntentFilter filter = new IntentFilter(actionName);
		AppInfoUtil.registerWXResultReceiver(activity, shareResultBroadcast, filter);

	}

	/**
	 * 微信分享广播的接受器
	 * 
	 */
	public class ShareResultBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(TAG, "微信分享收到广播---------" + action);
			// 防止其他广播也发送消息，所以判断要广播
			String actionName = IntegrationManager.getIntegrationType().getWechatShareBroadcastActionName();
			if (TextUtils.equals(actionName, action)) {
				// errCode falls back to 0 when the extra is missing.
				int errCode = intent.getIntExtra("errCode", 0);
				String message = intent.getStringExtra("msg");
				String detail = intent.getStringExtra("errStr");
				Map<String, Object> resultData = new HashMap<String, Object>();
				// platform is read when the broadcast arrives, not when the share was sent. If
				// another share started in between, the reported platform is the newer one.
				resultData.put("platform", platform);
				resultData.put("message", message);
				resultData.put("detail", detail);
				resultData.put("errCode", errCode);
				JSONObject jsonObject = new JSONObject(resultData);
				LogUtil.d(TAG, jsonObject.toString()+"  "+callObj+"  "+callFunc);
				IntegrationManager.callBack.unityMessage(callObj, callFunc, jsonObject.toString());
			}

			// Unregistering after the first delivery means each registration reports a single
			// result.
			if (shareResultBroadcast != null) {
				context.unregisterReceiver(shareResultBroadcast);
				shareResultBroadcast = null;
			}
		}
	}

	/**
	 * 分享网页
	 * 
	 * @param activity
	 * @param platform
	 *            分享平台
	 * @param link
	 * @param title
	 * @param desc
	 */
	public void shareWebpage(Activity activity, int platform,final String link,
			final String title, final String desc) {
		LogUtil.i(TAG, activity+"--------"+platform+"--"+desc+"--"+link+"--"+this.callObj+"--"+this.callFunc);
		LogUtil.i(TAG, "platform == Constants.SHARE_WECHATTIMELINE ????? "+(platform == 1));
		LogUtil.i(TAG, platform+"__1");
		
		this.activity = activity;
		this.platform = platform;
		// 用于回调时候判断分享的物
		this.title = title;
		this.desc = desc;
		this.link = link;
		
		// Platforms other than 1 and 2 match no case, so nothing is sent.
		switch (platform) {
		case 1:
		case 2: {
		    
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = link; 
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.description = desc;
			msg.title = title;
			
			// 设置默认图标
			Bitmap defIconBitmap = BitmapFactory.decodeResource(
					activity.getResources(), R.drawable.app_icon);
			//微信要求透明区域用白色背景，将小图变成白色背景图
			Bitmap changeColorIcon = changeColor(defIconBitmap);
			
			// Scaling to a fixed 100x100 ignores the icon's aspect ratio.
			Bitmap thumb = Bitmap.createScaledBitmap(changeColorIcon, 100, 100,
					true);
			msg.thumbData = Util.bmpToByteArray(thumb, true); // 设置缩略图
			// Both intermediate bitmaps are recycled once the thumbnail bytes are taken: a 100x100
			// bitmap scales to itself, so thumb may be changeColorIcon.
			changeColorIcon.recycle();
			defIconBitmap.recycle();

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("gl_webpage");
			req.message = msg;
			// 设定分享到哪
			req.scene = (platform == 1) ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			// 微信分享
		    IWXAPI api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity,
			    			UnityHelper.getWechatAppId(), true); 
		    api.sendReq(req);
		    // Here the receiver is registered after the request is handed to WeChat.
		    registerShareReceiver();
			break;
		}
		
		}
	}

	/**
	 * 分享网页
	 * 
	 * @param activity
	 * @param platform
	 *            分享平台
	 * @param link
	 * @param imgUrl
	 * @param title
	 * @param desc
	 */
	public void shareWebpage(Activity activity, int platform, String link,
			final String imgUrl, String title, String desc) {
		
		this.activity = activity;
		this.platform = platform;
		// 用于回调时候判断分享的物
		this.title = title;
		this.desc = desc;
		this.link = link;
		this.imgUrl = imgUrl;
		LogUtil.d(TAG, " shareWebpage :    "+imgUrl);
		// The image is loaded off the calling thread. The result, possibly null, comes back as
		// message 10 together with the fields stored above.
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				// A null result is allowed; shareWebpage(Bitmap) falls back to the app icon.
				Bitmap bitmap = CommonUtils.GetLocalOrNetBitmap(imgUrl);
				LogUtil.d(TAG, imgUrl+"   bitmaop is null ? "+(bitmap==null));
				Message msg = new Message();
				msg.what = 10; // 更换图片
				msg.obj = bitmap;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Runs on the handler's thread. It reads link, title, desc and platform from the fields set by
	 * the six-argument overload, so a share started in the meantime changes what is sent.
	 */
	void shareWebpage(Bitmap icon) {
		switch (platform) {
		case 2:
		case 1: {

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = link;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.description = desc;
			msg.title = title;

			Bitmap defIcon = icon;
			// Fallback for a failed load. activity must already be set, which the six-argument
			// overload does before posting.
			if (defIcon == null) {
				// 设置默认图标
				defIcon = BitmapFactory.decodeResource(activity.getResources(),
						R.drawable.app_icon);
			}
			Bitmap changeColorIcon = changeColor(defIcon);
			Bitmap thumb = Bitmap.createScaledBitmap(changeColorIcon, 100, 100,
					true);
			msg.thumbData = Util.bmpToByteArray(thumb, true); // 设置缩略图
			// Recycled after the thumbnail bytes are taken, since thumb may be changeColorIcon.
			changeColorIcon.recycle();
			// defIcon is either the loaded bitmap or the decoded icon; both are recycled here.
			defIcon.recycle();

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("gl_webpage");
			req.message = msg;
			// 设定分享到哪
			req.scene = (platform == 1) ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			// 微信分享
		    IWXAPI api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity,
			    			UnityHelper.getWechatAppId(), true); 
		    api.sendReq(req);
		    registerShareReceiver();
			break;
		}
		default:
			break;
		}
	}

	// 分享图片
	public void sharePhoto(Activity activity, int platform, byte[] imageData,
			String content) {
		
		this.activity = activity;
		this.platform = platform;
		switch (platform) {
		case 2:
		case 1: {

			// An empty array gives a null bitmap here, and getWidth below then throws. imageData must
			// be non-empty.
			Bitmap bitmap = bytes2Bitmap(imageData);
			WXImageObject imageObject = new WXImageObject(bitmap);

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imageObject;
			msg.description = content;
			// Photo shares always use this fixed title, whatever content is passed.
			msg.title = "测试标题";
			LogUtil.i("WXShare  1", activity+"--------  start req");
			
			// The thumbnail keeps the aspect ratio at a height of 100. For example, a 1080x1920
			// image gives 1080/1920*100 = 56.25, which rounds to 56, so the thumbnail is 56x100.
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int sWidth = Math.round(width / (float) height * 100);
			int sHeight = 100;
			Bitmap thumb = Bitmap
					.createScaledBitmap(bitmap, sWidth, sHeight, true);
			LogUtil.i("WXShare   2", activity+"--------  start req");
			msg.thumbData = Util.bmpToByteArray(thumb, true); // 设置缩略图
			// A height of 100 scales to the bitmap itself, so it is recycled only after the bytes.
			bitmap.recycle();

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("gl_image");
			req.message = msg;
			// 设定分享到哪
			req.scene = (platform == 1) ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			// 微信分享
			registerShareReceiver();
			// Unlike the webpage path, the receiver is registered here before the request is sent.
			IWXAPI api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity,
			    			UnityHelper.getWechatAppId(), true); 
		    api.sendReq(req);
			break;
		}
		default:
			break;
		}
	}

	// 分享图片
	public void sharePhoto(Activity activity, int platform, final String url,
			String content) {
		
		this.activity = activity;
		this.platform = platform;
		// Title and link are cleared, and desc carries content, which sharePhoto(Bitmap) uses as
		// the description.
		this.title = "";
		this.desc = content;
		this.link = "";
		this.imgUrl = url;
		// 在线程中异步获取图片
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				// 获取网络图片
				Bitmap imgBitMap = CommonUtils.GetLocalOrNetBitmap(url);
				Message msg = new Message();
				msg.what = 11; // 更换图片
				msg.obj = imgBitMap;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Runs on the handler's thread with the bitmap from the URL overload. It reads desc and
	 * platform from the fields that overload set.
	 */
	void sharePhoto(Bitmap imgBitMap) {
		switch (platform) {
		case 2:
		case 1: {

			WXImageObject imageObject = null;
			
			if(imgBitMap == null){
				
				LogUtil.i("WxShare sharePhoto", "imgBitMap == null ");
				// 设置默认图标
				imgBitMap = BitmapFactory.decodeResource(activity.getResources(),
						R.drawable.app_icon);
				imageObject = new WXImageObject(imgBitMap);
			}
			// Both branches end with imageObject wrapping imgBitMap, whether that is the loaded
			// image or the fallback icon.
			if(imageObject == null){
				imageObject = new WXImageObject(imgBitMap);
			}

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imageObject;
			msg.description = desc;
			msg.title = "测试标题";
			
			LogUtil.i("WXShare  1", activity+"--------  start req");
			
			LogUtil.i("WXShare  imgUrlBitMap.getWidth()  ", imgBitMap.getWidth()+" "+"imgUrlBitMap.getHeight()  "+imgBitMap.getHeight());
			// Same height-100 scaling as the byte-array path. For example, an 800x400 image gives
			// 2.0*100 = 200, so the thumbnail is 200x100.
			int width = Math.round((imgBitMap.getWidth() / (float)imgBitMap.getHeight()) * 100);
			int height = 100;
			LogUtil.i("WXShare ", "thumbBmp width = " + width);
			
			Bitmap thumbBmp = Bitmap
					.createScaledBitmap(imgBitMap, width, height, true);
			LogUtil.i("WXShare   2", activity+"--------  start req");
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true); // 设置缩略图
			// The full-size bitmap is recycled once the thumbnail bytes are taken: a height of 100
			// scales to the bitmap itself.
			imgBitMap.recycle();

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("gl_image");
			req.message = msg;
			// 设定分享到哪
			req.scene = (platform == 1) ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			// 微信分享
			registerShareReceiver();
			IWXAPI api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity,
			    			UnityHelper.getWechatAppId(), true); 
		    api.sendReq(req);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * d is the long side divided by the short side. Above 5, the top-left square with side
	 * min(width, height) is cut out. For example, 1200x200 gives d = 6, producing a 200x200 crop
	 * from (0,0). A ratio of exactly 5 is kept unchanged. A null input is returned as is.
	 */
	public static Bitmap checkImageSize(Bitmap imageBitmap) {
		if (imageBitmap != null) {
			int width = imageBitmap.getWidth();
			int height = imageBitmap.getHeight();

			float d = width > height ? (width * 1.0f / height)
					: (height * 1.0f / width);
			// 宽高比超过 5 时裁成以短边为边长的正方形
			if (d > 5.0f) {
				int size = Math.min(width, height);
				imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, size, size);
			}
		}
		return imageBitmap;
	}

	/**
	 * size is a byte limit. A lossless PNG is tried first. If it is too large, the bitmap is
	 * re-encoded as JPEG at quality 100, 90 and so on down to 20. The loop stops at the first
	 * result within size, or after the quality-20 attempt, when quality reaches 10. The last
	 * encoding is returned even if it still exceeds size.
	 */
	public static byte[] bitmap2Bytes(Bitmap bm, int size) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		int quality = 100; // 压缩比例
		while (baos.toByteArray().length > size) { // 循环判断如果压缩后图片是否大于size,大于继续压缩
			baos.reset(); // 重置baos即清空baos
			bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			quality -= 10;
			if (quality == 10) {
				break;
			}
		}
		return baos.toByteArray();
	}

	/**
	 * Decodes a raw resource as ARGB_8888. try-with-resources closes the stream, and an
	 * IOException yields null.
	 */
	public Bitmap readBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		try (InputStream is = context.getResources().openRawResource(resId)) {
			return BitmapFactory.decodeStream(is, null, opt);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Transaction ids are the type prefix plus the current epoch milliseconds, for example
	 * "gl_image" followed by the time. A null type gives the milliseconds alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();

	}
	
	/**
     * byte[]转Bitmap
     * @param b
     * @return
     */
    public Bitmap bytes2Bitmap(byte[] b) {
        // An empty array yields null. Otherwise decodeByteArray returns null for data it cannot
        // decode, and a null array throws at b.length.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }
    
    /**
     * 实现将透明的区域，变成白色的背景
     * @param bitmap
     * @return 修改完成后的Bitmap
     */
    public static Bitmap changeColor(Bitmap bitmap) {
        // Pixels are read one by one with getPixel, row by row, so arrayColor is row-major at
        // index i*w + j. Each pixel is blended with white, and the copy is built as ARGB_8888 at
        // the same size. The source bitmap is not modified.
        if (null == bitmap) {
            return null;
        }
        int bitmap_w = bitmap.getWidth();
        int bitmap_h = bitmap.getHeight();

        int[] arrayColor = new int[bitmap_w * bitmap_h];
        int count = 0;
        for (int i = 0; i < bitmap_h; i ++) {
            for (int j = 0; j < bitmap_w; j ++) {
                //获取颜色
                int color = bitmap.getPixel(j, i);
                int mixtureColor = getMixtureWhite(color);
                arrayColor[count] = mixtureColor;
                count ++;
            }
        }

        return Bitmap.createBitmap(arrayColor, bitmap_w, bitmap_h, Bitmap.Config.ARGB_8888);
    }
    
    /**
     * 实现将传入的颜色与白色进行混合，并且返回混合后的颜色。
     * 与白色进行混合，消除透明部分。
     * @param color
     * @return
     */
    private static int getMixtureWhite(int color) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        red = getSingleMixtureWhite(red, alpha);
        green = getSingleMixtureWhite(green, alpha);
        blue = getSingleMixtureWhite(blue, alpha);

        // Color.rgb sets alpha to 255, so every pixel of the result is opaque.
        return Color.rgb(red, green, blue);
    }
    
    /**
     * 实现混合颜色的单色块的计算(红、绿和蓝颜色通道)
     * @param srcColor 某个颜色通道的色彩成分
     * @param alpha 当前颜色的alpha值
     * @return 计算结果
     */
    private static int getSingleMixtureWhite(int srcColor, int alpha) {
        // This computes channel*alpha/255 plus the white share 255-alpha, with integer division.
        // For example, black at alpha 128 gives 0 + 127 = 127, a mid grey, and 200 at alpha 255
        // stays 200. With channel and alpha in 0 to 255, the result stays within 0 to 255.
        int whiteTemp = srcColor * alpha / 255 + 255 - alpha;
        return whiteTemp > 255 ? 255 : whiteTemp;
    }
    
    
    /**
     * 通过透明的bitmap，获取一个Bitmap，其中Bitmap的背景是白色
     * @param context 上下文
     * @param logoBitmap 原始Bitmap(png)
     * @return 可显示，背景为白色的Bitmap
     */
    public static Bitmap drawableBitmapOnWhiteBg(Context context, Bitmap logoBitmap) {
        // The canvas is always 200x200, and the logo is drawn unscaled at the top-left corner. A
        // larger logo is cut off at the right and bottom edges, while a smaller one leaves white
        // margins there.
        Bitmap logoSquareBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(logoSquareBitmap);
        canvas.drawColor(context.getResources().getColor(android.R.color.white));
        canvas.drawBitmap(logoBitmap, 0, 0, new Paint());

        return logoSquareBitmap;
    }

}
