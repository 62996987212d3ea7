/*
 * Builds an indeterminate loading dialog without showing it. The caller must show and dismiss it;
 * touching outside won't close it, but the back key still can.
 */
package com.evtenor.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class AlertDialogManager {

	/**
	 * 创建（不显示）一个“加载中”对话框，点外面不关闭
	 */
	public static Dialog createLoadingDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
