package com.rennonix.dunkeng;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A tab of MainActivity: inflates its layout into itself and receives the replies that the
 * activity forwards to the tab on show.
 */
public class BaseView extends FrameLayout {

	protected BaseActivity vActivity;
	protected LayoutInflater vInflater;

	public BaseView(BaseActivity activity, int layout) {
		super(activity);
		vActivity = activity;
		vInflater = LayoutInflater.from(activity);
		vInflater.inflate(layout, this);
	}

	public void onHttpSuccess(String result, long flag) {
	}

	public void onHttpFail(int errorCode, long flag) {
	}
}
