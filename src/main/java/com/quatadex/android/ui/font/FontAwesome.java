/*
 * Supplies the quatadex_font_awesome raw resource to the base loader and keeps one lazily built
 * instance; getInstance uses the context only on its first call.
 */
package com.quatadex.android.ui.font;

import android.content.Context;

import com.quatadex.android.R;

public class FontAwesome extends AbstractFont {

	private static FontAwesome mInstance;

	private FontAwesome(Context context) {
		super(context);
	}

	public static FontAwesome getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FontAwesome(context);
		}
		return mInstance;
	}

	@Override
	int getFontResourceId() {
		return R.raw.quatadex_font_awesome;
	}
}
