/*
 * Copies a raw font resource, whose id each subclass supplies, into a cache file named "font" plus
 * that id, builds the Typeface from that file, and lets apply set it on a TextView.
 */
package com.quatadex.android.ui.font;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractFont {
	public Typeface font;

	public AbstractFont(Context context) {
		File outFile = new File(context.getCacheDir(), "font" + getFontResourceId());

		try (InputStream ins = context.getResources().openRawResource(getFontResourceId());
				BufferedOutputStream outs = new BufferedOutputStream(new FileOutputStream(outFile))) {
			byte[] buffer = new byte[ins.available()];
			int size = 0;
			while ((size = ins.read(buffer)) > 0) {
				outs.write(buffer, 0, size);
			}
			outs.close();
			// Reached only when the copy succeeded; on an IOException font stays null.
			font = Typeface.createFromFile(outFile);
		} catch (IOException e) {
		}
	}

	abstract int getFontResourceId();

	public void apply(TextView v) {
		v.setTypeface(font);
	}

}
