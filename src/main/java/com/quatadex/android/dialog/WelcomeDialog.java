/*
 * Shows a splash message whose confirm button dismisses it. setMessage shows a message only when
 * its text is non-empty and its hash differs from the stored one, then stores both, so a message
 * appears once. ReportDialog reopens the stored text through showMessage. Link spans are swapped
 * for ones that open the URL in a new task, and the shown text survives a detach through saveState
 * and restoreState.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.quatadex.android.R;
import com.quatadex.android.protocol.model.SplashMessage;
import com.quatadex.android.ui.WelcomeScreenView;

public class WelcomeDialog extends QuataDexDialog implements
        View.OnClickListener {

    private String message;

    private static final String WELCOME_TEXT = "welcome_text";

    /**
     * Preferences file and keys; ReportDialog reads the same file and message key.
     */
    private static final String QuataDex_SPLASH = "QuataDexSplash";

    private static final String QuataDex_SPLASH_HASH = "QuataDexSplashHash";

    private static final String QuataDex_SPLASH_MESSAGE = "QuataDexSplashMessage";

    TextView splashTextView;

    final SharedPreferences sharedPreferences;

    public WelcomeDialog(Context context) {
        super(context, R.layout.quatadex_welcome_screen);


        sharedPreferences = context.getSharedPreferences(QuataDex_SPLASH, Context.MODE_PRIVATE);

    }

    /**
     * Replaces each URLSpan with a BrowserUrlSpan over the same range and returns true; text that
     * is not a SpannableString is left alone and gives false.
     */
    static boolean fixTextView(TextView tv) {
        boolean isSpannable = false;
        if (tv.getText() instanceof SpannableString) {
            SpannableString spannable = (SpannableString) tv.getText();
            URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(),
                    URLSpan.class);
            for (URLSpan urlSpan : urlSpans) {
                // The range is read before removal, since a removed span reports -1.
                int start = spannable.getSpanStart(urlSpan);
                int end = spannable.getSpanEnd(urlSpan);
                spannable.removeSpan(urlSpan);
                urlSpan = new BrowserUrlSpan(urlSpan.getURL());
                spannable.setSpan(urlSpan, start, end, 0);
            }
            isSpannable = true;
        }
        return isSpannable;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected void restoreState(Bundle state) {
        splashTextView.setText(state.getString(WELCOME_TEXT));
        fixTextView(splashTextView);
        super.restoreState(state);
    }

    @Override
    protected Bundle saveState() {

        Bundle state = super.saveState();
        // Saved as a plain String, so spans are dropped and only the text is kept.
        state.putString(WELCOME_TEXT, splashTextView.getText().toString());

        return state;
    }

    @SuppressLint("NewApi")
    public void setMessage(final SplashMessage splashMessage) {

        String hash = sharedPreferences.getString(QuataDex_SPLASH_HASH, null);

        // A hash never stored reads as null and counts as different, so the first non-empty
        // message is shown.
        if (!splashMessage.hash.equals(hash) && !TextUtils.isEmpty(splashMessage.message)) {
            showMessage(splashMessage.message);

            // Each edit is applied on its own; apply writes to disk asynchronously.
            sharedPreferences.edit().putString(QuataDex_SPLASH_HASH, splashMessage.hash).apply();
            sharedPreferences.edit().putString(QuataDex_SPLASH_MESSAGE, splashMessage.message).apply();
        }
    }

    @Override
    public void show() {
        super.show();
        WelcomeScreenView welcomeScreenView = (WelcomeScreenView) this
                .findViewById(R.id.quatadex_welcome_screen_container);

        welcomeScreenView.getConfirmButton().setOnClickListener(this);

        splashTextView = (TextView) findViewById(R.id.quatadex_welcome_screen_content);
        // message must be set first, as showMessage does.
        splashTextView.setText(new SpannableStringBuilder(message));

        fixTextView(splashTextView);
    }

    public void showMessage(final String message) {

        this.message = message;

        show();
    }

    static class BrowserUrlSpan extends URLSpan {
        public BrowserUrlSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            try {
                Uri finalUri = Uri.parse(getURL());

                Context context = widget.getContext();
                final Intent intent = new Intent(Intent.ACTION_VIEW, finalUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

}
