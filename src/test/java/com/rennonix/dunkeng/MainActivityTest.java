/*
 * Checks that launching MainActivity fills the feed list with its first page: once the adapter
 * reaches 13 rows, position 1 holds id 1, position 6 holds a row of type 1, and position 11 holds
 * id 10, all read through ListView.getItemAtPosition.
 */
package com.rennonix.dunkeng;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.rennonix.dunkeng.been.ContentBeen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void server() throws Exception {
		Stub.start();
	}

	@Test
	public void launchShowsFirstPageOfFeed() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		Stub.waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("1", ((ContentBeen) list.getItemAtPosition(1)).getId());
		assertEquals(1, ((ContentBeen) list.getItemAtPosition(6)).getType());
		assertEquals("10", ((ContentBeen) list.getItemAtPosition(11)).getId());
	}
}
