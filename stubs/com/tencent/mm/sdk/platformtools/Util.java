// Stand-in for Util of the old WeChat SDK demo (not part of the WeChat open SDK): only
// bmpToByteArray, which WXShare uses to turn a thumbnail into the bytes WeChat takes.
package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/**
	 * The bitmap as JPEG bytes (no alpha: WXShare whitens transparent icons first), small enough
	 * for WeChat's thumbnail limit; recycles it afterwards when needRecycle is set.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
