/*
 * Supplies the bold Montserrat raw resource to the base loader and caches one instance built on
 * the first getInstance call; the public constructor still allows separate instances.
 */
package com.quatadex.android.ui.font;

import android.content.Context;

import com.quatadex.android.R;

public class FontMontserrat extends AbstractFont {

	private static FontMontserrat mInstance;

	public FontMontserrat(Context context) {
		super(context);
	}

	public static FontMontserrat getInstance(Context context) {
		if (mInstance == null){
			mInstance = new FontMontserrat(context);
		}
		return mInstance;
	}

	@Override
	int getFontResourceId(){
		return R.raw.quatadex_font_montserrat_bold;
	}

}
