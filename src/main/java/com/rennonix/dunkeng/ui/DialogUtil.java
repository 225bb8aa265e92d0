/*
 * Static helpers that build and show a platform dialog in one call and return it, so the caller
 * can dismiss it later.
 */
package com.rennonix.dunkeng.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

	/**
	 * Both buttons reach the listener; it tells them apart by BUTTON_POSITIVE.
	 */
	public static Dialog showOKCancelDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("确定", listener)
				.setNegativeButton("取消", listener).show();
	}

	public static Dialog showProgressDialog(Context context, String title, String message, DialogInterface.OnCancelListener listener) {
		// The two true arguments make the spinner indeterminate and let Back cancel the dialog,
		// which then calls listener; with a null listener, Back just closes it.
		return ProgressDialog.show(context, title, message, true, true, listener);
	}
}
