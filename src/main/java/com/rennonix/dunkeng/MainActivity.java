/*
 * Hosts the four-tab main screen. initUi binds the tab buttons, shows the picture tab and requests
 * banner data. HTTP results reaching this activity are passed on to whichever tab view is
 * currently shown. Two seconds after creation, a handler message checks the update text and URL
 * held by Common, and when both are set it offers a download dialog. onCreate also adds QQ, Qzone,
 * Sina and Tencent Weibo handlers to the shared share controller, and onActivityResult routes
 * sign-in results back to them.
 */
package com.rennonix.dunkeng;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.rennonix.dunkeng.downloader.ApkLoadTask;
import com.rennonix.dunkeng.downloader.DownloadNotification;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.dunkeng.ui.DialogUtil;
import com.rennonix.dunkeng.ui.view.ClassifyMain;
import com.rennonix.dunkeng.ui.view.CollectMain;
import com.rennonix.dunkeng.ui.view.MoreMain;
import com.rennonix.dunkeng.ui.view.PictureMain;
import com.rennonix.dunkeng.utils.CommonUtil;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private FrameLayout mainContainer;
	private TextView tab_picture;
	private TextView tab_classify;
	private TextView tab_collect;
	private TextView tab_more;

	/**
	 * Each tab view is created the first time its tab is chosen, then kept and reused, so its
	 * state survives switching tabs.
	 */
	private BaseView pictureMainView, classifyMainView, collectMainView, moreMainView;
	private final int COMMON_HANDLER_UPDATE = 10001;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Both values must pass CommonUtil.isNull. If either fails, nothing is shown and the
			// message is not sent again.
			case COMMON_HANDLER_UPDATE:
				String content = Common.getInstance().update_content;
				String url = Common.getInstance().update_url;
				if (!CommonUtil.isNull(content) && !CommonUtil.isNull(url)) {
					update(content, url);
				}

				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initUi();
		// The delay gives Common time to receive update details before they are read; the handler
		// fires once.
		mHandler.sendEmptyMessageDelayed(COMMON_HANDLER_UPDATE, 2000);

		// 添加调用QQ分享
		BaseApplication.mController.getConfig().supportQQPlatform(MainActivity.this, Config.WX_CONTENTURL);
		// 添加QQ空间
		BaseApplication.mController.getConfig().setSsoHandler(new QZoneSsoHandler(mActivity));
		// 新浪微博
		BaseApplication.mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 添加腾讯微博
		BaseApplication.mController.getConfig().setSsoHandler(new TencentWBSsoHandler());

	}

	private void initUi() {
		mainContainer = (FrameLayout) findViewById(R.id.main_group);
		tab_picture = (TextView) findViewById(R.id.tab_picture);
		tab_picture.setOnClickListener(this);

		tab_classify = (TextView) findViewById(R.id.tab_classify);
		tab_classify.setOnClickListener(this);

		tab_collect = (TextView) findViewById(R.id.tab_collect);
		tab_collect.setOnClickListener(this);

		tab_more = (TextView) findViewById(R.id.tab_more);
		tab_more.setOnClickListener(this);

		bottonStatus(R.id.tab_picture);

		// The banner request carries the app id and the user id, and its reply comes back through
		// onHttpSuccess or onHttpFail below.
		requestData();
	}

	private void requestData() {
		HttpRequest.banner(mActivity, Config.APPID, Common.getInstance().getUid(mActivity));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onHttpFail(int rescode, long flag) {
		// Only the first child of the container is checked; it is the single tab view that
		// bottonStatus keeps there. When the container is empty, only the base class handles the
		// result.
		if (mainContainer.getChildAt(0) != null) {
			((BaseView) mainContainer.getChildAt(0)).onHttpFail(rescode, flag);
		}
		super.onHttpFail(rescode, flag);
	}

	@Override
	public void onHttpSuccess(String response, long flag) {
		if (mainContainer.getChildAt(0) != null) {
			((BaseView) mainContainer.getChildAt(0)).onHttpSuccess(response, flag);
		}
		super.onHttpSuccess(response, flag);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tab_picture:
		case R.id.tab_classify:
		case R.id.tab_collect:
		case R.id.tab_more:
			bottonStatus(v.getId());
			break;

		default:
			break;
		}
	}

	/**
	 * Every tab is first reset to unselected and grey, and then only the chosen one is selected
	 * and turned white. An id that is not a tab leaves all four unselected.
	 */
	private void bottonStatus(int id) {
		tab_picture.setSelected(false);
		tab_picture.setTextColor(0xff999999);
		tab_classify.setSelected(false);
		tab_classify.setTextColor(0xff999999);
		tab_collect.setSelected(false);
		tab_collect.setTextColor(0xff999999);
		tab_more.setSelected(false);
		tab_more.setTextColor(0xff999999);
		switch (id) {

		case R.id.tab_picture:
			tab_picture.setSelected(true);
			tab_picture.setTextColor(0xffffffff);
			if (pictureMainView == null) {
				pictureMainView = new PictureMain(mActivity, BaseApplication.mController);
			}
			// The view is swapped only when a different type is shown. For example, tapping
			// Collect twice re-adds nothing the second time.
			if (!(mainContainer.getChildAt(0) instanceof PictureMain)) {
				mainContainer.removeAllViews();
				mainContainer.addView(pictureMainView);
			}
			break;
		case R.id.tab_classify:
			tab_classify.setSelected(true);
			tab_classify.setTextColor(0xffffffff);
			if (classifyMainView == null) {
				classifyMainView = new ClassifyMain(mActivity);
			}
			if (!(mainContainer.getChildAt(0) instanceof ClassifyMain)) {
				mainContainer.removeAllViews();
				mainContainer.addView(classifyMainView);
			}
			break;
		case R.id.tab_collect:
			tab_collect.setSelected(true);
			tab_collect.setTextColor(0xffffffff);
			if (collectMainView == null) {
				collectMainView = new CollectMain(mActivity);
			}
			if (!(mainContainer.getChildAt(0) instanceof CollectMain)) {
				mainContainer.removeAllViews();
				mainContainer.addView(collectMainView);
			}
			break;
		case R.id.tab_more:
			tab_more.setSelected(true);
			tab_more.setTextColor(0xffffffff);
			if (moreMainView == null) {
				moreMainView = new MoreMain(mActivity);
			}
			if (!(mainContainer.getChildAt(0) instanceof MoreMain)) {
				mainContainer.removeAllViews();
				mainContainer.addView(moreMainView);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * app升级
	 * 
	 * @param content
	 * @param url
	 */
	private void update(String content, final String url) {
		DialogUtil.showOKCancelDialog(mActivity, "版本更新", content, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the confirm button starts a download; cancel just closes the dialog.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// The launcher icon and a title made of the app name plus "版本更新" are given to
					// the download task for its display.
					Bitmap icon = ((BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
					ApkLoadTask apkLoadTask = new ApkLoadTask(mActivity, url, getString(R.string.app_name) + "版本更新", icon);
					// The task is submitted first, and then a notification is bound to it to show
					// its progress.
					apkLoadTask.submit();
					DownloadNotification downloadNotification = new DownloadNotification(mActivity, null);
					downloadNotification.bind(apkLoadTask);
				}
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The handler is looked up by request code among those registered in onCreate. Codes with
		// no handler are ignored.
		UMSsoHandler ssoHandler = BaseApplication.mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
