/*
 * Starts MainActivity and checks three things. It must post the push registration id to /push/add,
 * tabs 1 and 3 must show EventsFragment and MyFragment under the current tab tag, and a first back
 * press must only show a toast. The second test starts once with no active network and once with
 * it restored, and it expects a /push/add call after the second start.
 */
package com.GardeLia.jobs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.GardeLia.JobTest;
import com.GardeLia.activity.MainActivity;
import com.GardeLia.fragments.EventsFragment;
import com.GardeLia.fragments.MyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the tabs switch fragments, the first start registers the push id, back asks before it exits. */
public class StartTest extends JobTest {

	@Test
	public void tabsPushAndBack() throws Exception {
		// The count before launch lets the wait detect a new call even when earlier tests have
		// already registered.
		int pushes = BackendStub.count("/push/add");
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> BackendStub.count("/push/add") > pushes);
		// The token sent is the registration id the push library reports for this activity.
		assertEquals(JPushInterface.getRegistrationID(activity), BackendStub.lastParams("/push/add").get("token"));

		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		// The fragment attaches asynchronously, so the wait polls the fragment found by the
		// current tab's tag.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()) instanceof EventsFragment);
		tabs.getTabWidget().getChildTabViewAt(3).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()) instanceof MyFragment);

		// onKeyDown returns true because the first back press is consumed, and the activity stays
		// open.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出示例应用", ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void pushIsRegisteredOnTheFirstStartWithNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		int pushes = BackendStub.count("/push/add");
		// The first start runs with no network and is fully torn down. A start without network
		// must not count as done, since the count is taken before it and only rises later.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		shadowOf(cm).setActiveNetworkInfo(net);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> BackendStub.count("/push/add") > pushes);
	}
}
