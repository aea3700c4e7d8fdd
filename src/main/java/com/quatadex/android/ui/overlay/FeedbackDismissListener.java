/*
 * When the feedback description popup closes, restores full window opacity, which
 * showDescriptionWindow lowered to 0.4, and moves the toolbar selection back from the text button
 * to the pen button.
 */
package com.quatadex.android.ui.overlay;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.PopupWindow;

class FeedbackDismissListener implements PopupWindow.OnDismissListener {
	final FeedbackOverlayLayout layout;
	final Activity activity;
	
	FeedbackDismissListener(FeedbackOverlayLayout layout, Activity activity) {
		this.layout = layout;
		this.activity = activity;
	}
	
	@Override
	public void onDismiss() {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 1.0f;
		activity.getWindow().setAttributes(lp);
		layout.penIBtn.setSelected(true);
		layout.textIBtn.setSelected(false);
	}
}
