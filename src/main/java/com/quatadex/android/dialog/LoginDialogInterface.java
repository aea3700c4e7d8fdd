/*
 * Callback through which login views pass the entered credentials to their dialog.
 */
package com.quatadex.android.dialog;

public interface LoginDialogInterface {

	/**
	 * A shared instance of NoOpLoginDialogInterface that callers can use when no dialog is
	 * attached.
	 */
	public static final LoginDialogInterface EMPTY = new NoOpLoginDialogInterface();

	void login(CharSequence username, CharSequence password);

}
