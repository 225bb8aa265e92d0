package com.rennonix.dunkeng.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CommonUtil {

	/**
	 * True for null, blank, and "null" (what String.valueOf gives for a null reply).
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	public static boolean isClientInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts an installed app, at className when one is given, else at its launcher activity.
	 */
	public static void launchClient(Context context, String className, String packageName, boolean newTask) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return;
		}
		if (!isNull(className)) {
			intent.setClassName(packageName, className);
		}
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * type 5: the date, e.g. 2013-12-02; type 14: the time of day, e.g. 16:05.
	 */
	public static String longToTime(long time, int type) {
		return new SimpleDateFormat(type == 5 ? "yyyy-MM-dd" : "HH:mm").format(new Date(time));
	}

	public static void showNetErrorMsg(Context context, int code) {
		Toast.makeText(context, "网络连接失败(" + code + ")", Toast.LENGTH_SHORT).show();
	}

	public static void showErrorMsg(Context context, JSONObject json) {
		Toast.makeText(context, json.optString("msg"), Toast.LENGTH_SHORT).show();
	}
}
