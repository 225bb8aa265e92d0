// Stand-in for the Umeng social SDK: Sina Weibo SSO handler; no sign-in, callback does nothing.
package com.umeng.socialize.sso;

import android.content.Intent;
import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {
	public SinaSsoHandler() {}

	@Override
	public int getRequestCode() { return 10102; }

	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {}
}
