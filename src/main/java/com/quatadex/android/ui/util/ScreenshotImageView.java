/*
 * Shows an image file either decoded whole on the calling thread or through a
 * LocalAsyncImageLoader started for this view, which can report back through a LoadNotify.
 */
package com.quatadex.android.ui.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows a screenshot file, at full size or as a thumbnail loaded in the background.
 */
public class ScreenshotImageView extends ImageView {

    public ScreenshotImageView(Context context) {
        super(context);
    }

    public ScreenshotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decodes the full file on the calling thread; BitmapFactory.decodeFile returns null for a
     * missing or undecodable file, which leaves the view empty.
     */
    public void loadBitmap(String path) {
        setImageBitmap(BitmapFactory.decodeFile(path));
    }

    public void loadScaledBitmap(String path) {
        loadScaledBitmap(path, null);
    }

    /**
     * A null path (no overlay yet) shows nothing.
     */
    public void loadScaledBitmap(String path, LocalAsyncImageLoader.LoadNotify notify) {
        if (path == null) {
            setImageBitmap(null);
            return;
        }
        new LocalAsyncImageLoader(this, path, notify).start();
    }
}
