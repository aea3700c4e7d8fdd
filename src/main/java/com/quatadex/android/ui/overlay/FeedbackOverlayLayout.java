/*
 * Feedback variant of the overlay editor: it inflates its own editor layout, offers the pen and an
 * eraser, and adds a text button that opens a dimmed popup for title, description and contact. The
 * getters read those popup fields, so they return what the user typed even after the popup closes.
 * The popup is built once in init, and its dismiss listener undoes the dimming and resets the
 * button selection.
 */
package com.quatadex.android.ui.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.quatadex.android.R;

public class FeedbackOverlayLayout extends OverlayLayout {
	public ImageButton clearIBtn;
	public ImageButton textIBtn;
	public ImageButton penIBtn;
	private Activity activity;

	public PopupWindow popupWindow;
	public EditText titleEt;
	public EditText descriptionEt;
	public EditText contactEt;

	private int popupWidth;
	private int popupHeight;

	private static final int MARGIN_SIZE = 48;

	/**
	 * super(activity) runs the overridden init before this line, so this.activity is still null
	 * during init, which works from its parameter instead; the fields set there survive because
	 * none of them has an initializer in this class.
	 */
	public FeedbackOverlayLayout(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Sizes the popup from the shorter screen side minus a 48 px margin on each side, with height
	 * two thirds of the width: 1080 x 1920 gives 984 x 656, and the same in landscape.
	 */
	private void initDescriptionWindow(Activity activity) {

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		boolean isLandscape = metrics.widthPixels > metrics.heightPixels;
		int width = (isLandscape ? metrics.heightPixels : metrics.widthPixels) - 2 * MARGIN_SIZE;
		popupWidth = width;
		popupHeight = 2 * width / 3;

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.quatadex_feedback_description, null);
		popupWindow = new PopupWindow(popupView, popupWidth, popupHeight, true);
		titleEt = (EditText) popupView.findViewById(R.id.quatadex_report_title);
		descriptionEt = (EditText) popupView.findViewById(R.id.quatadex_report_message_edit);
		contactEt = (EditText) popupView.findViewById(R.id.quatadex_report_contact_edit);
		// Must run after contactEt is found, since it writes into that field.
		setDefaultContact(activity);

		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setOnDismissListener(new FeedbackDismissListener(this, activity));

	}

	
	/**
	 * Prefills the contact from "Contact" in the "QuataDexFeedback" preferences. A missing or
	 * empty value leaves the field as inflated.
	 */
	private void setDefaultContact(Activity activity) {
		String defaultContact = activity.getApplicationContext()
			.getSharedPreferences("QuataDexFeedback", Context.MODE_PRIVATE)
			.getString("Contact", "");
		if (!TextUtils.isEmpty(defaultContact)) {
			contactEt.setText(defaultContact);
		}
	}

	@Override
	public String getContact() {
		return contactEt.getText().toString();
	}

	@Override
	public String getDescription() {
		return descriptionEt.getText().toString();
	}

	@Override
	public String getTitle() {
		return titleEt.getText().toString();
	}

	/**
	 * Replaces the base init with the feedback layout; the popup is built here, and uiHandler is
	 * set for the BitmapUpdater that BitmapLoadThread posts.
	 */
	@Override
	public void init(Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		content = inflater.inflate(R.layout.quatadex_feedback_editor, null);
		overlayView = (OverlayView) content.findViewById(R.id.quatadex_feedback_overlay);
		overlayView.setOverlayLayout(this);
		header = content.findViewById(R.id.quatadex_feedback_overlay_header);
		toolbar = content.findViewById(R.id.quatadex_feedback_overlay_toolbar);

		penIBtn = (ImageButton) content.findViewById(R.id.quatadex_feedback_overlay_pencil);
		penIBtn.setOnClickListener(this);
		penIBtn.setSelected(true);
		currentTool = Tool.PEN;

		textIBtn = (ImageButton) content.findViewById(R.id.quatadex_feedback_overlay_text);
		textIBtn.setOnClickListener(this);

		clearIBtn = (ImageButton) content.findViewById(R.id.quatadex_feedback_overlay_eraser);
		clearIBtn.setOnClickListener(this);

		reportButton = content.findViewById(R.id.quatadex_feedback_overlay_report);
		deleteButton = content.findViewById(R.id.quatadex_feedback_overlay_cancel);
		initDescriptionWindow(activity);
		uiHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * The text button does not change currentTool; it only marks its button and opens the popup,
	 * and the pen button leaves textIBtn selected until the popup's dismiss listener clears it.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.quatadex_feedback_overlay_eraser) {
			clear();
		} else if (id == R.id.quatadex_feedback_overlay_pencil) {
			penIBtn.setSelected(true);
			currentTool = Tool.PEN;
		} else if (id == R.id.quatadex_feedback_overlay_text) {
			penIBtn.setSelected(false);
			textIBtn.setSelected(true);
			showDescriptionWindow(activity, false, false);
		}
	}

	/**
	 * Red hints are set only when a flag is true and are not reset here. The popup hangs below the
	 * header, shifted to centre it: for a 1080 px wide screen and a 984 px popup the x offset is
	 * (1080 - 984) / 2 = 48.
	 */
	public void showDescriptionWindow(Activity activity, boolean isTitleHintRed, boolean isDescriptionHintRed) {
		if (isTitleHintRed) {
			titleEt.setHintTextColor(Color.RED);
		}

		if (isDescriptionHintRed) {
			descriptionEt.setHintTextColor(Color.RED);
		}

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.4f;
		activity.getWindow().setAttributes(lp);
		popupWindow.showAsDropDown(header, (metrics.widthPixels - popupWidth) / 2, MARGIN_SIZE);
	}

}
