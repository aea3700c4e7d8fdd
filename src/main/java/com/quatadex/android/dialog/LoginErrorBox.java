/*
 * Dismissable error banner for the login form with a text line and a close button. showError sets
 * the text, makes the box visible and slides it in. A close click plays the slide-out animation,
 * and its end callback sets the box to GONE. Only the slide-out animation has this class as its
 * listener, so the slide-in's end never hides the box.
 */
package com.quatadex.android.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatadex.android.R;

public class LoginErrorBox extends LinearLayout implements View.OnClickListener,
		Animation.AnimationListener {

	TextView errorText;
	View closeButton;

	public LoginErrorBox(Context context) {
		super(context);
	}

	public LoginErrorBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Hiding happens only after the slide-out has finished playing, so the animation stays on
		// screen.
		setVisibility(GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onClick(View v) {
		Animation slideOutAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.quatadex_slide_out);
		slideOutAnimation.setAnimationListener(this);
		startAnimation(slideOutAnimation);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must contain both child ids, or closeButton is null and the next line throws.
		errorText = (TextView) findViewById(R.id.quatadex_login_error_text);
		closeButton = findViewById(R.id.quatadex_login_error_close);
		closeButton.setOnClickListener(this);
	}

	public void showError(int errorTextId) {
		showErrorWithoutAnimation(errorTextId);
		Animation slideInAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.quatadex_slide_in);
		startAnimation(slideInAnimation);
	}

	/**
	 * Used directly when restoring state, so a recreated dialog shows the error without replaying
	 * the slide-in.
	 */
	public void showErrorWithoutAnimation(int errorTextId) {
		errorText.setText(errorTextId);
		setVisibility(VISIBLE);
	}

}
