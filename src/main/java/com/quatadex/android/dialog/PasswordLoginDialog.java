/*
 * Login dialog that shows the username/password form and sends that form's events through
 * LoginDialog. show() finds the form view after the layout is shown and makes this dialog its
 * login interface. Login results go first to the parent, which dismisses on OK, and then to the
 * form. Saving and restoring state are handed entirely to the form, so both need show() to have
 * run first.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.quatadex.android.R;
import com.quatadex.android.protocol.login.LoginResponse;

@SuppressLint("ViewConstructor")
public class PasswordLoginDialog extends LoginDialog {

	private LoginDialogPasswordAuthView loginDialogPasswordAuthView;

	public PasswordLoginDialog(Context context) {
		this(context, R.layout.quatadex_login_normal);
	}

	protected PasswordLoginDialog(Context context, int layout) {
		super(context, layout);
	}

	@Override
	public void onLoginFinished(Context context, LoginResponse.Status status) {
		super.onLoginFinished(context, status);
		// The form gets every status, including OK, so its loading overlay is hidden even after a
		// successful login.
		loginDialogPasswordAuthView.processAuthResult(status);
	}

	@Override
	protected void restoreState(Bundle lastBundle) {
		loginDialogPasswordAuthView.restoreState(lastBundle);
	}

	@Override
	protected Bundle saveState() {
		// Only the form's bundle is returned; subclasses such as the beta dialog add their own
		// keys to it.
		return loginDialogPasswordAuthView.saveState();
	}

	@Override
	public void show() {
		super.show();
		// This lookup happens only after super.show(), so loginDialogPasswordAuthView is null
		// until the first show().
		loginDialogPasswordAuthView = (LoginDialogPasswordAuthView) findViewById(
				R.id.quatadex_login_dialog_password_auth_view);
		loginDialogPasswordAuthView.setLoginInterface(this);
	}
}
