/*
 * Robolectric tests for reviews: the paged review list opened from a feed row, publishing from
 * that list, and the publish screen's refusals and errors. send() builds PublishReview for a
 * content id, types the text and taps the send button. text() reads the content key of a list
 * item, which is a Map. Counts in the waits include the list's two extra rows.
 */
package com.rennonix.dunkeng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rennonix.dunkeng.ui.view.PublishReview;
import com.rennonix.dunkeng.ui.view.ReviewListActivity;

import java.net.URL;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

	@Before
	public void server() throws Exception {
		Stub.start();
	}

	private static Object text(ListAdapter a, int pos) {
		return ((Map<?, ?>) a.getItem(pos)).get("content");
	}

	private static PublishReview send(String cid, String text) {
		PublishReview p = Robolectric.buildActivity(PublishReview.class,
				new Intent().putExtra(PublishReview.PUBLISH_REVIEW_ID, cid)).setup().get();
		((EditText) p.findViewById(R.id.et_content)).setText(text);
		p.findViewById(R.id.btn_font).performClick();
		return p;
	}

	@Test
	public void reviewCountOpensPagedListNewestFirst() throws Exception {
		for (int i = 1; i <= 11; i++) {
			// Eleven reviews, r1 to r11, are posted for content 1 straight to the API, one request
			// each.
			new URL("http://app.example/api.php?c=index&a=sendreview&cid=1&content=r" + i).openStream().close();
		}
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView feed = (ListView) main.findViewById(R.id.listview);
		Stub.waitFor(() -> feed.getAdapter().getCount() == 13);
		// Row 1 holds content 1, and its review count opens the review list.
		feed.getAdapter().getView(1, null, feed).findViewById(R.id.tv_review).performClick();
		ListView list = (ListView) Robolectric.buildActivity(ReviewListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get().findViewById(R.id.listview);
		ListAdapter a = list.getAdapter();
		// 12 rows: the 10 newest reviews, r11 first, plus two extra rows.
		Stub.waitFor(() -> a.getCount() == 12);
		assertEquals("r11", text(a, 1));
		// Position 11 is the footer; the next page holds the one remaining review, r1.
		a.getView(11, null, list).performClick();
		Stub.waitFor(() -> a.getCount() == 13);
		assertEquals("r1", text(a, 11));
	}

	@Test
	public void publishSendsAndListShowsIt() throws Exception {
		ActivityController<ReviewListActivity> c = Robolectric.buildActivity(ReviewListActivity.class,
				new Intent().putExtra("cid", "2")).setup();
		// In the review list, btn_font opens the publish screen and passes the cid as
		// PUBLISH_REVIEW_ID.
		c.get().findViewById(R.id.btn_font).performClick();
		Intent i = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(PublishReview.class.getName(), i.getComponent().getClassName());
		PublishReview p = send(i.getStringExtra(PublishReview.PUBLISH_REVIEW_ID), "好笑");
		// A dialog shows while the review is sent.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Stub.waitFor(p::isFinishing);
		assertEquals(p.getString(R.string.review_success), ShadowToast.getTextOfLatestToast());
		// Pausing and resuming reloads the list, now with the new review first: one review plus
		// two extra rows.
		c.pause().resume();
		ListAdapter a = ((ListView) c.get().findViewById(R.id.listview)).getAdapter();
		Stub.waitFor(() -> a.getCount() == 3);
		assertEquals("好笑", text(a, 1));
	}

	@Test
	public void emptyTextRefusedAndCancelSendsNothing() throws Exception {
		// A single space counts as empty, so it is refused with the data_empty toast before any
		// dialog shows.
		PublishReview p = send("1", " ");
		assertEquals(p.getString(R.string.data_empty), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		((EditText) p.findViewById(R.id.et_content)).setText("x");
		// Cancel finishes even with text typed, and no sendreview request has gone out.
		p.findViewById(R.id.btn_cancel).performClick();
		assertTrue(p.isFinishing());
		assertEquals(0, StubServer.hits("sendreview"));
	}

	@Test
	public void non200ShowsMessageAndKeepsText() throws Exception {
		// Content 999 gets a non-200 reply: its message is shown as a toast, the dialog is
		// dismissed, and the screen stays open with the text kept.
		PublishReview p = send("999", "x");
		Stub.waitFor(() -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(p.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("x", ((EditText) p.findViewById(R.id.et_content)).getText().toString());
	}
}
