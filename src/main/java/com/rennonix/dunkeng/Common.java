package com.rennonix.dunkeng;

import android.content.Context;

import com.rennonix.dunkeng.database.SharedPreferenceUtil;
import com.rennonix.dunkeng.utils.CommonUtil;

import java.util.UUID;

public class Common {

	private static Common instance;

	/**
	 * Filled from the banner reply when the server offers a newer version.
	 */
	public String update_content;
	public String update_url;

	public static synchronized Common getInstance() {
		if (instance == null) {
			instance = new Common();
		}
		return instance;
	}

	/**
	 * The user id, made once and kept in the preferences.
	 */
	public String getUid(Context context) {
		SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance(context);
		String uid = sp.getString("uid");
		if (CommonUtil.isNull(uid)) {
			uid = UUID.randomUUID().toString().replace("-", "");
			sp.putString("uid", uid);
		}
		return uid;
	}
}
