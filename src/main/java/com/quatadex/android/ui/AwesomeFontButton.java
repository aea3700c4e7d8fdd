/*
 * A Button that takes the FontAwesome typeface from a shared instance as soon as it is built,
 * whether it is inflated from XML or created in code.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.quatadex.android.ui.font.FontAwesome;

public class AwesomeFontButton extends Button {

    public AwesomeFontButton(Context context) {
        super(context);
        init(context);
    }

    public AwesomeFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        // Layout previews run in edit mode, so the font lookup is skipped there and the default
        // typeface shows.
        if (!isInEditMode()) {
            FontAwesome font = FontAwesome.getInstance(context);
            font.apply(this);
        }
    }

}
