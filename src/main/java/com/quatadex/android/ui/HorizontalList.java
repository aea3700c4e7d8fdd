/*
 * A scroll view that shows every view from a ScreenshotsAdapter side by side in one horizontal
 * LinearLayout. All views are built at once and none are recycled. setAdapter throws away the old
 * row and builds a new one.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HorizontalList extends HorizontalScrollView {

    public HorizontalList(Context context) {
        super(context);
    }

    public HorizontalList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(ScreenshotsAdapter adapter) {
        final LinearLayout parent = new LinearLayout(getContext());
        parent.setOrientation(LinearLayout.HORIZONTAL);
        parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item view is created fresh, with no convertView and no parent, so no view is
            // reused.
            View v = adapter.getView(i, null, null);
            v.setClickable(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            parent.addView(v, params);
        }
        // The row takes the scroll view's own layout params. It becomes the single child that a
        // HorizontalScrollView allows.
        addView(parent, getLayoutParams());
    }

    public void setAdapter(ScreenshotsAdapter adapter) {
        // A HorizontalScrollView accepts only one direct child. The old row must be removed before
        // init adds a new one, or the add throws.
        this.removeAllViews();
        init(adapter);
    }
}
