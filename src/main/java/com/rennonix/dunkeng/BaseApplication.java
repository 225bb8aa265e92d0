/*
 * Sets up process-wide services when the app starts: the shared image loader, a receiver for
 * incoming message broadcasts, and the social-share controller. onCreate runs these in order.
 * initShare stores the controller in the static mController, which activities read later, so it
 * must run before they share anything. The receiver listens for MESSAGE_RECEIVED_ACTION at high
 * priority and passes the message extra to setCostomMsg, which shows it as a toast.
 */
package com.rennonix.dunkeng;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApplication extends Application {
	private static final String TAG = "BaseApplication";

	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	public static final String MESSAGE_RECEIVED_ACTION = "com.mile.zhuanqian.MESSAGE_RECEIVED_ACTION";

	public static UMSocialService mController;

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();
		// The loader uses three threads at normal priority and caps the memory cache at 2500000.
		// It keeps one size of each image in memory and names disc cache files by an MD5 hash.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
				.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY).memoryCacheSize(2500000).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).build();
		ImageLoader.getInstance().init(config);
		registerMessageReceiver();
		initShare();
	}

	/**
	 * Registers WeChat and WeChat Moments with the id and link from Config, then sets the order in
	 * which the share panel lists the five platforms.
	 */
	private void initShare() {
		// 获取友盟首选项对象
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

		// 设置分享内容，跳转URL
		mController.getConfig().supportWXPlatform(this, Config.WX_APPID, Config.WX_CONTENTURL);
		mController.getConfig().supportWXCirclePlatform(this, Config.WX_APPID, Config.WX_CONTENTURL);

		// 设置默认平台排序
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ);
	}

	@Override
	public void onTerminate() {
		// Unregisters the same instance that registerMessageReceiver stored in mMessageReceiver.
		unregisterReceiver(mMessageReceiver);
		super.onTerminate();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Other actions are ignored, even if they reach this receiver.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				// Appending "" turns a missing extra (null) into the text "null". That text then
				// fails to parse as an object and is shown as it is.
				setCostomMsg(messge + "");
			}
		}
	}

	private MessageReceiver mMessageReceiver;

	/**
	 * If the text is a JSON object, the toast shows its "n_content" value, or an empty string when
	 * that key is absent. Anything else that fails to parse is logged and shown raw in a short
	 * toast.
	 */
	private void setCostomMsg(String msg) {
		try {
			JSONObject json = new JSONObject(msg);
			Toast.makeText(this, json.optString("n_content"), Toast.LENGTH_LONG).show();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}

	}

}
