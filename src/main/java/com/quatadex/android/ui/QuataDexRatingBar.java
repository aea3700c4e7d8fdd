/*
 * A rating bar that keeps every rating at or above minRating (zero), including values produced by
 * touch.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RatingBar;

public class QuataDexRatingBar extends RatingBar {

    private final float minRating = 0;

    public QuataDexRatingBar(Context context) {
        super(context, null, 0);
    }

    public QuataDexRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public QuataDexRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean dispatchResult = super.dispatchTouchEvent(event);
        // The current rating is re-applied after the base class handles the touch, so it passes
        // through the clamp below.
        setRating(getRating());
        return dispatchResult;
    }

    @Override
    public void setRating(float rating) {
        // Math.max raises any value below the minimum, so -1 becomes 0, while 3 passes unchanged.
        super.setRating(Math.max(rating, minRating));
    }
}
