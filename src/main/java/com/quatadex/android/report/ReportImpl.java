/*
 * Starts a tester's report by capturing the topmost window to a PNG in the cache directory,
 * appending its path to the shared Report draft and opening the matching screen. A bug report adds
 * to whatever draft exists, so repeated bug reports collect several screenshots; feedback clears
 * the draft first. The capture runs synchronously before the screen is started, so it shows the
 * windows present at call time.
 */
package com.quatadex.android.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.quatadex.android.log.LibLog;
import com.quatadex.android.messages.Report;
import com.quatadex.android.ui.FeedbackActivity;
import com.quatadex.android.ui.ProblemActivity;
import com.quatadex.android.util.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts a report: takes a screenshot of the app's top window into a file, adds it to the report
 * and opens the problem or the feedback screen.
 */
public class ReportImpl {
    private static final String TAG = ReportImpl.class.getSimpleName();

    private final Context mContext;

    public ReportImpl(Context context) {
        // Application context, so this object does not hold on to the activity that created it.
        mContext = context.getApplicationContext();
    }

    public void reportBug() {
        takeScreenshot();
        ProblemActivity.start(mContext);
    }

    /**
     * Feedback carries one screenshot, so a draft left from before is dropped first.
     */
    public void reportFeedback() {
        Report.getInstance().clear();
        takeScreenshot();
        FeedbackActivity.start(mContext);
    }

    void takeScreenshot() {
        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        // With no window there is nothing to draw, and the caller still opens its screen without a
        // new screenshot.
        if (roots.length == 0) {
            LibLog.i(TAG, "No window to take a screenshot of");
            return;
        }
        // The last window added is the one on top.
        View view = WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // A view not yet laid out reports 0, so the display size is used instead and createBitmap
        // never gets a zero dimension.
        int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(mContext.getCacheDir(), Files.getRandomName("native_screen_", ".png"));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LibLog.d(TAG, "Could not save screenshot", e);
            // On failure no path is added, so the report screen opens without a new screenshot.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            // The bitmap is recycled in every case, after compress has written it, which frees its
            // pixels at once.
            bitmap.recycle();
        }
        Report.getInstance().addScreenshot(file.getAbsolutePath());
    }
}
