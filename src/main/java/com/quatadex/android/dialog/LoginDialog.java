/*
 * Base login dialog that sends credentials to a QaLoginHandler and closes itself when the login
 * succeeds. On dismiss it refreshes the login, report and update notifications and passes the
 * identify response's splash message to a WelcomeDialog. This means setIdentifyResponse must be
 * called before the dialog can be dismissed. A back press closes the dialog only when the active
 * session already has a user; otherwise it clears notifications and ends the process.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.common.User;
import com.quatadex.android.notification.Notifier;
import com.quatadex.android.protocol.identify.IdentifyResponse;
import com.quatadex.android.protocol.login.LoginResponse;
import com.quatadex.android.protocol.model.Version;
import com.quatadex.android.session.QaLoginHandler;

@SuppressLint("ViewConstructor")
public class LoginDialog extends QuataDexDialog implements LoginDialogInterface, QaLoginHandler.OnLoginFinishedListener {

	private QaLoginHandler loginHandler;
	protected IdentifyResponse identifyResponse;
	protected CharSequence username;
	protected CharSequence password;

	private WelcomeDialog welcomeDialog;
	
	/**
	 * The version is read once, when the dialog object is constructed.
	 */
	private Version appVersion = MyApplication.appInfo.getVersion();
	private TextView txvAppVersion;

	public LoginDialog(Context context, int layout) {
		super(context, layout);
		setDismissOnClickOutside(false);
		this.loginHandler = new QaLoginHandler(context, MyApplication.mClient);
		this.welcomeDialog=new WelcomeDialog(context);
	}

	@Override
	public void dismiss() {
		Notifier.getInstance(getContext()).updateLoginNotification();
		Notifier.getInstance(getContext()).showReportNotification();
		Notifier.getInstance(getContext()).showUpdateNotification();
		super.dismiss();
		// This runs after super.dismiss(), so the welcome message is updated once the login dialog
		// has closed.
		welcomeDialog.setMessage(identifyResponse.getSplashMessage());
	}

	@Override
	public void login(CharSequence username, CharSequence password) {
		this.username = username;
		this.password = password;
		loginHandler.setOnLoginFinishedListener(this);
		// String.valueOf turns a null CharSequence into the text "null", which is what a quick
		// login sends as its password.
		loginHandler.login(String.valueOf(username), String.valueOf(password));
	}

	@Override
	public void onBackPressed() {
		if (!TextUtils.isEmpty(MyApplication.mClient.getActiveSession().getSessionInfo().getUser())) {
			dismiss();
		} else {
			Notifier.getInstance(getContext()).clearNotifications();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public void onLoginFinished(Context context, LoginResponse.Status status) {
		// Any status other than OK keeps the dialog open; subclasses handle those statuses after
		// calling this method.
		if (status == LoginResponse.Status.OK) {
			dismiss();
		}
	}

	void performQuickLogin(User user) {
		login(user.getEmail(), null);
	}

	public void setIdentifyResponse(IdentifyResponse response) {
		this.identifyResponse = response;
	}

	@Override
	public void show() {
		super.show();
		Notifier.getInstance(getContext()).clearNotifications();
		
		txvAppVersion = (TextView)findViewById(R.id.quatadex_login_app_version);
		// Layouts without the version TextView are allowed; the text is set only when the view
		// exists.
		if( null != txvAppVersion){
			String strVersion= getContext().getString(R.string.quatadex_login_app_version, appVersion.getName(),appVersion.getNumber());
			txvAppVersion.setText(strVersion);
		}
	}

}
