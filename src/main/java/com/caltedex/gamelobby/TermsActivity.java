/*
 * Shows the terms_content string in a ScrollView built in code, titled with terms_title; it
 * mirrors the privacy page and needs no layout file.
 */
package com.caltedex.gamelobby;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 用户协议页面
 */
public class TermsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.terms_title);
		ScrollView scrollView = new ScrollView(this);
		TextView content = new TextView(this);
		content.setText(R.string.terms_content);
		scrollView.addView(content);
		setContentView(scrollView);
	}
}
