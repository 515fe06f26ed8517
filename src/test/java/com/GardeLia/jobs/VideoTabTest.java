/*
 * Tests VideoFragment on MainActivity's tab at index 2. The fragment loads a college list from
 * MobService.aspx and a creative list from /c/free, and shows a banner in an AutoScrollViewPager
 * with one dot per page. It also fills two grids and writes collegeList, creativeList and headList
 * into the external cache dir, from which a later fragment fills its grids. Taps on the banner or
 * a grid item start PlayVideoActivity with a source and an id, and the 更多 links start the full
 * list activities. shortReplies points HTTP at a local HttpServer by changing http.proxyPort, and
 * freshGridsReplaceCachedOnes seeds the cache and expects server data to replace it.
 */
package com.GardeLia.jobs;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.CollegeActivity;
import com.GardeLia.activity.CreativeActivity;
import com.GardeLia.activity.MainActivity;
import com.GardeLia.activity.PlayVideoActivity;
import com.GardeLia.fragments.VideoFragment;
import com.GardeLia.utils.FileSizeUtil;
import com.GardeLia.views.AutoScrollViewPager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the video tab's banner, dots, two grids, file cache, and taps into the player and the 更多 lists. */
public class VideoTabTest extends JobTest {

	@Test
	public void bannerGridsCacheAndTaps() throws Exception {
		// The static flag survives between tests, so each test sets it to false before the
		// fragment is created.
		VideoFragment.isCreateVideo = false;
		int free = BackendStub.count("/c/free");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		// The tab is ready once /c/free has been called again and the dot row holds two dots.
		waitFor(() -> BackendStub.count("/c/free") > free && activity.findViewById(R.id.videoGroup) != null
				&& ((LinearLayout) activity.findViewById(R.id.videoGroup)).getChildCount() == 2);
		// The college request asks for 5 items. As shortReplies shows, the first college item goes
		// to the banner, which leaves 4 for the grid.
		assertEquals("5", BackendStub.lastParams("/MobService.aspx?action=latest").get("count"));
		GridView college = (GridView) activity.findViewById(R.id.meihuaCollege);
		GridView creative = (GridView) activity.findViewById(R.id.globalCreative);
		assertEquals(4, college.getAdapter().getCount());
		assertEquals(4, creative.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.videoGroup);
		// Only the dot for the current page is enabled, here the first.
		assertTrue(dots.getChildAt(0).isEnabled() && !dots.getChildAt(1).isEnabled());
		AutoScrollViewPager pager = (AutoScrollViewPager) activity.findViewById(R.id.viewpager_video);
		View page = null;
		StringBuilder titles = new StringBuilder();
		// The titles are collected so that a failed assert prints what the banner actually held.
		for (int i = 0; i < pager.getChildCount(); i++) {
			String t = ((TextView) pager.getChildAt(i).findViewById(R.id.videoTitle)).getText().toString();
			titles.append(t).append(';');
			if (t.equals("品牌定位方法论")) page = pager.getChildAt(i);
		}
		// The banner holds exactly two pages: the college item 品牌定位方法论 and the creative item
		// 城市的节奏.
		assertTrue(titles.toString(), page != null && titles.indexOf("城市的节奏;") >= 0 && pager.getChildCount() == 2);
		for (String f : new String[] {"collegeList", "creativeList", "headList"})
			assertTrue(f, new File(activity.getExternalCacheDir(), f).length() > 0);

		page.performClick();
		// A banner page from the college list opens the player with from set to "college" and that
		// item's id.
		assertPlayer(activity, "college", 901);
		college.performItemClick(college.getChildAt(0), 0, 0);
		assertPlayer(activity, "college", 904);
		// Item 1 of the creative grid is video 503, and it opens with from set to "creative".
		creative.performItemClick(creative.getChildAt(1), 1, 1);
		assertPlayer(activity, "creative", 503);
		activity.findViewById(R.id.moreCollege).performClick();
		assertEquals(CollegeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.moreCreative).performClick();
		assertEquals(CreativeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// A new start (a new fragment) puts the cached lists in its own grids.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) again.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		waitFor(() -> again.findViewById(R.id.meihuaCollege) != null);
		assertEquals(4, ((GridView) again.findViewById(R.id.meihuaCollege)).getAdapter().getCount());
		assertEquals(4, ((GridView) again.findViewById(R.id.globalCreative)).getAdapter().getCount());
	}

	/** Short replies: no college item, one, or no creative item; the banner reads each item by its kind. */
	@Test
	public void shortReplies() throws Exception {
		VideoFragment.isCreateVideo = false;
		// Deleting the cache files stops lists from earlier runs from filling the grids before the
		// replies arrive.
		for (String f : new String[] {"collegeList", "creativeList", "headList"})
			new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), f).delete();
		String creative = "{\"data\":[{\"id\":501,\"isFree\":true,\"title\":\"城市的节奏\",\"areaName\":\"上海\",\"thumbImage\":\"\"}]}";
		// The replies are mutable. Index 0 answers /MobService.aspx and index 1 answers /c/free,
		// and any other path gets an empty body.
		String[] reply = {"", creative}; // college, creative
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] b = (path.equals("/MobService.aspx") ? reply[0] : path.equals("/c/free") ? reply[1] : "").getBytes("UTF-8");
			// An empty reply is sent with length -1, the HttpServer value for a response with no
			// body.
			ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		// The previous proxy port is saved so the finally block can restore it and stop the server
		// whatever the asserts do.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
			((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
			// The college request fails: the creative item alone fills the banner, read with its own keys.
			waitFor(() -> "城市的节奏".equals(bannerTitle(a)));
			// instantiateItem builds page 0 so its videoSource can be read, and for a creative
			// item that shows the areaName 上海.
			assertEquals("上海", text((View) ((ViewPager) a.findViewById(R.id.viewpager_video)).getAdapter()
					.instantiateItem((ViewPager) a.findViewById(R.id.viewpager_video), 0), R.id.videoSource));
			// One college item (the banner's) and no creative item: both grids are empty.
			reply[0] = "[{\"Id\":901,\"Name\":\"品牌定位方法论\",\"IsVIP\":false,\"Company\":\"美化\",\"CourseImage\":\"\"}]";
			reply[1] = "{\"data\":[]}";
			// loadData is static and reloads with the new replies without starting a new activity.
			VideoFragment.loadData();
			waitFor(() -> "品牌定位方法论".equals(bannerTitle(a)));
			assertEquals(0, ((GridView) a.findViewById(R.id.meihuaCollege)).getAdapter().getCount());
			assertEquals(0, ((GridView) a.findViewById(R.id.globalCreative)).getAdapter().getCount());
			// No college item at all.
			reply[0] = "[]";
			reply[1] = creative;
			VideoFragment.loadData();
			waitFor(() -> "城市的节奏".equals(bannerTitle(a)));
			// With only the creative item, the banner has one page and so one dot.
			assertEquals(1, ((LinearLayout) a.findViewById(R.id.videoGroup)).getChildCount());
		} finally {
			System.setProperty("http.proxyPort", port);
			server.stop(0);
		}
	}

	private static String bannerTitle(MainActivity a) {
		// This returns null until the pager and its adapter exist, so waitFor can poll it before
		// the tab has loaded.
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager_video);
		return pager == null || pager.getAdapter() == null ? null : text((View) pager.getAdapter().instantiateItem(pager, 0), R.id.videoTitle);
	}

	@Test
	public void freshGridsReplaceCachedOnes() throws Exception {
		VideoFragment.isCreateVideo = false;
		// Each cache file is seeded with a one-item list whose only entry is IsVIP set to false.
		HashMap<String, Object> old = new HashMap<>();
		old.put("IsVIP", false);
		File dir = RuntimeEnvironment.getApplication().getExternalCacheDir();
		for (String f : new String[] {"collegeList", "creativeList"})
			FileSizeUtil.writeObj2File(new ArrayList<>(Arrays.asList(old)), new File(dir, f));
		int free = BackendStub.count("/c/free");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		waitFor(() -> BackendStub.count("/c/free") > free && activity.findViewById(R.id.videoGroup) != null
				&& ((LinearLayout) activity.findViewById(R.id.videoGroup)).getChildCount() == 2);
		// Four items per grid, the same as from the server, show that the fresh reply replaced the
		// single cached item.
		assertEquals(4, ((GridView) activity.findViewById(R.id.meihuaCollege)).getAdapter().getCount());
		assertEquals(4, ((GridView) activity.findViewById(R.id.globalCreative)).getAdapter().getCount());
	}

	/**
	 * Checks the next started intent: it must target PlayVideoActivity, carry the source list in
	 * from and the id in VideoDetailId, where 0 is read if the extra is missing.
	 */
	private static void assertPlayer(MainActivity activity, String from, int id) {
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(from, i.getStringExtra("from"));
		assertEquals(id, i.getIntExtra("VideoDetailId", 0));
	}
}
