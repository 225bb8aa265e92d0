/*
 * Builds the "more" menu screen: it wires the menu rows to one click handler, fills an ad slot,
 * checks for app updates and clears the image cache. The ad slot uses the banner list in DataModel
 * when it has entries; otherwise it shows a fixed download ad or an AdView. The update check
 * stores the flag that HttpRequest.update returns, and the HTTP callbacks forward only responses
 * matching that flag to mHandler. mHandler parses the JSON and may start an APK download bound to
 * a notification. Cache clearing runs on a background thread and reports back through a second
 * handler, and both paths share the dialog field.
 */
package com.rennonix.dunkeng.ui.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.BaseView;
import com.rennonix.dunkeng.Common;
import com.rennonix.dunkeng.R;
import com.rennonix.dunkeng.been.BannerBean;
import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.dunkeng.downloader.ApkLoadTask;
import com.rennonix.dunkeng.downloader.DownloadNotification;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.dunkeng.ui.DialogUtil;
import com.rennonix.dunkeng.utils.CommonUtil;
import com.rennonix.dunkeng.utils.LogUtil;
import com.rennonix.linyg.banner.AdSize;
import com.rennonix.linyg.banner.AdView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The two Handlers are anonymous inner classes that hold a reference to this view; the annotation
 * silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class MoreMain extends BaseView implements View.OnClickListener {
	/**
	 * Holds the progress dialog of whichever action, update check or cache clear, started last;
	 * the handlers dismiss whatever this field holds when their message arrives.
	 */
	private Dialog dialog;
	TextView tv_sendfriend;
	TextView tv_recommend;
	TextView tv_night;
	TextView tv_clean;
	TextView tv_about;
	TextView tv_idea;
	TextView tv_version;
	TextView tv_title;
	private int appid = 12;
	/**
	 * Compared against each callback's flag so that other requests routed through this view are
	 * not treated as the version check; it stays 0 until the first check.
	 */
	private long flag_request = 0;
	private String VERSION = "1";
	/**
	 * Message codes for mHandler; the failure case also carries the error code in arg1.
	 */
	private final int VERSION_REQUEST_SUCCESS = 200;
	private final int VERSION_REQUEST_FAIL = -100;
	private String updateurl;
	private String updatecontent;
	private LinearLayout ad_layout;
	private ImageView iv_shengqian;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Set inside the banner loop and read later by the click listener, so a click acts on whatever
	 * banner this field holds at that moment.
	 */
	private BannerBean adBanner;
	/**
	 * The base constructor is given the layout before initUI runs, so the findViewById lookups
	 * have views to find.
	 */
	public MoreMain(BaseActivity context) {
		super(context, R.layout.more_main);
		initUI();
	}

	public void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.title_more);
		tv_recommend = (TextView) findViewById(R.id.tv_recommend);
		tv_recommend.setOnClickListener(this);
		tv_about = (TextView) findViewById(R.id.tv_about);
		tv_about.setOnClickListener(this);
		tv_clean = (TextView) findViewById(R.id.tv_clean);
		tv_clean.setOnClickListener(this);
		tv_idea = (TextView) findViewById(R.id.tv_idea);
		tv_idea.setOnClickListener(this);
		tv_night = (TextView) findViewById(R.id.tv_night);
		tv_night.setOnClickListener(this);
		tv_sendfriend = (TextView) findViewById(R.id.tv_sendfriend);
		tv_sendfriend.setOnClickListener(this);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setOnClickListener(this);
		ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
		iv_shengqian = (ImageView) findViewById(R.id.iv_shengqian);
		showAD();
	}

	/**
	 * 控制广告的显示
	 */
	private void showAD() {
		iv_shengqian.setVisibility(View.VISIBLE);
		ArrayList<BannerBean> adBannerList  =  DataModel.adBannerLists;
		// When the list is null or empty, for example before any banner data is loaded, the fixed
		// ad is shown instead.
		if(adBannerList==null||adBannerList.size()==0){
			adShengQian();
		}else{
			adBanner(adBannerList);
		}
	}
	
	/**
	 * 显示Banner广告
	 * @param adBannerList
	 */
	private void adBanner(
			ArrayList<BannerBean> adBannerList) {
		LogUtil.i("adBannerList"+adBannerList.toString());
		// Fetches the singleton once and reuses it on later calls.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
		// Every pass targets the same image view and replaces its listener, so with three banners
		// the third one's listener is the one that stays.
		for(int i = 0;i<adBannerList.size();i++){
			adBanner = adBannerList.get(i);
			LogUtil.i("items222222222222222"+adBannerList.toString());
			LogUtil.i("getSkip_url:"+adBanner.getSkip_url());
			imageLoader.displayImage(adBanner.getImage_url(), iv_shengqian,options);
			iv_shengqian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 0 downloads the APK at skip_url with a progress notification, type 1
					// opens skip_url in WebViewActivity with the banner title, and any other type
					// does nothing.
					if(adBanner.getType()==0){
						Bitmap icon = ((BitmapDrawable) vActivity.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
						ApkLoadTask task = new ApkLoadTask(vActivity, adBanner.getSkip_url(), "萌妹不寂寞", icon);
						task.submit();
						DownloadNotification notification = new DownloadNotification(vActivity, null);
						notification.bind(task);
					}else if(1==adBanner.getType()){
						Intent aboutIntent = new Intent(vActivity,WebViewActivity.class);
						aboutIntent.putExtra("url", adBanner.getSkip_url());
						aboutIntent.putExtra("title", adBanner.getTitle());
						vActivity.startActivity(aboutIntent);
					}
				}
			});
		}
	}
	
	/**
	 * 显示省钱广告
	 */
	private void adShengQian() {
		// If the checked package is installed, the fixed image with its download action is shown;
		// otherwise a full-width AdView is added to ad_layout.
		boolean shengqian = CommonUtil.isClientInstalled(vActivity,"com.mile.zhuanqian");
		if(shengqian){
			iv_shengqian.setVisibility(View.VISIBLE);
			iv_shengqian.setImageResource(R.drawable.ad_shengqian);
			iv_shengqian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bitmap icon = ((BitmapDrawable) vActivity.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
					ApkLoadTask task = new ApkLoadTask(vActivity, "http://files.example/apk/742db1a.apk", "省钱助手", icon);
					task.submit();
					DownloadNotification notification = new DownloadNotification(vActivity, null);
					notification.bind(task);
				}
			});
		}else{
			AdView adView = new AdView(vActivity, AdSize.FIT_SCREEN);
			ad_layout.addView(adView);
		}
	}
	

	/**
	 * 检查版本更新
	 * 
	 * @param version
	 */
	private void request(String version) {
		// The progress dialog is shown before the request goes out, so either callback finds a
		// dialog to dismiss.
		dialog = DialogUtil.showProgressDialog(vActivity, "版本", vActivity.getString(R.string.check_version), null);
		flag_request = HttpRequest.update(vActivity, appid, Common.getInstance().getUid(vActivity), version);
	}

	@Override
	public void onHttpFail(int e, long flag) {
		// A mismatched flag skips the handler, but super still receives every result.
		if (flag_request == flag) {
			Message msg = new Message();
			msg.what = VERSION_REQUEST_FAIL;
			msg.arg1 = e;
			mHandler.sendMessage(msg);
		}
		super.onHttpFail(e, flag);
	}

	@Override
	public void onHttpSuccess(String result, long flag) {
		// The raw response text travels in msg.obj to mHandler, which parses it.
		if (flag_request == flag) {
			Message msg = new Message();
			msg.obj = result;
			msg.what = VERSION_REQUEST_SUCCESS;
			mHandler.sendMessage(msg);
		}
		super.onHttpSuccess(result, flag);
	}

	/**
	 * Processes the version-check outcome posted by the HTTP callbacks; its own updateurl and
	 * updatecontent hide the outer fields, and the update dialog reads these.
	 */
	Handler mHandler = new Handler() {
		private String updateurl;
		private String updatecontent;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case VERSION_REQUEST_SUCCESS:
				if (dialog != null) {
					dialog.dismiss();
				}
				// A null obj becomes the text "null", which the JSONObject constructor rejects, so
				// that case ends in the catch block after the dialog is closed.
				String result = String.valueOf(msg.obj);
				try {
					JSONObject json = new JSONObject(result);
					// For example, {"status":200,"updateurl":""} shows the up-to-date toast, and
					// so does a response with no updateurl key, because optString returns "". A
					// status other than 200 only closes the progress dialog.
					if (json.optInt("status") == 200) {
						updateurl = json.optString("updateurl");
						updatecontent = json.optString("updatecontent");
						if (updateurl.equals("")) {
							Toast.makeText(vActivity, "当前已是最新版本", Toast.LENGTH_LONG).show();
						} else {
							DialogUtil.showOKCancelDialog(vActivity, "版本更新", updatecontent, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The positive button downloads from the stored
											// updateurl; any other button just closes the dialog.
											if (which == DialogInterface.BUTTON_POSITIVE) {
												Bitmap icon = ((BitmapDrawable) vActivity.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
												ApkLoadTask task = new ApkLoadTask(vActivity, updateurl, "端坑版本更新", icon);
												task.submit();
												DownloadNotification notification = new DownloadNotification(vActivity, null);
												notification.bind(task);
											} else {
												dialog.dismiss();
											}
										}
									});
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			case VERSION_REQUEST_FAIL:
				if (dialog != null) {
					dialog.dismiss();
				}
				CommonUtil.showNetErrorMsg(vActivity, msg.arg1);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_version:
				request(VERSION);
				break;
			case R.id.tv_night:
				Toast.makeText(getContext(), "more_tv_night", Toast.LENGTH_LONG).show();
				break;
			case R.id.tv_idea:
				vActivity.startActivity(new Intent(vActivity, FeedbackActivity.class));
				break;
			case R.id.tv_clean:
				// Clearing runs off the UI thread; the worker then posts FINISH_SHOW to handler,
				// which dismisses the dialog and shows a toast.
				dialog = DialogUtil.showProgressDialog(vActivity, "清除缓存", vActivity.getString(R.string.clean_cache), null);
				new Thread() {
					public void run() {
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.clearMemoryCache();
						imageLoader.clearDiscCache();
						Message msg = new Message();
						msg.what = FINISH_SHOW;
						// The 1000 ms delay keeps the progress dialog on screen for at least a
						// second after clearing ends.
						handler.sendMessageDelayed(msg, 1000);
						super.run();
					};
					
				}.start();
				break;
			case R.id.tv_recommend:
				vActivity.startActivity(new Intent(vActivity, RecommendActivity.class));
				break;
			case R.id.tv_about:
				Intent aboutIntent = new Intent(vActivity,WebViewActivity.class);
				aboutIntent.putExtra("url", "http://app.example/api.php?c=index&a=about");
				aboutIntent.putExtra("title", vActivity.getString(R.string.about));
				vActivity.startActivity(aboutIntent);
				break;
		}
	}

	/**
	 * Only message code that handler acts on; other codes are ignored.
	 */
	private final int FINISH_SHOW = 1;

	/**
	 * Finishes the cache clear: closes the dialog field's progress dialog and confirms with a
	 * toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case FINISH_SHOW:
					if (dialog != null) {
						dialog.dismiss();
					}
					Toast.makeText(getContext(), vActivity.getString(R.string.clean_finish), Toast.LENGTH_LONG).show();
					break;
			}
		};
	};

}
