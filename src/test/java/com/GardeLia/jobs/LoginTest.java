/*
 * Tests /u/login. A wrong password must toast the server's message and keep the screen open. The
 * right password, typed with spaces, must be sent trimmed, return result 1 and store isLogin,
 * isVIP, id and username in SharedPreUtils. byText and click find clickable views by their text
 * and are reused by ForgotPasswordTest.
 */
package com.GardeLia.jobs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.LoginActivity;
import com.GardeLia.utils.SharedPreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: /u/login over https shows the server's message on failure, stores the user and returns result 1 on success. */
public class LoginTest extends JobTest {

	/** The clickable view under root whose text is text (buttons without ids). */
	public static View byText(View root, String text) {
		// Depth-first search: the root itself wins if it is a clickable TextView with exactly this
		// text; non-clickable labels with the same text are skipped.
		if (root instanceof TextView && root.isClickable() && text.equals(((TextView) root).getText().toString())) return root;
		// Children are searched in index order and the first match is returned, so an earlier
		// branch hides later duplicates.
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = byText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		return null;
	}

	public static void click(Activity a, String text) {
		// byText returns null when nothing matches, and performClick on null then throws.
		byText(a.getWindow().getDecorView(), text).performClick();
	}

	@Test
	public void loginFailsThenSucceeds() throws Exception {
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.edt_username, "alice@mail.example");
		type(a, R.id.edt_password, "wrong");
		// Counted before both attempts, so two clicks must give n + 2.
		final int n = BackendStub.count("/u/login");
		click(a, "登录");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("wrong", BackendStub.lastParams("/u/login").get("password"));
		assertTrue(!a.isFinishing());

		// The spaces must be trimmed: the last sent password is "alice123".
		type(a, R.id.edt_password, " alice123 ");
		click(a, "登录");
		waitFor(a::isFinishing);
		assertEquals(n + 2, BackendStub.count("/u/login"));
		assertEquals("alice123", BackendStub.lastParams("/u/login").get("password"));
		// Result code 1 is how the login screen reports success to its caller.
		assertEquals(1, shadowOf(a).getResultCode());
		SharedPreUtils p = SharedPreUtils.getInstance(a);
		assertTrue(p.getBoolean("isLogin") && p.getBoolean("isVIP"));
		assertEquals("17", p.getString("id"));
		assertEquals("alice", p.getString("username"));
	}
}
