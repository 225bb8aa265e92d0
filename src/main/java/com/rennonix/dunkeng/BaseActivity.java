package com.rennonix.dunkeng;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;

/**
 * Base of every screen. HttpRequest calls onHttpSuccess/onHttpFail on the main thread with
 * the flag it returned for the request.
 */
public class BaseActivity extends Activity {

	protected BaseActivity mActivity;
	protected LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mInflater = LayoutInflater.from(this);
	}

	public void onHttpSuccess(String result, long flag) {
	}

	public void onHttpFail(int errorCode, long flag) {
	}
}
