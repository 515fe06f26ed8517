/*
 * Opens HistoryEventsListActivity for code "mday" and checks its paged list against BackendStub's
 * /e/list. The flow covers the first page, requested ten at a time, a load-more that fails offline
 * and then fetches page 2, and opening the detail of the last row. The detail screen is built from
 * the intent the list started and must hide the sign-up bar. A fresh OldEventsAdapter is also
 * checked to take its data through onDataChange.
 */
package com.GardeLia.jobs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.GardeLia.Adapter.OldEventsAdapter;
import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.EventsDetailActivity;
import com.GardeLia.activity.HistoryEventsListActivity;
import com.GardeLia.entitys.MeiHuaEventsEntity;
import com.GardeLia.views.UpLoadMoreView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: past events by code, ten a page, load more, tap opens the detail without the sign-up bar. */
public class PastEventsTest extends JobTest {

	@Test
	public void pagesAndDetail() throws Exception {
		Intent start = new Intent().putExtra("flag", 0).putExtra("code", "mday");
		HistoryEventsListActivity a = Robolectric.buildActivity(HistoryEventsListActivity.class, start).setup().get();
		UpLoadMoreView list = (UpLoadMoreView) a.findViewById(R.id.oldeventsList);
		// Count 11 goes with the first page requested at limit 10; after page 2 it must reach 12.
		waitFor(() -> list.getAdapter().getCount() == 11);
		assertEquals("示例开放日", ((TextView) a.findViewById(R.id.tv_title_text)).getText().toString());
		assertEquals("10", BackendStub.lastParams("/e/list").get("limit"));
		assertEquals("开放日第11期", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.oldEventTitle)).getText().toString());

		// A load-more that fails offline leaves the page as it was: the next one asks for page 2.
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// Network off so the scrollToEnd below starts a load-more that fails.
		shadowOf(cm).setActiveNetworkInfo(null);
		scrollToEnd(list);
		shadowOf(cm).setActiveNetworkInfo(net);
		// Select row 10 and fire SCROLL_STATE_IDLE by hand so the list sees its end again, now
		// with the network back.
		list.setSelection(10);
		waitFor(() -> list.getLastVisiblePosition() == 10);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getAdapter().getCount() == 12);
		// Page 2 proves the failed attempt did not advance the page number.
		assertEquals("2", BackendStub.lastParams("/e/list").get("page"));
		assertEquals("mday", BackendStub.lastParams("/e/list").get("code"));

		// Position 10 is the last row, which must carry eventid 121.
		list.performItemClick(null, 10, 10);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals("121", detail.getStringExtra("eventid"));
		// Built from the very intent the list started, so the detail loads event 121.
		EventsDetailActivity d = Robolectric.buildActivity(EventsDetailActivity.class, detail).setup().get();
		waitFor(() -> "开放日第1期".equals(((TextView) d.findViewById(R.id.events_detail_title)).getText().toString()));
		assertEquals(View.GONE, d.findViewById(R.id.show_signUp_status).getVisibility());
		OldEventsAdapter fresh = new OldEventsAdapter(a, new ArrayList<>(), R.layout.activity_historyevents_item);
		fresh.onDataChange(Arrays.asList(new MeiHuaEventsEntity()));
		assertEquals(1, fresh.getCount());
	}
}
