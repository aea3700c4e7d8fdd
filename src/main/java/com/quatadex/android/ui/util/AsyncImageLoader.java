/*
 * Fetches images over HTTP on a new thread per request and posts the decoded Bitmap, or null on
 * failure, to the main thread. A generation counter lets cancel discard every load already in
 * flight without stopping its thread. Each load remembers the counter at start and delivers only
 * if it is unchanged.
 */
package com.quatadex.android.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.quatadex.android.log.LibLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images from URLs on worker threads and hands each to its callback on the main thread.
 */
public class AsyncImageLoader {

    public interface Callback {
        void onImageLoaded(Bitmap b, String resourceUrl);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Raised by cancel(); loads started before it deliver nothing.
     */
    private volatile int generation;

    public void loadImage(final String url, final Callback callback) {
        // For example, a load starts at 0, cancel makes the counter 1, and the result posted later
        // sees 0 != 1 and is dropped.
        final int started = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compared on the main thread, so a cancel made there before this runnable
                        // runs always wins.
                        if (started == generation) {
                            callback.onImageLoaded(bitmap, url);
                        }
                    }
                });
            }
        }, "QuataDexImage").start();
    }

    public void cancel() {
        generation++;
    }

    static Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            InputStream in = connection.getInputStream();
            // decodeStream returns null for data that isn't an image, and that null reaches the
            // callback as well.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            LibLog.d("QuataDex", "Could not load " + url, e);
            return null;
        } finally {
            if (connection != null) {
                // Disconnects in all cases, including after a failed read.
                connection.disconnect();
            }
        }
    }
}
