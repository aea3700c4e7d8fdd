/*
 * Shows the privacy_content string as plain text inside a ScrollView built in code, so long text
 * scrolls without a layout file; the window title comes from privacy_title.
 */
package com.caltedex.gamelobby;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 隐私政策页面
 */
public class PrivacyPolicyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.privacy_title);
		ScrollView scrollView = new ScrollView(this);
		TextView content = new TextView(this);
		content.setText(R.string.privacy_content);
		scrollView.addView(content);
		setContentView(scrollView);
	}
}
