/*
 * Robolectric tests of the cn.evranex ad SDK against the stub server; each starts the stub and an
 * activity with external storage reported as mounted. show installs a listener that records every
 * AdListener call in log and puts the view on screen. text reads the newest ad's text, and done
 * waits for a single finished-download notification. The tests cover the first view's SDK update
 * download, showing and refreshing ads, the no-ad case, argument and interval checks, non-APK
 * downloads and redirects, online and local params, and APK names taken from URLs.
 */
package cn.evranex.adsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.evranex.update.ApkDownloader;
import cn.evranex.update.ParamUpdateThread;
import cn.evranex.update.UpdateUtils;
import com.rennonix.dunkeng.Stub;

import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/** Names give the order: the update path runs only for the sandbox's first CaseeAdView (static flag). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CaseeAdViewTest {
	/**
	 * A 32-character site id; the tests build invalid and no-ad ids from it by cutting or
	 * replacing characters.
	 */
	static final String SID = "0123456789abcdef0123456789abcdef";
	Activity a;
	CaseeAdView v;
	/**
	 * Synchronized so the test can poll it while listener callbacks add to it.
	 */
	List<String> log = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		Stub.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void detach() {
		// Removing the decor view detaches the ad view, which stops its refresh timer before the
		// next test; only tests that call show set v.
		if (v != null) a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
	}

	void show(CaseeAdView view) {
		v = view;
		// Each callback adds one word, so tests compare log against an expected sequence such as
		// ad then refresh.
		v.setListener(new CaseeAdView.AdListener() {
			public void onFailedToReceiveAd(CaseeAdView x) { log.add("failed"); }
			public void onReceiveAd(CaseeAdView x) { log.add("ad"); }
			public void onFailedToReceiveRefreshAd(CaseeAdView x) { log.add("failedRefresh"); }
			public void onReceiveRefreshAd(CaseeAdView x) { log.add("refresh"); }
		});
		a.setContentView(v);
	}

	String text() {
		// The last child of the current ad container holds the ad's text.
		return ((TextView) v.adContainer.getChildAt(v.adContainer.getChildCount() - 1)).getText().toString();
	}

	Notification done() throws Exception {
		NotificationManager nm = (NotificationManager) a.getSystemService(Activity.NOTIFICATION_SERVICE);
		// Waits until exactly one notification exists and it shows the download-done icon.
		Stub.waitFor(() -> shadowOf(nm).size() == 1
				&& shadowOf(nm).getAllNotifications().get(0).icon == android.R.drawable.stat_sys_download_done);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		ArrayList<View> shown = new ArrayList<View>(); // the finished view, not the progress one
		// Inflating the RemoteViews and finding the finished text checks the layout actually
		// shown, not just the icon.
		n.contentView.apply(a, null).findViewsWithText(shown, "下载已完成", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
		return n;
	}

	@Test
	public void aFirstViewDownloadsSdkUpdateOnce() throws Exception {
		// The view is never attached; constructing it is enough to start the update download.
		new CaseeAdView(a);
		Notification n = done();
		assertEquals("正在下载更新", n.tickerText);
		assertEquals("点击安装\t\t", n.extras.getCharSequence(Notification.EXTRA_TITLE));
		// Tapping the notification opens the file as an APK package for install.
		assertEquals("application/vnd.android.package-archive", shadowOf(n.contentIntent).getSavedIntent().getType());
		Stub.waitFor(() -> StubServer.statHits().size() == 1);
		assertTrue(StubServer.statHits().get(0).endsWith("&act=download&file=adnet_update.apk"));
		// A second update check with the same info must not fetch the APK again: update.php is hit
		// twice but the APK only once.
		new ParamUpdateThread(a, AdFetcher.getUpdateInfo(a)).start();
		Stub.waitFor(() -> StubServer.hits("update.php") == 2);
		// Leaves time for any second download to start before the count is checked.
		Thread.sleep(500);
		assertEquals(1, StubServer.hits("/apk/adnet_update"));
	}

	@Test
	public void bShowsAdsAndRefreshes() throws Exception {
		show(new CaseeAdView(a));
		Stub.waitFor(() -> v.adContainer != null);
		assertEquals("端坑，每天笑一笑", text());
		assertEquals(1, StubServer.hits("cid=dunkeng"));
		// Runs one refresh at once instead of waiting for the timer.
		new RefreshTask(v).run();
		Stub.waitFor(() -> text().equals("省钱助手，点击下载"));
		// After two seconds of main-looper time the old container is gone, leaving one child.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, v.getChildCount());
		assertEquals(Arrays.asList("ad", "refresh"), log);
		// Clicking the ad starts an activity whose data is the ad's download URL.
		v.adContainer.performClick();
		assertEquals("http://files.example/apk/742db1a.apk", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void cNoAdShowsNothing() throws Exception {
		// With every 0 in the id turned into f, the stub returns no ad, giving one failed call and
		// no child view.
		show(new CaseeAdView(a, SID.replace('0', 'f'), false, 10000, 0, -1, false));
		Stub.waitFor(() -> log.size() == 1);
		Stub.waitFor(() -> true);
		assertEquals(Arrays.asList("failed"), log);
		assertEquals(0, v.getChildCount());
	}

	@Test
	public void dRefreshIntervalRules() throws Exception {
		// The fourth argument is the refresh interval in ms and must lie between 10000 and 900000;
		// values just below and just above both throw.
		for (int i : new int[] { 9999, 900001 })
			try {
				new CaseeAdView(a, SID, false, i, 0, -1, false);
				fail();
			} catch (IllegalArgumentException e) {
			}
		try {
			// A 31-character id also throws.
			new CaseeAdView(a, SID.substring(1), false, 10000, 0, -1, false);
			fail();
		} catch (IllegalArgumentException e) {
		}
		// 900000, the upper bound, is accepted.
		new CaseeAdView(a, SID, false, 900000, 0, -1, false);
		// With the app's meta-data cleared, the id passed in is the only source.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).applicationInfo.metaData = null;
		new CaseeAdView(a, SID, false, 900000, 0, -1, false); // no meta-data: the given id will do
		// The static appId is cleared so no id carries over from earlier views; with no source at
		// all, the one-argument constructor must throw.
		ReflectionHelpers.setStaticField(CaseeAdView.class, "appId", null);
		try {
			new CaseeAdView(a); // no meta-data and no id
			fail();
		} catch (IllegalArgumentException e) {
		}
		show(new CaseeAdView(a, SID, false, 10000, 0, -1, false));
		// the timer fetches the first ad at once, the second 10 s later
		Stub.waitFor(() -> log.size() == 2);
		// Each poll asks for another ad and advances the main looper by one second, until four
		// listener calls are logged.
		Stub.waitFor(() -> {
			if (log.size() < 4) v.showAd();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return log.size() >= 4;
		});
		// ads: -1, -1, 20000 (the view takes it), -1 (back to its own)
		Stub.waitFor(() -> intervals().size() == 3);
		assertEquals(Arrays.asList("10000", "20000", "10000"), intervals());
	}

	/**
	 * Takes the last word of each ADNET-AD log line that starts with "start", which holds the
	 * interval in ms.
	 */
	List<String> intervals() {
		return ShadowLog.getLogsForTag("ADNET-AD").stream().map(l -> l.msg).filter(m -> m.startsWith("start"))
				.map(m -> m.substring(m.lastIndexOf(' ') + 1)).collect(Collectors.toList());
	}

	@Test
	public void eOtherFileGetsOpenNotification() throws Exception {
		// Registers a Viewer activity for image/png, so the finished file has an app that can open
		// it.
		ComponentName c = new ComponentName(a, "Viewer");
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addDataType("image/png");
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(c, f);
		// A non-APK file gets an open action instead of install.
		new ApkDownloader(a.getApplication(), "t", "t", "x").downloadFile("http://img.example/icon/a.png");
		Notification n = done();
		assertEquals("点击打开\t\t", n.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("image/png", shadowOf(n.contentIntent).getSavedIntent().getType());
		ServerSocket p = new ServerSocket(0); // a redirect the connection does not follow is no file
		// Routes HTTP through a local socket acting as a proxy, which answers with a 302 pointing
		// at another location.
		System.setProperty("http.proxyPort", "" + p.getLocalPort());
		new Thread(() -> {
			try (Socket s = p.accept()) {
				s.getOutputStream().write("HTTP/1.0 302 Found\r\nLocation: https://files.example/b.apk\r\n\r\nmoved".getBytes());
				// Shutting down output ends the reply body; reading to the end keeps the socket
				// open until the client finishes.
				s.shutdownOutput();
				while (s.getInputStream().read() >= 0);
			} catch (Exception e) {
			}
		}).start();
		// downloadFile returns null when the reply is a redirect.
		assertNull(new ApkDownloader(a, "t", "t", "x").downloadFile("http://files.example/b.apk"));
	}

	@Test
	public void fOnlineAndLocalParams() throws Exception {
		// The online param "interval" comes back as 30000, and an empty key gives an empty string.
		assertEquals("30000", CaseeAdView.getOnlineParams(a, SID, "interval"));
		assertEquals("", CaseeAdView.getOnlineParams(a, SID, ""));
		CaseeAdView.updateLocalParams(a, SID);
		// updateLocalParams finishes after the call returns, so the test polls until show_ad is
		// stored.
		Stub.waitFor(() -> CaseeAdView.getLocalParams(a, "show_ad", "").equals("1"));
		assertEquals("30000", CaseeAdView.getLocalParams(a, "interval", "d"));
		// A missing key returns the given default.
		assertEquals("d", CaseeAdView.getLocalParams(a, "none", "d"));
	}

	@Test
	public void gApkNameFromUrl() {
		// The name is the last path segment with any query removed; null gives a numeric name.
		assertEquals("b.apk", UpdateUtils.getApkNameFromUrl("/a/b.apk"));
		assertEquals("b.apk", UpdateUtils.getApkNameFromUrl("/a/b.apk?v=1"));
		assertTrue(UpdateUtils.getApkNameFromUrl(null).matches("\\d+"));
	}
}
