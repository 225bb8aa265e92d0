/*
 * Robolectric tests for the category screens: the tiles on the main screen's classify tab, and the
 * list activities those tiles start. Each list test builds an activity from an intent that carries
 * CLASSIFY_ID and the title "t", then reads rows back from R.id.listview through its adapter. The
 * last position of a loaded page holds a TextView footer, and clicking it asks for the next page.
 * The tests cover paging, refresh and back, the page-one cache kept per category, love and collect
 * from a row, and the SpotManager log that comes about 3 s after some openings.
 */
package com.rennonix.dunkeng;

import static com.rennonix.dunkeng.ui.view.ClassifyListActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennonix.dunkeng.been.ContentBeen;
import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.dunkeng.ui.view.ClassifyListActivity;
import com.rennonix.dunkeng.ui.view.LoveImageActivity;
import com.yiyu.waterfall.WaterFallActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/** #5: the categories tab and a category's list. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyTest {
	@Before
	public void start() throws Exception {
		Stub.start();
	}

	Activity open(Class<? extends Activity> c, String id) {
		// setup() runs create, start and resume, so the activity's first request is already sent
		// when this returns; the fixed title "t" is what the title checks read back.
		return Robolectric.buildActivity(c, new Intent().putExtra(CLASSIFY_ID, id).putExtra(CLASSIFY_TITLE, "t")).setup().get();
	}

	ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	int n(Activity a) {
		// Counts every adapter row, footer included, which is why the waits compare it with
		// numbers such as 12 and 15.
		return list(a).getAdapter().getCount();
	}

	String id(Activity a, int p) {
		// Casts to ContentBeen, so callers pass only positions that hold content rows, never the
		// footer.
		return ((ContentBeen) list(a).getItemAtPosition(p)).getId();
	}

	@Test
	public void tilesOpenTheirCategory() {
		Activity m = Robolectric.setupActivity(MainActivity.class);
		m.findViewById(R.id.tab_classify).performClick();
		// The last two entries are the same tile, clicked twice: first at the real SDK level, then
		// with SDK_INT forced to 10, which must switch its target from WaterFallActivity to
		// LoveImageActivity.
		int[] tiles = { R.id.rl_classify1, R.id.rl_classify3, R.id.rl_classify4, R.id.rl_classify5, R.id.rl_classify6,
				R.id.rl_classify2, R.id.rl_classify2 };
		// Each entry is a category id followed by its title, compared with the two extras joined;
		// only the first five tiles carry them.
		String[] ids = { "24搞笑", "21萌宠", "23奇葩", "26动漫", "22段子" };
		for (int i = 0; i < 7; i++) {
			if (i == 6)
				ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
			m.findViewById(tiles[i]).performClick();
			// getNextStartedActivity removes the intent from the shadow's queue, so each click is
			// checked against only the intent it started.
			Intent in = shadowOf(m).getNextStartedActivity();
			assertEquals(i < 5 ? ClassifyListActivity.class.getName() : i < 6 ? WaterFallActivity.class.getName()
					: LoveImageActivity.class.getName(), in.getComponent().getClassName());
			if (i < 5)
				assertEquals(ids[i], in.getStringExtra(CLASSIFY_ID) + in.getStringExtra(CLASSIFY_TITLE));
		}
	}

	@Test
	public void waterFallShowsBeautyCategory() throws Exception {
		// WaterFallActivity needs no category id, so null is passed; its title must come from the
		// activity itself, not from the "t" extra.
		Activity a = open(WaterFallActivity.class, null);
		Stub.waitFor(() -> n(a) == 8);
		assertEquals("美女", ((TextView) a.findViewById(R.id.tv_title)).getText());
		assertEquals("2", id(a, 1));
		assertEquals("35", id(a, 6));
	}

	@Test
	public void categoryLoadsPagesRefreshesAndCloses() throws Exception {
		Activity a = open(ClassifyListActivity.class, "24");
		Stub.waitFor(() -> n(a) == 12);
		assertEquals("t", ((TextView) a.findViewById(R.id.tv_title)).getText());
		assertEquals("1", id(a, 1));
		// Position 11 is the last of the 12 rows and is built as the footer TextView.
		TextView f = (TextView) list(a).getAdapter().getView(11, null, list(a));
		Stub.failing(f::performClick, () -> "加载更多".equals(f.getText())); // page 2 is asked again
		// This second click is the one expected to load page 2, growing the list from 12 to 15
		// rows.
		f.performClick();
		Stub.waitFor(() -> n(a) == 15);
		// Position 13 falls among the three rows that page 2 added.
		assertEquals("41", id(a, 13));
		// Refresh drops the appended page, so the count returns to page one's 12.
		a.findViewById(R.id.btn_flesh).performClick();
		Stub.waitFor(() -> n(a) == 12);
		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void pageOneCachedPerCategory() throws Exception {
		// Loading page one of category 24 here fills the cache that b reads later.
		Activity a = open(ClassifyListActivity.class, "24");
		Stub.waitFor(() -> n(a) == 12);
		// After StubServer.start().stop(), b for category 24 must still show the page that a
		// loaded, while c for category 21, not loaded in this test, holds just 2 rows; page one is
		// therefore kept per category id.
		StubServer.start().stop();
		Activity b = open(ClassifyListActivity.class, "24"), c = open(ClassifyListActivity.class, "21");
		// Runs the tasks queued on the main looper so both activities have bound their rows before
		// the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", id(b, 1));
		assertEquals(2, n(c));
	}

	@Test
	public void rowsLoveAndCollect() throws Exception {
		Activity a = open(ClassifyListActivity.class, "21");
		Stub.waitFor(() -> n(a) == 8);
		// A fresh view is bound for position 2 on each call, so every click and read sees the
		// adapter's current state.
		list(a).getAdapter().getView(2, null, list(a)).findViewById(R.id.tv_collect).performClick();
		Stub.waitFor(() -> DataModel.getContentFromDB(a, 0, 9).size() == 1);
		// The collected row is stored locally under the id of position 2, which is 12.
		assertEquals("12", DataModel.getContentFromDB(a, 0, 9).get(0).getId());
		list(a).getAdapter().getView(2, null, list(a)).findViewById(R.id.tv_love).performClick();
		// The press icon is read from a newly bound view, so it reflects the marked state the
		// adapter keeps, not a change to an old view.
		Stub.waitFor(() -> shadowOf(((TextView) list(a).getAdapter().getView(2, null, list(a)).findViewById(R.id.tv_love))
				.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.love_icon_press);
		View r = list(a).getAdapter().getView(2, null, list(a)); // served 12/3, each moved once
		assertEquals("13/4", ((TextView) r.findViewById(R.id.tv_love)).getText() + "/" + ((TextView) r.findViewById(R.id.tv_collect)).getText());
	}

	@Test
	public void interstitialAskedAfter3sOnSomeOpenings() {
		int asked = 0, not = 0;
		// Openings repeat, at most 99 times, until both outcomes appear; the final assert needs at
		// least one opening that logged under SpotManager and one that did not.
		for (int i = 0; i < 99 && (asked == 0 || not == 0); i++) {
			int logs = ShadowLog.getLogsForTag("SpotManager").size();
			long t0 = SystemClock.uptimeMillis();
			open(ClassifyListActivity.class, "21");
			// Advances the clock to 2900 ms after t0, whatever time open() took: with t0 = 1000
			// and the clock at 1200 after open, it idles 2700 ms to reach 3900, and no new
			// SpotManager log may appear by then.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t0 + 2900 - SystemClock.uptimeMillis()));
			assertEquals(logs, ShadowLog.getLogsForTag("SpotManager").size());
			// The extra 100 ms reaches 3000 ms after t0; a new log by then counts this opening as
			// asked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (ShadowLog.getLogsForTag("SpotManager").size() > logs)
				asked++;
			else
				not++;
		}
		assertTrue(asked > 0 && not > 0);
	}
}
