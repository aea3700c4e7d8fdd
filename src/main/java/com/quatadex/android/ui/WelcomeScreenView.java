/*
 * Welcome-screen container that finds its confirm button by id after inflation and exposes it to
 * callers.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quatadex.android.R;

public class WelcomeScreenView extends FrameLayout {

    Button confirmButton;

    public WelcomeScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        confirmButton = (Button) findViewById(R.id.quatadex_welcome_screen_confirm_btn);
    }

    /**
     * Returns null if called before onFinishInflate has run.
     */
    public Button getConfirmButton() {
        return confirmButton;
    }

}
