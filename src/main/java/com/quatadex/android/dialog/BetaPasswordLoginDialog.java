/*
 * Login dialog for beta builds with a second page for asking for a new passcode by email. show()
 * binds the extra views, hides the anonymous login layout and shows the forgot-passcode link only
 * when the identify response gives a regenerate URL. A ViewAnimator switches between the login
 * page (child 0) and the request page (child 1). Clicks and back presses move between the two
 * pages, and the reset callback returns to page 0 on success. saveState and restoreState add the
 * page index and the typed email to the parent's bundle.
 */
package com.quatadex.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.quatadex.android.R;
import com.quatadex.android.protocol.resetpasscode.ResetPasscodeHandler;
import com.quatadex.android.protocol.resetpasscode.ResetPasscodeResponse;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BetaPasswordLoginDialog extends PasswordLoginDialog implements
		View.OnClickListener, ResetPasscodeHandler.ResetPasscodeCallback {

	TextView forgotPasscodeTv;
	ViewAnimator forgotPasscodeViewAnimator;
	View requestNewPasscodeTv;
	View cancelRequestBtn;
	EditText forgotPasscodeEmail;
	View anonymousLoginLayout;
	/**
	 * Its callback is set to this dialog just before each request.
	 */
	ResetPasscodeHandler resetPasscodeHandler;

	public BetaPasswordLoginDialog(Context context) {
		super(context, R.layout.quatadex_beta_login_page);
		resetPasscodeHandler = new ResetPasscodeHandler(context);
	}

	@Override
	public void onBackPressed() {
		// On the request page, back returns to the login page instead of closing the dialog.
		if (forgotPasscodeViewAnimator.getDisplayedChild() == 1) {
			forgotPasscodeViewAnimator.showPrevious();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == forgotPasscodeTv) {
			forgotPasscodeViewAnimator.showNext();
		} else if (v == requestNewPasscodeTv) {
			resetPasscodeHandler.setResetPasscodeCallback(this);
			// The URL comes from identifyResponse, so setIdentifyResponse must have been called
			// before the user can get here.
			resetPasscodeHandler.resetPasscode(forgotPasscodeEmail.getText()
					.toString(),
					identifyResponse.getEndpoints().regeneratePasscodeUrl);
		} else if (v == cancelRequestBtn) {
			forgotPasscodeViewAnimator.showPrevious();
		}
	}

	@Override
	public void resetPasscodeCallback(ResetPasscodeResponse result) {
		// On failure the dialog stays on the request page so the email can be edited and sent
		// again.
		if (result.error) {
			Toast.makeText(getContext(),
					R.string.quatadex_login_beta_get_passcode_failure,
					Toast.LENGTH_SHORT).show();
		} else {
			forgotPasscodeViewAnimator.showPrevious();
			Toast.makeText(getContext(),
					R.string.quatadex_login_beta_get_passcode_success,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void restoreState(Bundle state) {
		// The page index is read from the inherited lastBundle field, not from the state argument.
		int displayedChild = lastBundle.getInt("app");
		// Switch the animator to the saved child without playing an animation
		try {
			Method showOnly = ViewAnimator.class.getDeclaredMethod("showOnly",
					int.class, boolean.class);
			showOnly.setAccessible(true);
			showOnly.invoke(forgotPasscodeViewAnimator, displayedChild, false);
			// mWhichChild is also written so that getDisplayedChild() reports the restored page.
			// If either reflective lookup fails, the error is printed and the dialog stays on its
			// current page.
			Field mWhichChild = ViewAnimator.class
					.getDeclaredField("mWhichChild");
			mWhichChild.setAccessible(true);
			mWhichChild.setInt(forgotPasscodeViewAnimator, displayedChild);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		// The parent's restore runs last, after this class's own keys have been applied.
		forgotPasscodeEmail.setText(state.getString("forgot"));
		super.restoreState(state);
	}

	@Override
	protected Bundle saveState() {
		// The parent's bundle is reused, so the keys "app" and "forgot" must not clash with keys
		// the parent writes.
		Bundle result = super.saveState();
		result.putInt("app", forgotPasscodeViewAnimator.getDisplayedChild());
		result.putString("forgot", forgotPasscodeEmail.getText().toString());
		return result;
	}

	@Override
	public void show() {
		// The views are looked up only after super.show(), so they are null before the first
		// show().
		super.show();
		anonymousLoginLayout = findViewById(R.id.quatadex_login_anonymous_layout);
		forgotPasscodeTv = (TextView) findViewById(R.id.quatadex_login_forgot_passcode);
		forgotPasscodeViewAnimator = (ViewAnimator) findViewById(R.id.quatadex_login_page_animator);
		requestNewPasscodeTv = findViewById(R.id.quatadex_forgot_passcode_action);
		cancelRequestBtn = findViewById(R.id.quatadex_forgot_passcode_action_cancel);
		forgotPasscodeEmail = (EditText) findViewById(R.id.quatadex_forgot_passcode_edit);
		((EditText) findViewById(R.id.quatadex_login_password_edit))
				.setHint(R.string.quatadex_login_beta_hint);
		anonymousLoginLayout.setVisibility(View.GONE);
		forgotPasscodeTv.setOnClickListener(this);
		requestNewPasscodeTv.setOnClickListener(this);
		cancelRequestBtn.setOnClickListener(this);
		// The link is hidden when the URL is null or empty, since there would be nowhere to send
		// the request.
		if (TextUtils.isEmpty(identifyResponse.getEndpoints().regeneratePasscodeUrl)) {
			forgotPasscodeTv.setVisibility(View.GONE);
		} else {
			forgotPasscodeTv.setVisibility(View.VISIBLE);
		}
	}
}
