/*
 * Keeps one process-wide LruCache of bitmaps keyed by file path, reached only through getInstance
 * so every caller shares the same entries.
 */
package com.quatadex.android.ui.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Thumbnails of screenshots and overlays by file path, at most maxSize of them.
 */
public class SmallBitmapCache extends LruCache<String, Bitmap> {

    private static SmallBitmapCache mInstance;

    /**
     * The first call's size holds for the shared cache.
     */
    public static synchronized SmallBitmapCache getInstance(int maxSize) {
        // Synchronized, so two first calls on different threads still create just one cache.
        if (mInstance == null) {
            mInstance = new SmallBitmapCache(maxSize);
        }
        return mInstance;
    }

    private SmallBitmapCache(int maxSize) {
        super(maxSize);
    }
}
