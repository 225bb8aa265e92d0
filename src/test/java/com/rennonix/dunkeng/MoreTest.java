/*
 * Robolectric tests for the More tab and what it opens: version check and update download, cache
 * cleaning, the recommend list, the about page, feedback, the ad area, push messages and the page
 * indicator's drawing. Each test starts the Stub helper, marks external storage mounted and clears
 * two static fields. more() launches MainActivity, opens the More tab, taps an item and builds
 * whatever activity that tap started. Downloads are checked through the notification they post:
 * its content intent must view the saved file under download/ as an APK, and the file must not be
 * empty.
 */
package com.rennonix.dunkeng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.dunkeng.ui.PageIndicatorView;
import com.rennonix.dunkeng.ui.XListView;
import com.rennonix.dunkeng.ui.view.MoreMain;
import com.rennonix.dunkeng.ui.view.WebViewActivity;
import com.rennonix.linyg.banner.AdView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private MainActivity main;

	@Before
	public void server() throws Exception {
		Stub.start();
		ShadowEnvironment.setExternalStorageState("mounted");
		// Cleared before each test so the wait on update_url and the checks on adBannerLists see
		// only values set in this test.
		DataModel.adBannerLists = null;
		Common.getInstance().update_url = null;
	}

	private Activity more(int id) throws Exception {
		main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tab_more).performClick();
		main.findViewById(id).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		// Null when the tap started no activity, as with the version check, which runs inside
		// MainActivity.
		return i == null ? null
				: Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void downloaded(String name, String title) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "download/" + name);
		NotificationManager nm = (NotificationManager) main.getSystemService("notification");
		Stub.waitFor(() -> {
			// Scans every posted notification for one that views the file; its type and title are
			// asserted at once, so a match with the wrong title fails instead of waiting.
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				Intent i = shadowOf(n.contentIntent).getSavedIntent();
				if (Uri.fromFile(f).equals(i.getData()) && Intent.ACTION_VIEW.equals(i.getAction())) {
					assertEquals("application/vnd.android.package-archive", i.getType());
					assertEquals("点击安装\t\t" + title, n.extras.getString(Notification.EXTRA_TITLE));
					return true;
				}
			}
			return false;
		});
		// A non-empty file shows the download wrote data, not just a notification.
		assertTrue(f.length() > 0);
	}

	private void okUpdate() throws Exception {
		// The check first shows a ProgressDialog; once another dialog has replaced it, that latest
		// dialog is the update prompt, and its positive button starts the download.
		Stub.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		downloaded("dunkeng.apk", "端坑版本更新");
	}

	@Test
	public void versionCheck() throws Exception {
		// The served version decides the outcome: 1 leads to the toast checked below, 12 to the
		// update prompt.
		StubServer.setAppVersion(1);
		more(R.id.tv_version);
		// The progress dialog shows as soon as the check starts.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Stub.waitFor(() -> "当前已是最新版本".equals(toast()));
		StubServer.setAppVersion(12);
		main.findViewById(R.id.tv_version).performClick();
		okUpdate();
	}

	@Test
	public void startupOffersUpdate() throws Exception {
		main = Robolectric.setupActivity(MainActivity.class);
		// Launch alone runs the update check and loads two banners.
		Stub.waitFor(() -> Common.getInstance().update_url != null);
		assertEquals(2, DataModel.adBannerLists.size());
		// No prompt yet; it appears only after the 2 s of main-looper time idled below.
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		okUpdate();
	}

	@Test
	public void cleanCache() throws Exception {
		ImageLoader il = ImageLoader.getInstance();
		// A memory entry and a disc file, both keyed from k, give the clean something to remove.
		il.getMemoryCache().put("k_1x1", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		File f = il.getDiscCache().get("k");
		f.getParentFile().mkdirs();
		f.createNewFile();
		more(R.id.tv_clean);
		Stub.waitFor(() -> {
			// Each poll advances the main looper 500 ms, so delayed posts from the clean run
			// before the toast is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return main.getString(R.string.clean_finish).equals(toast());
		});
		assertNull(il.getMemoryCache().get("k_1x1"));
		assertFalse(f.exists());
	}

	private static void drag(XListView l, int from, int to) {
		// Steps y from from toward to in tenths: with 400 and 0 the step is -40, sending DOWN at
		// 400, MOVE from 360 down to 40, and UP at 0. Since y must land exactly on to, to - from
		// must be a non-zero multiple of 10.
		for (int y = from, a = 0; a != 1; y += (to - from) / 10) {
			a = y == from ? 0 : y == to ? 1 : 2;
			// Action codes 0, 1 and 2 are MotionEvent's DOWN, UP and MOVE.
			l.onTouchEvent(MotionEvent.obtain(0, 0, a, 0, y, 0));
		}
	}

	@Test
	public void recommendPagesRefreshesDownloads() throws Exception {
		Activity a = more(R.id.tv_recommend);
		XListView l = (XListView) a.findViewById(R.id.recommend_lv);
		ListAdapter ad = l.getAdapter();
		// Page one gives 12 rows, with the footer at 11.
		Stub.waitFor(() -> ad.getCount() == 12);
		TextView f = (TextView) ad.getView(11, null, l);
		Stub.failing(() -> drag(l, 400, 0), () -> "加载更多".equals(f.getText())); // page 2 is asked again
		// Dragging up 400 px at the list's end loads page 2, adding two rows.
		drag(l, 400, 0);
		Stub.waitFor(() -> ad.getCount() == 14);
		// Dragging down 2000 px refreshes, back to page one's 12 rows.
		drag(l, 0, 2000);
		Stub.waitFor(() -> ad.getCount() == 12);
		ad.getView(2, null, l).findViewById(R.id.btn_download).performClick();
		// After the download, a reply with allpage 0 and an empty list is fed straight in, tagged
		// with the activity's own flag_request read by reflection.
		downloaded("torch.apk", "手电筒");
		((BaseActivity) a).onHttpSuccess("{\"status\":200,\"allpage\":0,\"list\":[]}", ReflectionHelpers.getField(a, "flag_request"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有可下载项", toast());
	}

	@Test
	public void aboutPageAndNightToast() throws Exception {
		Activity a = more(R.id.tv_about);
		// The about item opens the web page with the about title and the about API URL.
		assertTrue(a instanceof WebViewActivity);
		assertEquals(a.getString(R.string.about), ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("http://app.example/api.php?c=index&a=about",
				shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		// Night mode only shows the toast text more_tv_night.
		main.findViewById(R.id.tv_night).performClick();
		assertEquals("more_tv_night", toast());
	}

	@Test
	public void feedbackSendsTextRefusesEmpty() throws Exception {
		Activity a = more(R.id.tv_idea);
		// Sending with the field empty is refused with the data_empty toast.
		a.findViewById(R.id.btn_font).performClick();
		assertEquals(a.getString(R.string.data_empty), toast());
		((EditText) a.findViewById(R.id.et_content)).setText("ok");
		a.findViewById(R.id.btn_font).performClick();
		Stub.waitFor(a::isFinishing);
		assertEquals("反馈成功", toast());
		// One feedback request went out, and it carried content=ok.
		assertEquals(1, StubServer.hits("a=feedback"));
		assertEquals(1, StubServer.hits("content=ok"));
	}

	@Test
	public void adAreaBannerElsePromoElseStandIn() throws Exception {
		main = Robolectric.setupActivity(MainActivity.class);
		Stub.waitFor(() -> Common.getInstance().update_url != null);
		// With banners loaded, the promo image opens a WebViewActivity with the title checked
		// below.
		new MoreMain(main).findViewById(R.id.iv_shengqian).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("关于端坑", i.getStringExtra("title"));
		// Without banners, the ad area's second child is an AdView.
		DataModel.adBannerLists = null;
		ViewGroup ads = (ViewGroup) new MoreMain(main).findViewById(R.id.ad_layout);
		assertTrue(ads.getChildAt(1) instanceof AdView);
		PackageInfo p = new PackageInfo();
		p.packageName = "com.mile.zhuanqian";
		// With no banners and the package installed, the tap downloads the APK named below.
		shadowOf(main.getPackageManager()).installPackage(p);
		new MoreMain(main).findViewById(R.id.iv_shengqian).performClick();
		downloaded("742db1a.apk", "省钱助手");
	}

	@Test
	public void pushMessageToastsContentOrRawText() {
		Application app = RuntimeEnvironment.getApplication();
		// A JSON message shows its n_content field; text that is not JSON is shown as it is.
		for (String m : new String[] { "{\"n_content\":\"你好\"}", "你好" }) {
			app.sendBroadcast(new Intent(BaseApplication.MESSAGE_RECEIVED_ACTION).putExtra(BaseApplication.KEY_MESSAGE, m));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("你好", toast());
			// Reset so that the second round cannot pass on the first round's toast.
			ShadowToast.reset();
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pageIndicatorDrawsDots() {
		PageIndicatorView v = new PageIndicatorView(RuntimeEnvironment.getApplication());
		v.layout(0, 0, 200, 20);
		// Five dots with index 1 current; the loop samples x = 60 + 20i, from 60 to 140, on row
		// 12.
		v.refresh(1, 5);
		Bitmap b = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		for (int i = 0; i < 5; i++) {
			assertEquals(i == 1 ? 0xff3366cc : 0xffbbbbbb, b.getPixel(60 + 20 * i, 12));
		}
		// x = 70 lies between the first two samples and must stay transparent.
		assertEquals(0, b.getPixel(70, 12));
	}
}
