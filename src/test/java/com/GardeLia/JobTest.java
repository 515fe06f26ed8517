package com.GardeLia;

import android.os.Looper;

import com.GardeLia.utils.SharedPreUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		BackendStub.start();
	}

	/** Idles the main looper until done holds; fails after 15 s. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Stores a signed-in user the way LoginActivity does. */
	protected static void login(String id, String name, boolean vip) {
		SharedPreUtils prefs = SharedPreUtils.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		prefs.put("isLogin", true);
		prefs.put("id", id);
		prefs.put("username", name);
		prefs.put("isVIP", vip);
	}
}
