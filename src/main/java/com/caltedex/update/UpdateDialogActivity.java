/*
 * Shows one update prompt chosen by the dialog_type intent extra and turns the user's answer into
 * calls on VersionService. onCreate reads the extras and builds every button listener through
 * initEvent. onResume then creates the dialog for types 1 to 4, and onPause dismisses it, so the
 * prompt is rebuilt each time the activity returns to the foreground. The dialog is held in a
 * static field shared by all instances. Each listener dismisses the dialog and finishes the
 * activity, and most also stop VersionService.
 */
package com.caltedex.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.caltedex.utility.LogUtil;

import java.io.File;

/**
 * @ClassName: UpdateDialogActivity
 * @Description: 弹出一对话框，用于新版本更新的通知
 * 
 */
public class UpdateDialogActivity extends BaseActivity {

	private final String TAG = "UpdateDialogActivity";
	/**
	 * -1 means no type was given; onResume shows nothing for it, leaving an activity without a
	 * dialog until back is pressed.
	 */
	private int dialog_type = -1;
	private DialogInterface.OnClickListener ok_event_is_download = null;
	private DialogInterface.OnClickListener cancel_event_is_download = null;
	private DialogInterface.OnClickListener ok_event_cancel_download = null;
	private DialogInterface.OnClickListener cancel_event_cancel_download = null;
	private DialogInterface.OnClickListener ok_event_re_download = null;
	private DialogInterface.OnClickListener cancel_event_re_download = null;
	private DialogInterface.OnClickListener ok_event_install = null;
	private DialogInterface.OnClickListener ok_event_cancel_install = null;
	private String newVersionInfo = null;

	

	public static String PATH_UPDATE = "";
	public static File newVersionFile;
	/**
	 * Static so that any instance can dismiss a dialog left open by another before showing its
	 * own.
	 */
	public static AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Overwrites the public static path each time any instance is created.
		PATH_UPDATE = VersionService.getUpdatePath(this); // 下载目标文件夹
		// Extras must be read and listeners built here, before onResume, because showDialog is
		// handed these listener fields and a null listener would make its button only close the
		// dialog.
		if (dialog_type == -1) {
			dialog_type = getIntent().getIntExtra("dialog_type", -1);
			newVersionInfo = getIntent().getStringExtra("newVersionInfo");
			initEvent();
		}
		LogUtil.d(TAG, "---22  --msg_type =" + String.valueOf(dialog_type));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();

		// Clears any dialog still showing, so a resumed activity does not stack a second prompt on
		// top of an old one.
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		// 1: 提示下载, 2: 取消下载, 3: 重新下载, 4: 安装
		if (dialog_type == 1) {
			showDialog("检测到新版本：\n\n" + newVersionInfo
					+ "\n\n是否现在升级?", ok_event_is_download,
					cancel_event_is_download);
		} else if (dialog_type == 2) {
			showDialog(VersionService.getStringByName(this,"dialog_cancel_update"), ok_event_cancel_download,
					cancel_event_cancel_download);
			// Types 2 and 4 also redraw the download notification with the last known percentage.
			VersionService.instance.showDownloadingNotification(
					VersionService.downloadPercent);
		} else if (dialog_type == 3) {
			showDialog(VersionService.getStringByName(this,"dialog_download_version_fail"), ok_event_re_download,
					cancel_event_re_download);
		} else if (dialog_type == 4) {
			showDialog(VersionService.getStringByName(this,"dialog_download_finish"), ok_event_install,
					ok_event_cancel_install);
			VersionService.instance.showDownloadingNotification(
					VersionService.downloadPercent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}

	/**
	 * 
	 * @Title: initEvent
	 * @Description: 对话框响应监听
	 */
	private void initEvent() {
		ok_event_is_download = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only starts the download; VersionService is left running so it can keep
				// reporting progress.
				VersionService.startDownloadNewVersion();
				finish();
			}
		};
		cancel_event_is_download = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				stopService(new Intent(UpdateDialogActivity.this,
						VersionService.class));
				finish();
			}
		};
		ok_event_cancel_download = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				VersionService.cancelDownloadNewVersion();
				stopService(new Intent(UpdateDialogActivity.this,
						VersionService.class));
				finish();
			}
		};
		cancel_event_cancel_download = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Choosing cancel on the cancel-download prompt keeps the download going; only the
				// dialog and activity close.
				LogUtil.d(TAG, "continue download ");
				dialog.dismiss();
				finish();
			}
		};
		ok_event_re_download = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.d(TAG, "re download ");
				dialog.dismiss();
				VersionService.downloadPercent = 0;
				VersionService.restartDownloadNewVersion();
				finish();
			}
		};
		
		cancel_event_re_download = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.d(TAG, "cancel re download ");
				dialog.dismiss();
				stopService(new Intent(UpdateDialogActivity.this,
						VersionService.class));
				finish();
			}
		};
		
		ok_event_re_download = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				VersionService.restartDownloadNewVersion();
				finish();
			}
		};
		ok_event_install = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				stopService(new Intent(UpdateDialogActivity.this,
						VersionService.class));
				// finish only schedules teardown, so the activity is still usable as the Context
				// passed to installApk below.
				finish();
				File localFile;
				// Type 6 takes the file from this class's static field; every other type,
				// including 4, uses the file VersionService downloaded.
				if (dialog_type == 6) {
					localFile = newVersionFile;
				} else {
					localFile = VersionService.newVersionFile;
				}
				// 交给系统安装程序：7.0 起经 FileProvider 传 content URI
				DownloadHelper.installApk(UpdateDialogActivity.this, localFile.getPath(),
						VersionService.getStringByName(UpdateDialogActivity.this, "app_name"));
			}
		};
		ok_event_cancel_install = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				stopService(new Intent(UpdateDialogActivity.this,
						VersionService.class));
				finish();
			}
		};
	}

	/**
	 * @Title: showDialog
	 * @Description: 创建对话框
	 */
	private void showDialog(String str,
			DialogInterface.OnClickListener ok_event,
			DialogInterface.OnClickListener cancel_event) {
		alertDialog = new AlertDialog.Builder(this)
				.setTitle(VersionService.getStringByName(this,"app_name"))
				.setMessage(str)
				.setPositiveButton(VersionService.getStringByName(this,"dialog_btn_confirm"), ok_event)
				.setNegativeButton(VersionService.getStringByName(this,"dialog_btn_cancel"), cancel_event).create();
		// Outside taps no longer close the prompt, but the back key still cancels it without
		// running either listener.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
}
