/*
 * Runs when the success popup closes. It restores the window alpha to full opacity, undoing the
 * 0.4 dim applied when the popup appeared, then finishes the editor activity.
 */
package com.quatadex.android.ui;

import android.view.WindowManager;
import android.widget.PopupWindow;

class EditorDismissListener implements PopupWindow.OnDismissListener {
    final ScreenshotEditorActivity activity;

    EditorDismissListener(ScreenshotEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().setAttributes(params);
        activity.finish();
    }
}
