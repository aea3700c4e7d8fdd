/*
 * Controls the screenshot editor: init inflates the views, wires the eraser, pen and spray
 * buttons, and records the chosen tool in currentTool, which OverlayView reads on each touch. As a
 * gesture listener it hides the header and toolbar on touch-down and fades them back in on a
 * single tap or fling. setBitmaps starts a BitmapLoadThread whose BitmapUpdater later runs on
 * uiHandler.
 */
package com.quatadex.android.ui.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quatadex.android.R;
import android.view.GestureDetector.SimpleOnGestureListener;

public class OverlayLayout extends SimpleOnGestureListener implements View.OnClickListener {
	public View content;
	public OverlayView overlayView;

	public View header;
	public View toolbar;
	public View reportButton;
	public View deleteButton;

	public View pen;
	public View spray;
	enum Tool {
		PEN, SPRAY;
	}
	/**
	 * Read by OverlayView.onTouchEvent to choose between stroking a path and spraying noise.
	 */
	Tool currentTool = Tool.PEN;

	public Handler uiHandler;

	/**
	 * Built in a field initializer, so it exists before the constructor runs init; OverlayView
	 * feeds it every touch event.
	 */
	GestureDetector gestureDetector = new GestureDetector(this);
	/**
	 * init is overridable, so a subclass's version runs here, before the subclass constructor
	 * body.
	 */
	public OverlayLayout(Activity activity) {
		init(activity);
	}
	public View getContentView() {
		return content;
	}
	public void init(Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		content = inflater.inflate(R.layout.quatadex_editor, null);
		overlayView = (OverlayView) content.findViewById(R.id.quatadex_overlay);
		overlayView.setOverlayLayout(this);
		header = content.findViewById(R.id.quatadex_overlay_header);
		toolbar = content.findViewById(R.id.quatadex_overlay_toolbar);
		content.findViewById(R.id.quatadex_overlay_eraser).setOnClickListener(this);
		pen = content.findViewById(R.id.quatadex_overlay_pencil);
		pen.setOnClickListener(this);
		pen.setSelected(true);
		currentTool = Tool.PEN;
		spray = content.findViewById(R.id.quatadex_overlay_spray);
		spray.setOnClickListener(this);
		reportButton = content.findViewById(R.id.quatadex_overlay_go_report);
		deleteButton = content.findViewById(R.id.quatadex_overlay_delete_screenshot);
		uiHandler = new Handler(Looper.getMainLooper());
	}

	public void clear() {
		overlayView.clear();
	}
	/**
	 * Empty defaults; the feedback subclass returns its popup field text instead.
	 */
	public String getTitle() {
		return "";
	}
	public String getDescription() {
		return "";
	}
	public String getContact() {
		return "";
	}
	/**
	 * Returns the drawing layer the view edits, not the screenshot; it is null until
	 * setOverlayBitmap has run with a screenshot present.
	 */
	public Bitmap getOverlayBitmap() {
		return overlayView.bitmap;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.quatadex_overlay_eraser) {
			clear();
		}
		else if (id == R.id.quatadex_overlay_pencil) {
			pen.setSelected(true);
			spray.setSelected(false);
			currentTool = Tool.PEN;
		}
		else if (id == R.id.quatadex_overlay_spray) {
			pen.setSelected(false);
			spray.setSelected(true);
			currentTool = Tool.SPRAY;
		}
	}

	/* Gesture Handler */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Animate opacity and visibility
	if (header.getVisibility() == View.GONE) {
		// Because onDown hid the bars at the start of this same tap, a plain tap ends with them
		// faded back in.
		Context context = getContentView().getContext();
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.quatadex_edit_screeshot_fadein);
		header.startAnimation(anim);
 		toolbar.startAnimation(anim);
		header.setVisibility(View.VISIBLE);
		toolbar.setVisibility(View.VISIBLE);
	} 
	return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (header.getVisibility() == View.GONE) {
			Context context = getContentView().getContext();
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.quatadex_edit_screeshot_fadein);
			header.startAnimation(anim);
			toolbar.startAnimation(anim);
			header.setVisibility(View.VISIBLE);
			toolbar.setVisibility(View.VISIBLE);
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Hides both bars on every touch-down, with no visibility check, so drawing happens with
		// the bars out of the way.
		Context context = getContentView().getContext();
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.quatadex_edit_screeshot_fadeout);
		header.startAnimation(anim);
		toolbar.startAnimation(anim);
		header.setVisibility(View.GONE);
		toolbar.setVisibility(View.GONE);
		return false;
	}

	public boolean toggleBars(MotionEvent e) {
		// Animate opacity and visibility
		if (header.getVisibility() == View.GONE) {
			Context context = getContentView().getContext();
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.quatadex_edit_screeshot_fadein);
			header.startAnimation(anim);
	 		toolbar.startAnimation(anim);
			header.setVisibility(View.VISIBLE);
			toolbar.setVisibility(View.VISIBLE);
		} else {
			Context context = getContentView().getContext();
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.quatadex_edit_screeshot_fadeout);
			header.startAnimation(anim);
	 		toolbar.startAnimation(anim);
			header.setVisibility(View.GONE);
			toolbar.setVisibility(View.GONE);
		}
		return false;
	}
	/**
	 * Runs on the main thread via uiHandler; the screenshot must be set first, because
	 * setOverlayBitmap builds the drawing bitmap only when a screenshot is present.
	 */
	class BitmapUpdater implements Runnable {
		private Bitmap[] bitmaps;
		public BitmapUpdater(Bitmap[] b) {
			bitmaps = b;
		}
		@Override
		public void run() {
			overlayView.setScreenshotBitmap(bitmaps[0]);
			overlayView.setOverlayBitmap(bitmaps[1]);
			overlayView.invalidate();
		}
	}
	/**
	 * Takes the overlay path first but passes the screenshot path first to BitmapLoadThread,
	 * matching its parameter order.
	 */
	public void setBitmaps(String overlay, String screenshot) {
		new BitmapLoadThread(this, screenshot, overlay).start();
	}
}
