/*
 * Keeps the login button enabled only while both the email and password fields hold text.
 */
package com.quatadex.android.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

/**
 * One instance is added to both fields, so a change to either field rechecks both.
 */
public class LoginDialogTextWatcher implements TextWatcher {

	private EditText emailEditText;
	private EditText passwordEditText;
	private Button loginBtn;

	public LoginDialogTextWatcher(EditText emailEditText,
			EditText passwordEditText, Button loginBtn) {
		this.emailEditText = emailEditText;
		this.passwordEditText = passwordEditText;
		this.loginBtn = loginBtn;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// For example, if the email is "a" and the password is empty, the button stays disabled
		// until a character is typed in the password field.
		boolean shouldBeEnabled = !TextUtils.isEmpty(emailEditText.getText())
				&& !TextUtils.isEmpty(passwordEditText.getText());
		loginBtn.setEnabled(shouldBeEnabled);
	}

}
