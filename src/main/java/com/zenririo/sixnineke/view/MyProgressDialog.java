/*
 * A ProgressDialog with a static factory that sets the message and cancelability, shows the
 * dialog, and returns it so the caller can dismiss it later.
 */
package com.zenririo.sixnineke.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带文字的进度条对话框
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}

	/**
	 * 创建并显示进度条（已显示时再调用 show() 不会重复显示）
	 * @param message 提示内容
	 * @param cancelable 能否取消
	 */
	public static MyProgressDialog show(Context context, String message, boolean cancelable) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
}
