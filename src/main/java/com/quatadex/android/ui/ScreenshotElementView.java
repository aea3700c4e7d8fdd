/*
 * Gallery cell for one report item. It shows a scaled screenshot with its overlay on top, a
 * loading indicator and an optional next arrow. ScreenshotsAdapter inflates it and sets both
 * paths. Once the screenshot has loaded, loadNotify hides the indicator and enables the click that
 * opens the editor on this item.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quatadex.android.R;
import com.quatadex.android.ui.util.LocalAsyncImageLoader;
import com.quatadex.android.ui.util.ScreenshotImageView;
import com.quatadex.android.util.Protocol;

public class ScreenshotElementView extends LinearLayout implements View.OnClickListener, LocalAsyncImageLoader.LoadNotify {

    private String screenshotPath;
    private String overlayPath;
    /**
     * Child views bound in onFinishInflate. All of them are null until inflation completes.
     */
    ScreenshotImageView screenshotSmall;
    ScreenshotImageView screenshotOverlay;
    View nextScreenshotBtn;
    View screenshotContainer;
    View screenshotLoader;

    public ScreenshotElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenshotElementView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        screenshotSmall = (ScreenshotImageView) findViewById(R.id.quatadex_screenshot_small);
        screenshotOverlay = (ScreenshotImageView) findViewById(R.id.quatadex_screenshot_overlay);
        nextScreenshotBtn = findViewById(R.id.quatadex_gallery_next);
        screenshotContainer = findViewById(R.id.quatadex_screenshot_container);
        screenshotLoader = findViewById(R.id.quatadex_screenshot_loader);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        // Long presses go to the image container instead of the whole cell.
        screenshotContainer.setOnLongClickListener(l);
    }

    public void setScreenshotPath(String screenshotPath) {
        this.screenshotPath = screenshotPath;
        // Passes this view as the load callback, so loadNotify fires when the scaled bitmap is
        // ready.
        screenshotSmall.loadScaledBitmap(screenshotPath, this);
    }

    @Override
    public void loadNotify() {
    	screenshotLoader.setVisibility(View.GONE);
    	// The container becomes clickable only here, so taps before the image has loaded do
    	// nothing.
    	screenshotContainer.setOnClickListener(this);
    }

    public void setOverlayPath(String overlayPath) {
        this.overlayPath = overlayPath;
        screenshotOverlay.loadScaledBitmap(overlayPath);
    }

    public void showNext(boolean show) {
        nextScreenshotBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Opens the editor in edit mode as a PROBLEM report, using the overlay path last set,
        // which is null if setOverlayPath was never called.
        ScreenshotEditorActivity.startActivity(getContext(), screenshotPath, overlayPath, true,Protocol.MC.MessageType.PROBLEM);
    }
}
