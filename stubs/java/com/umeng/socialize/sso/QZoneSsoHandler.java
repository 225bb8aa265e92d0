// Stand-in for the Umeng social SDK: QZone SSO handler; no sign-in, callback does nothing.
package com.umeng.socialize.sso;

import android.content.Intent;
import com.umeng.socialize.controller.UMSsoHandler;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(android.app.Activity activity) {}

	@Override
	public int getRequestCode() { return 10101; }

	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {}
}
