/*
 * Exercises the news list on MainActivity's first tab against BackendStub's /a/list, counting and
 * reading rows through helpers that leave out header and footer views. It covers the first page
 * and the banner pager, tapping a row, a load-more attempted offline and then online, a
 * pull-to-refresh made of synthetic touches, and a short pull that must not arm a later one. It
 * also covers the scanner and search entries, and a second activity started offline that still
 * shows the rows without any /a/list call. Page numbers are read from BackendStub's last params,
 * so the order of steps matters.
 */
package com.GardeLia.jobs;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.GardeLia.Adapter.NewsListAdapter;
import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.MainActivity;
import com.GardeLia.activity.MipcaActivityCapture;
import com.GardeLia.activity.NewsDetailActivity;
import com.GardeLia.activity.SearchActivity;
import com.GardeLia.entitys.NewsEntity;
import com.GardeLia.fragments.InfoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the news feed on the 资讯 tab. */
public class NewsFeedTest extends JobTest {

	static ListView list(MainActivity a) {
		return (ListView) a.findViewById(R.id.main_listView);
	}

	/**
	 * Counts data rows only: for example 19 items with one header and one footer give 17.
	 */
	static int rows(ListView l) {
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/**
	 * Adds one to skip the single header at position 0, and builds a fresh row view from the
	 * adapter instead of reading a shown child.
	 */
	static TextView title(ListView l, int row) {
		return (TextView) l.getAdapter().getView(row + 1, null, l).findViewById(R.id.title);
	}

	/**
	 * Builds one MotionEvent at x 50 with down time and event time both now, so each call is a
	 * separate step of a gesture.
	 */
	static void touch(ListView l, int action, int y) {
		l.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0));
	}

	/**
	 * The second page must bring the list from 17 to 22 rows, and the request must have asked for
	 * page 2.
	 */
	static void loadMore(ListView l) throws Exception {
		scrollToEnd(l);
		waitFor(() -> rows(l) == 22);
		assertEquals("2", BackendStub.lastParams("/a/list").get("page"));
	}

	@Test
	public void feed() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView l = list(a);
		waitFor(() -> rows(l) == 17);
		assertEquals("1", BackendStub.lastParams("/a/list").get("page"));
		assertEquals("短视频营销实战指南", title(l, 0).getText().toString());
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// Three indicator dots but four pages read: the fourth repeats the first title, so the
		// pager wraps back to the start.
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.viewGroup)).getChildCount());
		List<String> heads = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			heads.add(((TextView) ((View) pager.getAdapter().instantiateItem(pager, i)).findViewById(R.id.header_ad)).getText().toString());
		}
		assertEquals(Arrays.asList("品牌升级的五个关键步骤", "移动广告投放的新趋势", "年度十大创意案例回顾", "品牌升级的五个关键步骤"), heads);

		// Position 1 is the first data row after the header; its article id "4" must travel in the
		// extra.
		l.performItemClick(null, 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra(InfoFragment.articleId));
		// After the tap, the first row's title is drawn in click_color.
		assertEquals(a.getResources().getColor(R.color.click_color), title(l, 0).getCurrentTextColor());

		// An offline load-more ends at once and keeps its page for the next one.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network the load-more below must stop at once and hide its footer.
		shadowOf(cm).setActiveNetworkInfo(null);
		scrollToEnd(l);
		waitFor(() -> "请连接网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, l.findViewById(R.id.load_layout).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(net);
		loadMore(l);
		// Back at the top, so the drag below starts where a pull can refresh.
		l.setSelection(0);
		waitFor(() -> l.getFirstVisiblePosition() == 0);
		int before = BackendStub.count("/a/list");
		// y sits 10px inside the second child; moves of 60 and then 250px downward make a pull
		// long enough to refresh.
		int y = l.getChildAt(1).getTop() + 10;
		touch(l, MotionEvent.ACTION_DOWN, y);
		touch(l, MotionEvent.ACTION_MOVE, y + 60);
		touch(l, MotionEvent.ACTION_MOVE, y + 250);
		touch(l, MotionEvent.ACTION_UP, y + 250);
		View pb = a.findViewById(R.id.pb);
		// pb turning INVISIBLE again marks the refresh as finished.
		waitFor(() -> BackendStub.count("/a/list") > before && pb.getVisibility() == View.INVISIBLE);
		assertEquals("1", BackendStub.lastParams("/a/list").get("page"));
		// The refresh replaces the list with page 1's 17 rows instead of appending them.
		assertEquals(17, rows(l));
		// A refresh starts the page count again: the next load-more asks for page 2.
		loadMore(l);
		// A short pull at the top, released, leaves no pull armed for a later drag that starts mid-list.
		l.setSelection(0);
		waitFor(() -> l.getFirstVisiblePosition() == 0);
		touch(l, MotionEvent.ACTION_DOWN, y);
		touch(l, MotionEvent.ACTION_MOVE, y + 20);
		touch(l, MotionEvent.ACTION_UP, y + 20);
		// Row 10 at the top, so this drag begins mid-list and must not refresh.
		l.setSelection(10);
		waitFor(() -> l.getFirstVisiblePosition() == 10);
		int pulls = BackendStub.count("/a/list");
		touch(l, MotionEvent.ACTION_DOWN, y);
		touch(l, MotionEvent.ACTION_MOVE, y + 60);
		touch(l, MotionEvent.ACTION_MOVE, y + 250);
		touch(l, MotionEvent.ACTION_UP, y + 250);
		// Sleep, then a waitFor whose condition is already true, so a wrongly started refresh has
		// time to show up in the count.
		Thread.sleep(800);
		waitFor(() -> true);
		assertEquals(pulls, BackendStub.count("/a/list"));
		// A new adapter built on an empty list must take its rows from onDataChange.
		NewsListAdapter fresh = new NewsListAdapter(a, new ArrayList<>());
		fresh.onDataChange(Arrays.asList(new NewsEntity()));
		assertEquals(1, fresh.getCount());

		a.findViewById(R.id.info_scanner).performClick();
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		assertTrue(scan.getBooleanExtra("isInfo", false));
		a.findViewById(R.id.ll_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Offline again before building a second activity, which must not call /a/list at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		int calls = BackendStub.count("/a/list");
		MainActivity off = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
		assertEquals(17, rows(list(off)));
		assertEquals("短视频营销实战指南", title(list(off), 0).getText().toString());
		assertEquals(calls, BackendStub.count("/a/list"));
	}
}
