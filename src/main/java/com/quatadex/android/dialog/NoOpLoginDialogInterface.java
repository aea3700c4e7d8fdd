/*
 * LoginDialogInterface whose login call ignores the username and password given.
 */
package com.quatadex.android.dialog;

final class NoOpLoginDialogInterface implements LoginDialogInterface {

    @Override
    public void login(final CharSequence username, final CharSequence password) {
    }

}
