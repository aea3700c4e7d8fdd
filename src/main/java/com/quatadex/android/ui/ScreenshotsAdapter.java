/*
 * ListView adapter that shows the Report's items as ScreenshotElementView cells. Count and
 * contents are read from reportItems on every call, so each call reflects the list as it is at
 * that moment.
 */
package com.quatadex.android.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quatadex.android.R;
import com.quatadex.android.messages.Report;

@SuppressLint("ViewHolder")
public class ScreenshotsAdapter extends BaseAdapter {
    final ProblemActivity problemActivity;
    final Report report;
    final LayoutInflater inflater;

    public ScreenshotsAdapter(ProblemActivity problemActivity, Report report) {
        this.problemActivity = problemActivity;
        this.report = report;
        this.inflater = LayoutInflater.from(problemActivity);
    }

    @Override
    public int getCount() {
        return report.reportItems.size();
    }

    @Override
    public Object getItem(int position) {
        return report.reportItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated for every position and convertView is ignored. The class
        // suppresses the ViewHolder lint warning.
        ScreenshotElementView ssv = (ScreenshotElementView) inflater.inflate(R.layout.quatadex_screenshot_element,
                parent, false);
        ssv.setScreenshotPath(report.reportItems.get(position).screenshotPath);
        ssv.setOverlayPath(report.reportItems.get(position).overlayPath);
        ssv.setOnLongClickListener(new ScreenshotLongClickListener(problemActivity, report.reportItems.get(position).screenshotPath));
        // The next arrow shows on every cell except the last. With 3 items, positions 0 and 1 show
        // it and position 2 hides it.
        ssv.showNext(position != getCount() - 1);
        return ssv;
    }
}
