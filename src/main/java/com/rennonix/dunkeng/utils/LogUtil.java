/*
 * Thin wrappers that log verbose and info messages under one fixed tag.
 */
package com.rennonix.dunkeng.utils;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "dunkeng";

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
