/*
 * Confirmation dialog for deleting a screenshot, built on the generic dialog layout with the title
 * hidden. The negative button only dismisses the dialog. The positive button gets whatever
 * listener was stored through setPositiveButtonListener when onCreate runs. That listener must
 * therefore be set before the dialog is first created, and it must dismiss the dialog itself if
 * needed.
 */
package com.quatadex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quatadex.android.R;

public class DeleteScreenshotDialog extends Dialog implements View.OnClickListener {

	View.OnClickListener listener;
	Button negativeButton;
	Button positiveButton;

	public DeleteScreenshotDialog(Context context) {
		super(context);
	}

	public View.OnClickListener getPositiveButtonListener() {
		return listener;
	}

	@Override
	public void onClick(View v) {
		// Only the negative button is wired to this method, so a cancel never reaches the positive
		// listener.
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A colour of 0 is fully transparent, so only the layout's own background is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.setContentView(R.layout.quatadex_dialog_generic);
		findViewById(R.id.quatadex_generic_dialog_title)
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.quatadex_generic_dialog_body))
				.setText(R.string.quatadex_delete_screenshot_title);
		negativeButton = (Button) findViewById(R.id.quatadex_generic_dialog_negative_btn);
		negativeButton.setText(R.string.quatadex_delete_screenshot_negative);
		negativeButton.setOnClickListener(this);
		positiveButton = (Button) findViewById(R.id.quatadex_generic_dialog_positive_btn);
		positiveButton.setText(R.string.quatadex_delete_screenshot_positive);
		// The stored listener is read only here; calling the setter after creation does not rewire
		// the button.
		positiveButton.setOnClickListener(listener);
		setCancelable(true);
	}

	public void setPositiveButtonListener(View.OnClickListener listener) {
		this.listener = listener;
	}

}
