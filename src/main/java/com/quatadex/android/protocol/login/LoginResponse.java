/*
 * Maps the tester server's login status text onto a fixed set of outcomes; QaLoginHandler also
 * uses NO_CONNECTION when no answer came at all.
 */
package com.quatadex.android.protocol.login;

/**
 * The tester server's answer to a login.
 */
public class LoginResponse {

    /**
     * OK or why the login failed; a failure's text is R.string.quatadex_login_error_&lt;STATUS&gt;.
     */
    public enum Status {
        OK,
        /** e-mail unknown or passcode wrong */
        WRONG_CREDENTIALS,
        /** the server does not take this build or login */
        BAD_ENVIRONMENT,
        /** no answer from the server */
        NO_CONNECTION
    }

    /**
     * The server's status text as a Status; an unknown text is BAD_ENVIRONMENT.
     */
    public static Status parseStatus(String status) {
        try {
            // Matching is exact and case-sensitive: "OK" gives OK, while "ok" falls through to
            // BAD_ENVIRONMENT.
            return Status.valueOf(status);
        } catch (IllegalArgumentException e) {
            return Status.BAD_ENVIRONMENT;
        } catch (NullPointerException e) {
            return Status.BAD_ENVIRONMENT;
        }
    }
}
