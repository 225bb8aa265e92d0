// Stand-in for the Umeng social SDK: share config; logs platforms and keeps SSO handlers by request code.
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import com.umeng.socialize.controller.UMSsoHandler;

/**
 * Platform setup calls here only log; SSO handlers are kept by request code, a later one replacing
 * an earlier.
 */
public class SocializeConfig {
	private final SparseArray<UMSsoHandler> handlers = new SparseArray<UMSsoHandler>();

	public void supportWXPlatform(Context context, String appId, String url) { Log.d("UMSocial", "WX platform " + url); }

	public void supportWXCirclePlatform(Context context, String appId, String url) { Log.d("UMSocial", "WX circle platform " + url); }

	public void supportQQPlatform(Activity activity, String url) { Log.d("UMSocial", "QQ platform " + url); }

	public void setPlatformOrder(SHARE_MEDIA... platforms) { Log.d("UMSocial", "platform order " + java.util.Arrays.toString(platforms)); }

	public void setSsoHandler(UMSsoHandler handler) { handlers.put(handler.getRequestCode(), handler); }

	public UMSsoHandler getSsoHandler(int requestCode) { return handlers.get(requestCode); }
}
