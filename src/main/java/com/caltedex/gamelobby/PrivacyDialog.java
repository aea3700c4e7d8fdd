/*
 * Title-less dialog whose content comes from privacy_dialog; the no-title feature is requested
 * before setContentView, which the platform requires.
 */
package com.caltedex.gamelobby;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 隐私政策弹窗: tv_privacy_tips, btn_exit, btn_enter 在构造时就已加载, MainActivity 再设置它们
 */
public class PrivacyDialog extends Dialog {

	public PrivacyDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.privacy_dialog);
		// 只能通过 退出 / 同意 关闭
		setCancelable(false);
	}
}
