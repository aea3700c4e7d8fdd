/*
 * Non-dismissable alert that tells the user the build is disabled and ends the app's process when
 * its only button is pressed.
 */
package com.quatadex.android.dialog;

import android.content.Context;
import android.view.View;

import com.quatadex.android.R;

public class DisableAppDialog extends AlertDialog implements View.OnClickListener {

	public DisableAppDialog(Context context) {
		super(context);
		setTitleText(R.string.quatadex_disabled_build_title);
		setBodyText(R.string.quatadex_disabled_build_body);
		setPositiveButton(R.string.quatadex_disabled_build_kill_button, this);
		// Back presses and outside touches are both turned off, so the button is the only way out.
		setDismissOnBack(false);
		setDismissOnClickOutside(false);
	}

	@Override
	public void onClick(View v) {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
