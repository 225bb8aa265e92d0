/*
 * Robolectric tests for love, collect and share on feed rows, and for the collection tab. Before
 * each test MainActivity is launched and its feed must reach 13 rows. Helpers build fresh row
 * views from the adapter, read counts as "love/collect", read icons by the drawable resource a
 * view was created from, and count stored collections through DataModel. Love marks live in shared
 * preferences and collected items in the local store, so the tests check both the row and the
 * store after each tap.
 */
package com.rennonix.dunkeng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennonix.dunkeng.been.ContentBeen;
import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.dunkeng.database.SharedPreferenceUtil;
import com.rennonix.dunkeng.ui.view.PictureAdapter;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/** #4: love, collect and share from a row; the collection tab. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {
	/**
	 * Set in start() and used by every helper below.
	 */
	MainActivity a;

	@Before
	public void start() throws Exception {
		Stub.start();
		a = Robolectric.setupActivity(MainActivity.class);
		Stub.waitFor(() -> n() == 13);
	}

	ListView list() {
		return (ListView) a.findViewById(R.id.listview);
	}

	int n() {
		return list().getAdapter().getCount();
	}

	View row(int p) {
		return list().getAdapter().getView(p, null, list());
	}

	int icon(int tv) {
		// Always reads row 2, the row the toggle test taps; index 0 of getCompoundDrawables is the
		// left drawable.
		return shadowOf(((TextView) row(2).findViewById(tv)).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	String counts(int p) {
		View r = row(p);
		return ((TextView) r.findViewById(R.id.tv_love)).getText() + "/" + ((TextView) r.findViewById(R.id.tv_collect)).getText();
	}

	int db() {
		return DataModel.getContentFromDB(a, 0, 99).size();
	}

	void tap(int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void loveAndCollectToggleFromFeedRowAndMoveCountsOnce() throws Exception {
		assertEquals("7/3", counts(2));
		assertEquals("7/3", counts(2)); // binding again leaves the counts alone
		row(2).findViewById(R.id.tv_love).performClick();
		Stub.waitFor(() -> icon(R.id.tv_love) == R.drawable.love_icon_press);
		assertEquals("8/3", counts(2));
		row(2).findViewById(R.id.tv_collect).performClick();
		Stub.waitFor(() -> icon(R.id.tv_collect) == R.drawable.collect_icon_press);
		assertEquals("8/4", counts(2));
		// Position 2 holds id 2, and the store must now hold it first.
		assertEquals("2", DataModel.getContentFromDB(a, 0, 9).get(0).getId());
		Object before = list().getItemAtPosition(2);
		tap(R.id.btn_flesh);
		// Refresh swaps in new row objects, so a different object at position 2 shows that the
		// reload has been bound.
		Stub.waitFor(() -> list().getItemAtPosition(2) != before);
		assertEquals("8/4", counts(2)); // the server's counts, marked rows included
		row(2).findViewById(R.id.tv_love).performClick();
		Stub.waitFor(() -> icon(R.id.tv_love) == R.drawable.love_icon);
		row(2).findViewById(R.id.tv_collect).performClick();
		Stub.waitFor(() -> icon(R.id.tv_collect) == R.drawable.collect_icon);
		// Unmarking moves each count back by one, from 8/4 to 7/3.
		assertEquals("7/3", counts(2));
		assertEquals(0, db());
		// Over every tap in the test, the type=4&id=2 query must have been hit exactly once.
		assertEquals(1, StubServer.hits("type=4&id=2"));
	}

	@Test
	public void shareOffersTextAndImage() throws Exception {
		row(1).findViewById(R.id.tv_share).performClick();
		// The share click wraps the send intent in EXTRA_INTENT of the started intent, so the text
		// is read from the inner one.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		ContentBeen c = (ContentBeen) list().getItemAtPosition(1);
		// The shared text is the item's content, a newline, then its big-image URL.
		assertEquals(c.getContent() + "\n" + c.getBigimage(), send.getStringExtra(Intent.EXTRA_TEXT));
		// Sharing must also lead to exactly one hit on type=3&id=1.
		Stub.waitFor(() -> StubServer.hits("type=3&id=1") == 1);
	}

	@Test
	public void marksMatchWholeIdsOnly() {
		// Four marks on ids 4 and 42 under operations 1, 4 and 2; afterwards the love list must
		// hold only 42, wrapped in # signs.
		DataModel.recordOperator(a, 1, "4");
		DataModel.recordOperator(a, 1, "42");
		DataModel.recordOperator(a, 4, "42");
		DataModel.recordOperator(a, 2, "4");
		assertEquals("#42#", SharedPreferenceUtil.getInstance(a).getString("operator_love"));
		ArrayList<ContentBeen> items = new ArrayList<ContentBeen>();
		// Id 4 is a prefix of 42, yet its row must show the plain collect icon, so marks are
		// matched on whole ids.
		items.add((ContentBeen) list().getItemAtPosition(4)); // id 4
		PictureAdapter p = new PictureAdapter(a, a.getLayoutInflater(), items, null);
		p.notifyDataSetChanged();
		TextView tv = (TextView) p.getView(0, null, list()).findViewById(R.id.tv_collect);
		assertEquals(R.drawable.collect_icon, shadowOf(tv.getCompoundDrawables()[0]).getCreatedFromResId());
	}

	@Test
	public void collectTabEmptyThenRefreshedThenUncollected() throws Exception {
		tap(R.id.tab_collect);
		// With nothing collected, the tab shows the empty view and hides the list.
		Stub.waitFor(() -> a.findViewById(R.id.empty_content).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list().getVisibility());
		tap(R.id.tab_picture);
		row(1).findViewById(R.id.tv_collect).performClick();
		Stub.waitFor(() -> db() == 1);
		tap(R.id.tab_collect);
		tap(R.id.btn_flesh);
		// Three rows: the one collected item plus the list's two extra rows.
		Stub.waitFor(() -> n() == 3);
		assertEquals(View.GONE, a.findViewById(R.id.empty_content).getVisibility());
		row(1).findViewById(R.id.tv_love).performClick();
		Stub.waitFor(() -> counts(1).equals("1/1")); // stored with its collect, then loved
		row(1).findViewById(R.id.tv_collect).performClick();
		// Uncollecting on the collection tab removes the row at once, leaving only the two extra
		// rows.
		Stub.waitFor(() -> n() == 2);
		assertEquals(0, db());
	}

	@Test
	public void collectionPagesTwentyNewestFirst() throws Exception {
		ContentBeen c = (ContentBeen) list().getItemAtPosition(1);
		// One bean is reused with ids 0 to 24, so 25 entries are stored in id order.
		for (int i = 0; i < 25; i++) {
			c.setId("" + i);
			DataModel.addContentColloct(a, c);
		}
		tap(R.id.tab_collect);
		// 22 rows are the first 20 entries plus two extra rows, with id 24, the last one added, at
		// position 1.
		Stub.waitFor(() -> n() == 22);
		assertEquals("24", ((ContentBeen) list().getItemAtPosition(1)).getId());
		// Position 21 is the footer after those 20; clicking it loads the last 5, giving 27 rows
		// with id 0 at 25.
		row(21).performClick();
		Stub.waitFor(() -> n() == 27);
		assertEquals("0", ((ContentBeen) list().getItemAtPosition(25)).getId());
		// No entries remain, so the footer at 26 is hidden.
		assertEquals(View.GONE, row(26).getVisibility());
	}
}
