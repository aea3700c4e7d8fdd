/*
 * Builds a generic dialog from a shared layout with a title, a body and two buttons, all hidden
 * until set. Each setter stores its resource id, shows its view and, for buttons, attaches the
 * listener. attachViews looks up the four views and hides them, so the setters only work once it
 * has run. show() calls the parent first and then replays every stored id above zero through the
 * same setters.
 */
package com.quatadex.android.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatadex.android.R;

public class AlertDialog extends QuataDexDialog {

	public TextView title;
	public TextView body;
	public Button positiveBtn;
	public Button negativeBtn;

	private int titleResId;
	private int bodyResId;
	private int positiveBtnResId;
	private View.OnClickListener positiveBtnOnClickListener;
	private int negativeBtnResId;
	private View.OnClickListener negativeBtnOnClickListener;

	public AlertDialog(Context context) {
		super(context, R.layout.quatadex_dialog_generic);
	}

	@Override
	void attachViews() {
		super.attachViews();
		title = (TextView) findViewById(R.id.quatadex_generic_dialog_title);
		title.setVisibility(View.GONE);
		body = (TextView) findViewById(R.id.quatadex_generic_dialog_body);
		body.setVisibility(View.GONE);
		positiveBtn = (Button) findViewById(R.id.quatadex_generic_dialog_positive_btn);
		positiveBtn.setVisibility(View.GONE);
		negativeBtn = (Button) findViewById(R.id.quatadex_generic_dialog_negative_btn);
		negativeBtn.setVisibility(View.GONE);
	}

	/**
	 * The id is also stored so that show() can apply it again later.
	 */
	public void setBodyText(int bodyResId) {
		this.bodyResId = bodyResId;
		body.setText(bodyResId);
		body.setVisibility(View.VISIBLE);
	}

	public void setNegativeButton(int negativeBtnResId,
			View.OnClickListener onClickListener) {
		this.negativeBtnResId = negativeBtnResId;
		this.negativeBtnOnClickListener = onClickListener;
		// The id and listener are stored before this check, so a null listener is still kept even
		// though the call throws.
		if (onClickListener == null) {
			throw new IllegalArgumentException(
					"Button onClickListener can't be null");
		}
		negativeBtn.setText(negativeBtnResId);
		negativeBtn.setVisibility(View.VISIBLE);
		negativeBtn.setOnClickListener(onClickListener);
	}

	public void setPositiveButton(int positiveBtnResId,
			View.OnClickListener onClickListener) {
		this.positiveBtnResId = positiveBtnResId;
		this.positiveBtnOnClickListener = onClickListener;
		if (onClickListener == null) {
			throw new IllegalArgumentException(
					"Button onClickListener can't be null");
		}
		positiveBtn.setText(positiveBtnResId);
		positiveBtn.setVisibility(View.VISIBLE);
		positiveBtn.setOnClickListener(onClickListener);
	}

	public void setTitleText(int titleResId) {
		this.titleResId = titleResId;
		title.setText(titleResId);
		title.setVisibility(View.VISIBLE);
	}

	@Override
	public void show() {
		super.show();
		if (titleResId > 0) {
			setTitleText(titleResId);
		}
		if (bodyResId > 0) {
			setBodyText(bodyResId);
		}
		if (positiveBtnResId > 0) {
			setPositiveButton(positiveBtnResId, positiveBtnOnClickListener);
		}
		if (negativeBtnResId > 0) {
			setNegativeButton(negativeBtnResId, negativeBtnOnClickListener);
		}
	}

}
