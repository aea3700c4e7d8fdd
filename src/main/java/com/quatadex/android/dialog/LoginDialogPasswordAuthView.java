/*
 * Inflated view holding the email/password form, an anonymous login button, a loading overlay and
 * an error box. After inflation it binds its children and, outside the layout editor, runs init().
 * init() wires a text watcher and click handling and prefills the fields from configuration and
 * AuthStorage. A click hands the credentials to the LoginDialogInterface and shows the loading
 * page; processAuthResult hides it again and shows an error for non-OK results. saveState and
 * restoreState keep the field contents, focus and the error shown across recreation.
 */
package com.quatadex.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.auth.AuthStorage;
import com.quatadex.android.protocol.login.LoginResponse;

public class LoginDialogPasswordAuthView extends FrameLayout implements
		View.OnClickListener {

	private EditText emailEditText;
	private EditText passwordEditText;
	private Button loginBtn;
	private View anonymousBtn;

	private View loadingPage;
	private Animation animationFadeOut;
	private Animation animationFadeIn;
	/**
	 * This stays null until setLoginInterface is called, which must happen before the user can
	 * click.
	 */
	private LoginDialogInterface loginInterface = null;
	private LoginErrorBox errorContainer;

    /**
     * -1 means no error has been shown yet; otherwise this holds the string resource id last
     * displayed, so that saveState can store it.
     */
    int errorTextId = -1;

	private static final String EMAIL_KEY = "email";
	private static final String PASSWORD_KEY = "password";
	private static final String EMAIL_FOCUS_KEY = "email_focus";
	private static final String PASSWORD_FOCUS_KEY = "password_focus";
	private static final String ERROR_KEY = "error";

	private static final String ERROR_BOX = "error_box";

	public LoginDialogPasswordAuthView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public LoginDialogPasswordAuthView(Context context, AttributeSet attr,
			int defStyle) {
		super(context, attr, defStyle);
	}

	void init() {
		// The button starts disabled; from then on the watcher enables it only while both fields
		// are non-empty.
		loginBtn.setEnabled(false);
		LoginDialogTextWatcher textWatcher = new LoginDialogTextWatcher(
				emailEditText, passwordEditText, loginBtn);
		emailEditText.addTextChangedListener(textWatcher);
		passwordEditText.addTextChangedListener(textWatcher);
		animationFadeOut = AnimationUtils.loadAnimation(getContext(),
				R.anim.quatadex_login_fadeout);
		animationFadeIn = AnimationUtils.loadAnimation(getContext(),
				R.anim.quatadex_login_fadein);

		if (!TextUtils.isEmpty(MyApplication.mConfiguration.defaultUser)) {
			emailEditText.setText(MyApplication.mConfiguration.defaultUser);
		}

		loginBtn.setOnClickListener(this);
		anonymousBtn.setOnClickListener(this);
		if (MyApplication.mConfiguration.withUTest) {
			anonymousBtn.setVisibility(GONE);
		}

		// A stored username is applied after the configured default, so it replaces the default
		// when both exist.
		if (!TextUtils.isEmpty(AuthStorage.getInstance(getContext())
				.getUsername())) {
			emailEditText.setText(AuthStorage.getInstance(getContext())
					.getUsername());
		}
		if (!TextUtils.isEmpty(AuthStorage.getInstance(getContext())
				.getPassword())) {
			passwordEditText.setText(AuthStorage.getInstance(getContext())
					.getPassword());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == loginBtn) {
			loginInterface.login(emailEditText.getText(),
					passwordEditText.getText());
		}
		if (v == anonymousBtn) {
			loginInterface.login("anonymous@mail.example", null);
		}
		// Both registered buttons reach this line, so the loading overlay fades in for every login
		// attempt until processAuthResult hides it.
		loadingPage.setVisibility(View.VISIBLE);
		loadingPage.startAnimation(animationFadeIn);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		emailEditText = (EditText) findViewById(R.id.quatadex_login_email_edit);
		passwordEditText = (EditText) findViewById(R.id.quatadex_login_password_edit);
		loginBtn = (Button) findViewById(R.id.quatadex_login_btn_login);
		anonymousBtn = findViewById(R.id.quatadex_login_btn_anon_login);
		loadingPage = findViewById(R.id.quatadex_login_loading_page);
		errorContainer = (LoginErrorBox) findViewById(R.id.quatadex_login_error_container);
		// init() reads MyApplication configuration and AuthStorage, so it is skipped in the layout
		// editor's preview.
		if (!isInEditMode()) {
			init();
		}
	}

	public void processAuthResult(LoginResponse.Status status) {
		// Called for every login result; a failure shows its text, quatadex_login_error_<STATUS>.
		if (status != LoginResponse.Status.OK) {
			errorTextId = getResources().getIdentifier("quatadex_login_error_" + status.name(), "string", getContext().getPackageName());
			errorContainer.showError(errorTextId);
		}
		// The overlay is hidden for every status, including OK.
		loadingPage.setVisibility(View.GONE);
		loadingPage.startAnimation(animationFadeOut);
	}

	public void restoreState(Bundle lastBundle) {
		emailEditText.onRestoreInstanceState(lastBundle.getParcelable(EMAIL_KEY));
		passwordEditText.onRestoreInstanceState(lastBundle
				.getParcelable(PASSWORD_KEY));
		// If both focus flags were saved, the password field asks for focus last and keeps it.
		if (lastBundle.getBoolean(EMAIL_FOCUS_KEY)) {
			emailEditText.requestFocus();
		}
		if (lastBundle.getBoolean(PASSWORD_FOCUS_KEY)) {
			passwordEditText.requestFocus();
		}
		errorTextId = lastBundle.getInt(ERROR_KEY, -1);
		// The box is shown again only if it was VISIBLE when saved and an error id was stored, and
		// it is shown without the slide-in animation.
		if (lastBundle.getInt(ERROR_BOX) == View.VISIBLE && errorTextId != -1) {
			errorContainer.showErrorWithoutAnimation(errorTextId);
		}

	}

	public Bundle saveState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(EMAIL_KEY, emailEditText.onSaveInstanceState());
		bundle.putParcelable(PASSWORD_KEY, passwordEditText.onSaveInstanceState());
		bundle.putBoolean(EMAIL_FOCUS_KEY, emailEditText.hasFocus());
		bundle.putBoolean(PASSWORD_FOCUS_KEY, passwordEditText.hasFocus());
		bundle.putInt(ERROR_KEY, errorTextId);
		// The raw visibility constant is saved, and restoreState compares it with View.VISIBLE.
		bundle.putInt(ERROR_BOX, errorContainer.getVisibility());
		return bundle;
	}
	
	public void setLoginInterface(LoginDialogInterface loginInterface) {
		this.loginInterface = loginInterface;
	}
    
}
