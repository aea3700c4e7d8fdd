/*
 * Wraps the single flag ResetPasscodeHandler derives from the server's answer.
 */
package com.quatadex.android.protocol.resetpasscode;

/**
 * The tester server's answer to a passcode reset; error is true when no new passcode was sent.
 */
public class ResetPasscodeResponse {

    public boolean error;

    public ResetPasscodeResponse(boolean error) {
        this.error = error;
    }
}
