/*
 * Picks the login dialog that fits the identify response, gives it the response and shows it.
 */
package com.quatadex.android.dialog;

import android.content.Context;

import com.quatadex.android.protocol.identify.IdentifyResponse;

public class LoginDialogWrapper {

	public void show(Context context, IdentifyResponse identifyResponse) {
		LoginDialog dialog;
		// With no known users the password form is shown; otherwise the quick login dialog is
		// shown.
		if (identifyResponse.getUsers().isEmpty()) {
			dialog = new PasswordLoginDialog(context);
		} else {
			dialog = new QuickLoginDialog(context);
		}
		dialog.setIdentifyResponse(identifyResponse);
		dialog.show();
	}

}
