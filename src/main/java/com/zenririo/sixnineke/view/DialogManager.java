/*
 * Shows an exit confirmation dialog through one lazily created shared instance. Confirming
 * finishes only the given Activity.
 */
package com.zenririo.sixnineke.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 对话框管理类
 */
public class DialogManager {

	private static DialogManager INSTANCE;

	public static synchronized DialogManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DialogManager();
		}
		return INSTANCE;
	}

	/**
	 * 询问是否退出应用：确定则关闭该Activity，取消则关闭对话框
	 */
	public void showExitAppDialog(final Activity activity) {
		// The Activity must still be alive, because the builder uses it as the dialog's window
		// context.
		new AlertDialog.Builder(activity)
				.setMessage("确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
