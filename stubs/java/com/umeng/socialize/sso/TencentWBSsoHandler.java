// Stand-in for the Umeng social SDK: Tencent Weibo SSO handler; no sign-in, callback does nothing.
package com.umeng.socialize.sso;

import android.content.Intent;
import com.umeng.socialize.controller.UMSsoHandler;

public class TencentWBSsoHandler extends UMSsoHandler {
	public TencentWBSsoHandler() {}

	@Override
	public int getRequestCode() { return 10103; }

	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {}
}
