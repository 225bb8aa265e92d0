/*
 * Wraps the private "dunkeng" preferences. A missing key reads as an empty string, and each write
 * commits synchronously on the calling thread. getInstance makes a new wrapper on every call.
 */
package com.rennonix.dunkeng.database;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

	private SharedPreferences sp;

	private SharedPreferenceUtil(Context context) {
		sp = context.getSharedPreferences("dunkeng", Context.MODE_PRIVATE);
	}

	public static SharedPreferenceUtil getInstance(Context context) {
		return new SharedPreferenceUtil(context);
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
