/*
 * Robolectric tests for the picture feed on MainActivity: row binding and image sizing, the tab
 * selector, refresh and paging, the image and GIF viewers, the promo row, the page-one cache and
 * late replies. launch() builds MainActivity and keeps its list; row() binds a fresh view on each
 * call. open() takes the next started intent, checks its class, and returns the root view of the
 * activity built from that intent. proxy() points http.proxyPort at a local socket, and answer()
 * replies to a held request only when the test chooses.
 */
package com.rennonix.dunkeng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennonix.dunkeng.been.ContentBeen;
import com.rennonix.dunkeng.ui.view.*;

import java.net.*;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowEnvironment;

import stub.StubServer;

/** The picture feed tab: rows, tabs, refresh and paging, viewers, the promo row. */
@RunWith(RobolectricTestRunner.class)
public class PictureMainTest {
	static final String PKG = "com.mile.zhuanqian";
	MainActivity a;
	ListView list;

	@Before
	public void server() throws Exception {
		Stub.start();
	}

	void launch() throws Exception {
		a = Robolectric.setupActivity(MainActivity.class);
		list = (ListView) a.findViewById(R.id.listview);
	}

	void waitCount(int n) throws Exception {
		Stub.waitFor(() -> list.getCount() == n);
	}

	View row(int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	ContentBeen item(int pos) {
		return (ContentBeen) list.getItemAtPosition(pos);
	}

	String text(View v, int id) {
		return "" + ((TextView) v.findViewById(id)).getText();
	}

	View open(Class<? extends Activity> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// The first child of android.R.id.content is the layout's root, which for both viewers is
		// the image or web view itself.
		return ((ViewGroup) Robolectric.buildActivity(c, i).setup().get().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A proxy that holds each request until answer() replies to it. */
	ServerSocket proxy() throws Exception {
		ServerSocket ss = new ServerSocket(0);
		// A 15 s timeout makes accept() throw rather than hang when no request arrives.
		ss.setSoTimeout(15000);
		// Stays in force until the property is set back, as the late-reply test does.
		System.setProperty("http.proxyPort", "" + ss.getLocalPort());
		return ss;
	}

	void answer(Socket s, String reply) throws Exception {
		s.getOutputStream().write(("HTTP/1.0 " + reply + "\r\n\r\n").getBytes());
		// Closing the output ends a reply that carries no length.
		s.shutdownOutput();
		while (s.getInputStream().read() >= 0); // until the app has handled the reply
	}

	@Test
	public void rowShowsItemAndLoadsImageAtScreenWidth() throws Exception {
		launch();
		waitCount(13);
		ImageLoader.getInstance().clearMemoryCache();
		View r = row(9); // item 8: a 450x300 gif, love 10, collect 1, share 3
		ImageView iv = (ImageView) r.findViewById(R.id.iv_image);
		int w = a.getResources().getDisplayMetrics().widthPixels;
		assertEquals(w, iv.getLayoutParams().width);
		// Height keeps the 450x300 ratio with integer division: on a 480 px screen, 480 * 300 /
		// 450 = 320.
		assertEquals(w * 300 / 450, iv.getLayoutParams().height);
		// The date and time views together show the timestamp as yyyy-MM-dd, then HH:mm, in the
		// default zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-ddHH:mm").format(new Date(1389693120000L)), text(r, R.id.tv_date) + text(r, R.id.tv_time));
		assertEquals("程序员的日常：改了一个错，多了十个错。", text(r, R.id.tv_content));
		// Love 10, collect 1, share 3 and review 0 are read as one string.
		assertEquals("10130", text(r, R.id.tv_love) + text(r, R.id.tv_collect) + text(r, R.id.tv_share) + text(r, R.id.tv_review));
		assertEquals(View.VISIBLE, r.findViewById(R.id.btn_gif).getVisibility());
		// Row 10 is not a GIF, so its button is hidden.
		assertEquals(View.GONE, row(10).findViewById(R.id.btn_gif).getVisibility());
		Stub.waitFor(() -> iv.getLayoutParams().height == 300); // the bitmap's own size
		assertEquals(450, iv.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void selectorSwitchesTabAndReloads() throws Exception {
		launch();
		waitCount(13);
		View sel = a.findViewById(R.id.ll_select);
		// Tapping the title opens the selector.
		a.findViewById(R.id.tv_title).performClick();
		assertEquals(View.VISIBLE, sel.getVisibility());
		a.findViewById(R.id.tv_select2).performClick();
		assertEquals(View.GONE, sel.getVisibility());
		assertEquals("随机最新最热", text(a.getWindow().getDecorView(), R.id.tv_title) + text(sel, R.id.tv_select1) + text(sel, R.id.tv_select2));
		Stub.waitFor(() -> "36".equals(item(1).getId()));
		assertEquals(9, list.getCount()); // tab 3: 6 items, the ad at index 5
		a.findViewById(R.id.tv_select1).performClick();
		assertEquals("最新", text(a.getWindow().getDecorView(), R.id.tv_title));
		Stub.waitFor(() -> "1".equals(item(1).getId()));
	}

	@Test
	public void refreshReplacesAndFooterAppendsWhilePagesRemain() throws Exception {
		launch();
		waitCount(13);
		// Row 12 is the footer of page one.
		TextView f = (TextView) row(12);
		Stub.failing(f::performClick, () -> "加载更多".equals(f.getText())); // page 2 is asked again
		f.performClick();
		waitCount(24);
		assertEquals(1, item(12).getType()); // the ad ahead of page 2
		assertEquals("11", item(13).getId());
		// The third page adds 4 rows and is the last, so the footer hides.
		f.performClick();
		waitCount(28);
		assertEquals(View.GONE, f.getVisibility());
		// A click on the hidden footer starts no load, and its label stays.
		f.performClick();
		assertEquals("加载更多", f.getText());
		a.findViewById(R.id.btn_flesh).performClick();
		waitCount(13);
		f.performClick();
		waitCount(24);
		for (int act : new int[] { 0, 2, 1 }) { // pull down 400 px
			// DOWN at y 0, MOVE at 400, UP at 200: the 400 px pull is what starts the refresh.
			list.onTouchEvent(MotionEvent.obtain(0, 0, act, 0, act * 200, 0));
		}
		waitCount(13);
		ServerSocket p = proxy();
		// This refresh's request is held at the proxy, so the header stays open at 120 px until
		// the reply comes.
		a.findViewById(R.id.btn_flesh).performClick();
		View h = ((ViewGroup) row(0)).getChildAt(0);
		assertEquals(120, h.getLayoutParams().height);
		// A 500 reply fails the request.
		answer(p.accept(), "500 X");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, h.getLayoutParams().height); // the failure ends the refresh
		// The rows from before the refresh stay.
		assertEquals(13, list.getCount());
	}

	@Test
	public void itemOpensImageViewerAndGifButtonGifViewer() throws Exception {
		launch();
		waitCount(13);
		// Row 2 opens the image viewer, which loads the full 450 px-wide image.
		row(2).performClick();
		ImageView iv = (ImageView) open(ShowImageActivity.class);
		Stub.waitFor(() -> iv.getDrawable() != null);
		assertEquals(450, iv.getDrawable().getIntrinsicWidth());
		row(3).findViewById(R.id.btn_gif).performClick();
		WebView wv = (WebView) open(ShowGifActivity.class);
		// The viewer loads HTML that names the GIF URL in quotes.
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("\"http://img.example/pic/3.gif\""));
	}

	@Test
	public void promoRowDownloadsClientOrLaunchesWhenInstalled() throws Exception {
		launch();
		waitCount(13);
		View promo = list.getAdapter().getView(6, row(2), list); // a content row's view, handed on
		// The ad image must be found even though a content row's view was offered for reuse.
		View ad = promo.findViewById(R.id.iv_ad_image);
		promo.performClick(); // outside the image: nothing
		assertNull(shadowOf(a).getNextStartedActivity());
		// Storage is marked mounted just before the download, which writes to it.
		ShadowEnvironment.setExternalStorageState("mounted");
		ad.performClick();
		NotificationManager nm = (NotificationManager) a.getSystemService(Activity.NOTIFICATION_SERVICE);
		Stub.waitFor(() -> shadowOf(nm).size() == 1
				&& "下载已完成".equals(shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)));
		// The APK was fetched once, and no activity starts while the package is absent.
		assertEquals(1, StubServer.hits("/apk/742db1a.apk"));
		assertNull(shadowOf(a).getNextStartedActivity());

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = PKG;
		ri.activityInfo.name = PKG + ".Main";
		PackageManager pm = a.getPackageManager();
		// A launcher activity plus an installed package make the next tap launch the app instead
		// of downloading.
		shadowOf(pm).addResolveInfoForIntent(launcher, ri);
		PackageInfo p = new PackageInfo();
		p.packageName = PKG;
		shadowOf(pm).installPackage(p);
		ad.performClick();
		assertEquals(PKG + ".Main", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstPageIsCachedAndReplayedOnNextStart() throws Exception {
		launch();
		waitCount(13);
		row(12).performClick();
		waitCount(24); // page 2 is not cached
		// No reply will come from this proxy, so the second launch can show only stored data.
		proxy(); // no reply
		launch();
		waitCount(13);
		// Page one comes back with 13 rows, not the 24 of the first launch.
		assertEquals("1", item(1).getId());
	}

	@Test
	public void replyToSupersededRequestIsDropped() throws Exception {
		// Kept so the tab switch below can use the earlier proxy port again.
		String port = System.getProperty("http.proxyPort");
		ServerSocket p = proxy();
		launch();
		Socket banner = p.accept(), tab1 = p.accept(); // either order
		System.setProperty("http.proxyPort", port);
		// Switching to tab 3 supersedes the held tab-1 request; its 9 rows arrive first.
		a.findViewById(R.id.tv_select2).performClick();
		waitCount(9);
		// Both held requests are answered only after tab 3 has loaded, so their replies arrive
		// late.
		answer(banner, "200 OK\r\n\r\n{\"status\":200}");
		answer(tab1, "200 OK\r\n\r\n{\"status\":200}"); // would empty the list
		shadowOf(Looper.getMainLooper()).idle();
		// The list keeps tab 3's 9 rows.
		assertEquals(9, list.getCount());
	}
}
