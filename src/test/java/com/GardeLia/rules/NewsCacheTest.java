/*
 * Checks the news feed's local cache across restarts of the main screen. Offline, the feed shows
 * page 1 from the database without any list request. Read marks survive for rows both on and past
 * page 1. The helpers open a fresh feed and wait for a row count, tell whether a row's title uses
 * the read colour, and load page 2.
 */
package com.GardeLia.rules;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: the DB keeps page 1 only and the read marks apart from it, across restarts of the feed. */
public class NewsCacheTest extends JobTest {

	static ListView feed(int rows) throws Exception {
		ListView l = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_listView);
		// The list holds two more items than news rows, so rows counts news rows only.
		waitFor(() -> l.getCount() - 2 == rows);
		return l;
	}

	static boolean read(ListView l, int row) {
		// Row n sits at adapter position n + 1 because of the leading extra item; a read row's
		// title is drawn in click_color.
		TextView t = (TextView) l.getAdapter().getView(row + 1, null, l).findViewById(R.id.title);
		return t.getCurrentTextColor() == l.getResources().getColor(R.color.click_color);
	}

	static void more(ListView l) throws Exception {
		scrollToEnd(l);
		waitFor(() -> l.getCount() - 2 == 22);
	}

	@Test
	public void cacheAndReadMarks() throws Exception {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo net = cm.getActiveNetworkInfo();
		ListView l = feed(17);
		more(l);
		// Positions 3 and 18 are rows 2 and 17, one on page 1 and one on page 2.
		l.performItemClick(null, 3, 3);
		l.performItemClick(null, 18, 18);
		int lists = BackendStub.count("/a/list");

		shadowOf(cm).setActiveNetworkInfo(null);
		ListView off = feed(17);
		assertEquals(lists, BackendStub.count("/a/list"));
		assertEquals(true, read(off, 2));
		// Offline, only the 17 page 1 rows come back; clicked row 2 keeps its mark and unclicked
		// row 1 has none.
		assertEquals(false, read(off, 1));

		shadowOf(cm).setActiveNetworkInfo(net);
		ListView on = feed(17);
		// Back online, the feed shows the cached rows and sends exactly one new list request.
		waitFor(() -> BackendStub.count("/a/list") == lists + 1);
		more(on);
		assertEquals(true, read(on, 2));
		// Row 17 is on page 2, which is not cached, yet its mark returns after reloading, so marks
		// are stored apart from the page cache.
		assertEquals(true, read(on, 17));
		assertEquals(false, read(on, 16));
	}
}
