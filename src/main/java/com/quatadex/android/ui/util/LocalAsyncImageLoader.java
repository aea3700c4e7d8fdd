/*
 * A one-shot Thread: once started, it looks up the path in SmallBitmapCache and, on a miss,
 * decodes and caches a thumbnail. It then sets the result on the ImageView and calls notify on the
 * main thread. A failed decode is not cached and sets a null bitmap.
 */
package com.quatadex.android.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Decodes a local image file, scaled down to a thumbnail, off the main thread and shows it in an
 * ImageView. Thumbnails are kept in SmallBitmapCache.
 */
public class LocalAsyncImageLoader extends Thread {

    /**
     * Told on the main thread once the image is showing.
     */
    public interface LoadNotify {
        void loadNotify();
    }

    /**
     * Longest side of a thumbnail, in pixels.
     */
    static final int THUMBNAIL_SIZE = 200;

    final ImageView imageView;
    final String path;
    final LoadNotify notify;
    final Handler uiHandler = new Handler(Looper.getMainLooper());

    public LocalAsyncImageLoader(ImageView imageView, String path, LoadNotify notify) {
        this.imageView = imageView;
        this.path = path;
        this.notify = notify;
    }

    @Override
    public void run() {
        SmallBitmapCache cache = SmallBitmapCache.getInstance(10);
        Bitmap bitmap = cache.get(path);
        if (bitmap == null) {
            bitmap = decodeScaled(path);
            if (bitmap != null) {
                // Only successful decodes are cached, so a failing path is tried again on the next
                // load.
                cache.put(path, bitmap);
            }
        }
        final Bitmap result = bitmap;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null result clears the view's image.
                imageView.setImageBitmap(result);
                if (notify != null) {
                    notify.loadNotify();
                }
            }
        });
    }

    static Bitmap decodeScaled(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // This first pass reads only the dimensions and allocates no pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        // Doubles the sample while halving once more still leaves the longest side at least
        // THUMBNAIL_SIZE. For 1080x1920 it steps 1, 2, 4, 8 and stops because 1920/16 = 120,
        // giving about 135x240. A larger image ends with a longest side from THUMBNAIL_SIZE up to
        // just under twice it.
        while (Math.max(o.outWidth, o.outHeight) / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        // Fresh options turn inJustDecodeBounds off, so the real decode returns pixels.
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }
}
