/*
 * A TextView that takes the Montserrat typeface from a shared instance as soon as it is built,
 * whether it is inflated from XML or created in code.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quatadex.android.ui.font.FontMontserrat;

public class MontserratTextView extends TextView {
    public MontserratTextView(Context context) {
        super(context);
        init(context);
    }

    public MontserratTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        // Layout previews run in edit mode, so the font lookup is skipped there and the default
        // typeface shows.
        if (!isInEditMode()) {
            FontMontserrat font = FontMontserrat.getInstance(context);
            font.apply(this);
        }
    }
}
