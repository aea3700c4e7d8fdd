/*
 * Decodes the screenshot and overlay files on a background thread, then posts them to the layout's
 * main-thread handler as a BitmapUpdater, which hands them to the OverlayView. Index 0 holds the
 * screenshot and index 1 the overlay; a decode that runs out of memory falls back to the warning
 * drawable.
 */
package com.quatadex.android.ui.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quatadex.android.R;

class BitmapLoadThread extends Thread {
	final OverlayLayout layout;
	final String screenshotPath;
	final String overlayPath;
	BitmapLoadThread(OverlayLayout layout, String screenshotPath, String overlayPath) {
		super();
		this.layout = layout;
		this.screenshotPath = screenshotPath;
		this.overlayPath = overlayPath;
	}
	
	@Override
	public void run() {
		Bitmap[] bitmaps = new Bitmap[2];
		try {
			bitmaps[0] = BitmapFactory.decodeFile(screenshotPath);
		} catch (OutOfMemoryError ex) {
			bitmaps[0] = BitmapFactory.decodeResource(layout.content.getResources(), R.drawable.quatadex_ic_warn);
		}
		try {
			bitmaps[1] = BitmapFactory.decodeFile(overlayPath);
		} catch (OutOfMemoryError ex) {
			bitmaps[1] = BitmapFactory.decodeResource(layout.content.getResources(), R.drawable.quatadex_ic_warn);
		}
		layout.uiHandler.post(layout.new BitmapUpdater(bitmaps));
		super.run();
	}
}
