package com.GardeLia;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.GardeLia.handler.HttpHandler;
import com.GardeLia.utils.SharedPreUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.Callable;

import stubserver.BackendStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: runs the backend stand-in, waits on the paused main looper, signs a user in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	@Before
	public void startBackend() {
		// Runs before each test of every subclass.
		BackendStub.start();
	}

	/** Idles the main looper until done holds; fails after 15 s. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// A wall-clock deadline, because replies arrive on other threads while the main looper
		// only runs when idled.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs posted main-thread work, such as reply callbacks, before done is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Scrolls l to its last row and ends the fling there, as a user's swipe does, which starts its load-more. */
	protected static void scrollToEnd(AbsListView l) throws Exception {
		// setSelection sends no idle scroll state, so the listener is called directly once the
		// last row shows. The cast needs l to be its own OnScrollListener, as
		// PullRefreshUpLoadView is.
		l.setSelection(l.getCount() - 1);
		waitFor(() -> l.getLastVisiblePosition() == l.getCount() - 1);
		((AbsListView.OnScrollListener) l).onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Stores a signed-in user the way LoginActivity does. */
	protected static void login(String id, String name, boolean vip) {
		SharedPreUtils prefs = SharedPreUtils.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		prefs.put("isLogin", true);
		prefs.put("id", id);
		prefs.put("username", name);
		prefs.put("isVIP", vip);
	}

	/** The text of the TextView id in a. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the TextView id under v. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Posts kv pairs to url on the stand-in and returns the raw reply. */
	public static String post(String url, String... kv) throws Exception {
		HashMap<String, String> m = new HashMap<>();
		// kv alternates key and value. An odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return HttpHandler.sendPost(url, m);
	}

	/** Registers a fresh user at url (a /u/register address) with the kv pairs; returns its id. */
	public static String register(String url, String... kv) throws Exception {
		// The reply must be JSON holding data.id, or JSONException is thrown.
		return new JSONObject(post(url, kv)).getJSONObject("data").getString("id");
	}
}
