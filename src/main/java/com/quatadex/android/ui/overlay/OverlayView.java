/*
 * Draws a screenshot with an editable overlay bitmap on top and lets the user mark it. Touches are
 * mapped from view to bitmap coordinates, then either build a smoothed Path committed into the
 * overlay through bitmapCanvas on release, or spray grey noise stamps straight into it.
 * setScreenshotBitmap must precede setOverlayBitmap, which creates the mutable overlay and its
 * canvas. touchBounds tracks the extent of all touches in view coordinates until clearBounds
 * resets it.
 */
package com.quatadex.android.ui.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class OverlayView extends View {
	private static final float TOUCH_TOLERANCE = 4.0f;
	Bitmap bitmap;
	private Bitmap screenshotBitmap;
	private OverlayLayout overlayLayout;

	// drawing path
	private Path path;
	// drawing
	private Paint mPaint;
	private Paint paint = new Paint();

	private Bitmap noiseBitmap;
	private Canvas bitmapCanvas;

	private float mX, mY;

	Rect touchBounds;

	public OverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public OverlayView(Context c) {
		super(c);
		init(c);
	}
	private void init(Context context) {
		noiseBitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
		path = new Path();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(5);
		touchBounds = new Rect();
		clearBounds();
		this.setDrawingCacheEnabled(false);
	}
	/**
	 * Ignores moves under 4 px on both axes, then curves to the midpoint with the previous point
	 * as control: from (10, 10) to (20, 14) the curve ends at (15, 12).
	 */
	private void touchMove(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			path.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
			mX = x;
			mY = y;
		}
	}
	private void touchStart(float x, float y) {
		path.reset();
		path.moveTo(x, y);
		mX = x;
		mY = y;
	}
	private void touchUp(float x, float y) {
		// A release within 4 px of the last point with an empty path commits nothing.
		if ((Math.hypot(mX - x, mY - y) < TOUCH_TOLERANCE) && path.isEmpty()) {
			return;
		}
		// The path ends with a line to the last accepted point, not to the release point.
		path.lineTo(mX, mY);
		// commit the path to our offscreen
		bitmapCanvas.drawPath(path, mPaint);
		// kill this so we don't double draw
		path.reset();
	}
	public void clear() {
		clearBounds();
		if (bitmapCanvas != null) {
			// CLEAR mode makes every overlay pixel transparent, so the screenshot shows through;
			// the colour passed has no effect in that mode.
			bitmapCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
		}
		path.reset();
		postInvalidate();
	}

	public void clearBounds() {
		// Inverted extremes, so the first touch's min and max calls replace all four sides.
		touchBounds.left = Integer.MAX_VALUE;
		touchBounds.top = Integer.MAX_VALUE;
		touchBounds.right = Integer.MIN_VALUE;
		touchBounds.bottom = Integer.MIN_VALUE;
	}

	public Bitmap createEmptyBitmap() {
		DisplayMetrics display = getContext().getResources().getDisplayMetrics();
		return Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
	}
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.save();
		if (!isInEditMode() && bitmap != null) {
			// A bitmap wider than the view is scaled to the view width and centred vertically:
			// 1440 x 1920 in a 1080 x 1600 view scales by 0.75 to 1080 x 1440 and moves down (1600
			// - 1440) / 2 = 80. Otherwise a taller bitmap is fitted to the height and centred
			// horizontally, and one that fits is drawn unscaled at the origin.
			if (bitmap.getWidth() > getWidth()) {
				canvas.translate(0, (getHeight() - (getWidth() / (float)bitmap.getWidth()) * bitmap.getHeight()) / 2.0f);
				canvas.scale(getWidth() / (float)bitmap.getWidth(), getWidth() / (float)bitmap.getWidth());
			} else if (bitmap.getHeight() > getHeight()) {
				canvas.translate((getWidth() - (getHeight() / (float)bitmap.getHeight()) * bitmap.getWidth()) / 2.0f, 0);
				canvas.scale(getHeight() / (float)bitmap.getHeight(), getHeight() / (float)bitmap.getHeight());
			}

			canvas.clipRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), Region.Op.INTERSECT);
			
			canvas.drawBitmap(screenshotBitmap, 0, 0, null);
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.drawPath(path, mPaint);
			canvas.restore();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so the bars hide and show whatever tool is active.
		overlayLayout.gestureDetector.onTouchEvent(event);

		float x = event.getX();
		float y = event.getY();

		// Bounds use raw view coordinates and grow even when no bitmap is set.
		touchBounds.left = Math.min(touchBounds.left, (int)x);
		touchBounds.top = Math.min(touchBounds.top, (int)y);
		touchBounds.right = Math.max(touchBounds.right, (int)x);
		touchBounds.bottom = Math.max(touchBounds.bottom, (int)y);

		if (bitmap == null) {
			return false;
		}
		// map view coordinates into bitmap coordinates (inverse of the transform used in draw)
		Matrix toBitmap = new Matrix();
		// Inverse of the draw transform, where the translate applies first and then the scale:
		// with the example above, view point (540, 80) becomes (540, 0) and then (720, 0).
		if (bitmap.getWidth() > getWidth()) {
			toBitmap.preScale(bitmap.getWidth() / (float)getWidth(), bitmap.getWidth() / (float)getWidth());
			toBitmap.preTranslate(0, - (getHeight() - (getWidth() / (float)bitmap.getWidth()) * bitmap.getHeight()) / 2.0f);
		} else if (bitmap.getHeight() > getHeight()) {
			toBitmap.preScale(bitmap.getHeight() / (float)getHeight(), bitmap.getHeight() / (float)getHeight());
			toBitmap.preTranslate(- (getWidth() - (getHeight() / (float)bitmap.getHeight()) * bitmap.getWidth()) / 2.0f, 0);
		}
		float[] pts = {x, y};
		toBitmap.mapPoints(pts);

		if (overlayLayout.currentTool == OverlayLayout.Tool.PEN) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchStart(pts[0], pts[1]);
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					touchMove(pts[0], pts[1]);
					invalidate();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					touchUp(pts[0], pts[1]);
					invalidate();
					break;
			}
		} else {
			// Each move stamps ceil(max(1, distance / 30)) noise squares from the new point back
			// toward the last one, so a 75 px move gives 3 stamps at fractions 0, 1/3 and 2/3.
			// Each stamp is the refilled 5 x 5 tile, greys 100 to 249, stretched to a 60 px square
			// centred on its point.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				Random rnd = new Random(System.currentTimeMillis());
				float x0, y0;
				paint.setAntiAlias(false);
				float cnt = (float) Math.ceil(Math.max(1, (float)Math.hypot(mX - pts[0], mY - pts[1]) / 30));
				for (int binIdx = 0; binIdx < cnt; binIdx++) {
					for (int i = 0; i < 5; i++) {
						for (int j = 0; j < 5; j++) {
							int noise = 100 + rnd.nextInt(150);
							noiseBitmap.setPixel(i, j, Color.rgb(noise, noise, noise));
						}
					}
				
					x0 = (int) (pts[0] + ((float)binIdx / cnt) * (mX - pts[0]));
					y0 = (int) (pts[1] + ((float)binIdx / cnt) * (mY - pts[1]));
					bitmapCanvas.drawBitmap(noiseBitmap,
							new Rect(0, 0, noiseBitmap.getWidth() - 1, noiseBitmap.getHeight() - 1),
							new RectF(x0 - 30, y0 - 30, x0 + 30, y0 + 30), paint);
				}
				invalidate();
			}
			// Every spray event, down included, records the point that the next move stamps back
			// toward.
			mX = pts[0];
			mY = pts[1];
		}
		return true;
	}

	public void setScreenshotBitmap(Bitmap b) {
		screenshotBitmap = b;
	}

	public void setOverlayLayout(OverlayLayout l) {
		overlayLayout = l;
	}

	/**
	 * Does nothing without a screenshot. A given bitmap is copied as mutable ARGB_8888, so strokes
	 * go into the copy and not the source; null yields a blank display-sized overlay.
	 */
	public void setOverlayBitmap(Bitmap bmp) {
		if (screenshotBitmap != null) {
			if (bmp == null) {
				bitmap = createEmptyBitmap();
			} else {
				bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
			}
			bitmapCanvas = new Canvas(bitmap);
		}
	}
}
