/*
 * Opens the events tab of MainActivity and checks the four upcoming event rows, their free/apply
 * labels, the four-child eventsGroup and the banner pager's adapter. It then checks the intents
 * that a row tap and three shortcuts start. Finally it rebuilds MainActivity with no active
 * network; the same rows must still appear, so the first load must have stored them.
 */
package com.GardeLia.jobs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.BigPreviewActivity;
import com.GardeLia.activity.EventsDetailActivity;
import com.GardeLia.activity.HistoryEventsListActivity;
import com.GardeLia.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the events tab shows /e/ as banner, dots and rows, keeps them in the DB, and its shortcuts open their screens. */
public class EventsTabTest extends JobTest {

	/**
	 * The tab at index 1 is the events tab; the wait needs the list both present and holding 4
	 * rows, since rows arrive after the load.
	 */
	private static ViewGroup openTab(MainActivity a) throws Exception {
		((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		waitFor(() -> a.findViewById(R.id.soon_eventsList) != null && ((ViewGroup) a.findViewById(R.id.soon_eventsList)).getChildCount() == 4);
		return (ViewGroup) a.findViewById(R.id.soon_eventsList);
	}

	@Test
	public void bannerListCacheAndShortcuts() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup rows = openTab(a);
		assertEquals("品牌创新开放日", ((TextView) rows.getChildAt(0).findViewById(R.id.eventsList_title)).getText().toString());
		assertEquals("免费报名", ((TextView) rows.getChildAt(0).findViewById(R.id.events_isFree)).getText().toString());
		assertEquals("申请参会", ((TextView) rows.getChildAt(3).findViewById(R.id.events_isFree)).getText().toString());
		assertEquals(4, ((ViewGroup) a.findViewById(R.id.eventsGroup)).getChildCount());
		assertNotNull(((ViewPager) a.findViewById(R.id.viewpager_ad)).getAdapter());

		((ViewGroup) rows.getChildAt(1)).getChildAt(0).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(EventsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra("eventid"));
		assertEquals(true, detail.getBooleanExtra("signUpStatus", false));

		// open_day and subCoffeeShop must pass different code extras, "mday" and "coffee", to the
		// list screen.
		a.findViewById(R.id.open_day).performClick();
		Intent mday = shadowOf(a).getNextStartedActivity();
		assertEquals(HistoryEventsListActivity.class.getName(), mday.getComponent().getClassName());
		assertEquals("mday", mday.getStringExtra("code"));
		a.findViewById(R.id.subCoffeeShop).performClick();
		assertEquals("coffee", shadowOf(a).getNextStartedActivity().getStringExtra("code"));
		a.findViewById(R.id.bigPreview).performClick();
		assertEquals(BigPreviewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// A null active network makes the next activity see no connection, so its rows must come
		// from the stored copy.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		rows = openTab(offline);
		assertEquals("品牌创新开放日", ((TextView) rows.getChildAt(0).findViewById(R.id.eventsList_title)).getText().toString());
	}
}
