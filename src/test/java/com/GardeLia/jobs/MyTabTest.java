/*
 * Drives the fourth tab of MainActivity twice in one test, first logged out and then logged in,
 * using the JobTest helpers and BackendStub call counts. When logged out, each of the three gated
 * rows only shows a toast and starts nothing, and the header starts LoginActivity. After login the
 * test hands that login intent's result back so the tab fetches /u/getabout again. It then
 * compares the counts, name and VIP badge with a reply it fetched itself, and checks which screen
 * each row opens.
 */
package com.GardeLia.jobs;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TabHost;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.AboutUsActivity;
import com.GardeLia.activity.FeedbackActivity;
import com.GardeLia.activity.LoginActivity;
import com.GardeLia.activity.MainActivity;
import com.GardeLia.activity.MemberCentreActivity;
import com.GardeLia.activity.MyCommentActivity;
import com.GardeLia.activity.MyEventsActivity;
import com.GardeLia.activity.MyFavoriteActivity;
import com.GardeLia.activity.PersonalInfoActivity;
import com.GardeLia.activity.SystemSettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: 我的 tab logged out (点击登录, gated rows), after login (name, VIP badge, /u/getabout counts), rows open their screens. */
public class MyTabTest extends JobTest {

	@Test
	public void myTab() throws Exception {
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		// The tab content may not exist right after the click, so poll until the login prompt can
		// be found.
		waitFor(() -> a.findViewById(R.id.tv_click_login) != null);
		assertTrue(a.findViewById(R.id.tv_click_login).isShown());
		assertTrue(!a.findViewById(R.id.ll_noeMeans).isShown());
		for (int id : new int[] {R.id.ll_MyActivity, R.id.ll_MyCollect, R.id.ll_MyComment}) {
			// Reset before each click so the toast read below comes from this row and not an
			// earlier one.
			ShadowToast.reset();
			a.findViewById(id).performClick();
			assertEquals("请登录", ShadowToast.getTextOfLatestToast());
			// getNextStartedActivity takes from the queue, so null here means this row started
			// nothing.
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		a.findViewById(R.id.personalOrLogin).performClick();
		Intent li = shadowOf(a).getNextStartedActivity();
		// li is kept because receiveResult below must be given the same intent that was started.
		assertEquals(LoginActivity.class.getName(), li.getComponent().getClassName());

		login("17", "alice", true);
		// Reads the whole /u/getabout body for uid 17 with the \A delimiter, so the expected
		// counts come from the same backend reply the app reads rather than from constants.
		final JSONObject about = new JSONObject(new Scanner(new URL("http://api.example/u/getabout?uid=17").openStream(), "UTF-8")
				.useDelimiter("\\A").next()).getJSONObject("data");
		// Snapshot the call count so the wait below only passes on a fetch made after the login
		// result.
		final int n = BackendStub.count("/u/getabout");
		// Delivers result code 1 with no data for the login intent, which should make the tab
		// refresh.
		shadowOf(a).receiveResult(li, 1, null);
		// Requires both a new request and the favourite count on screen, so the asserts below do
		// not read text from before the refresh.
		waitFor(() -> BackendStub.count("/u/getabout") > n && text(a, R.id.tv_myCollect).equals(about.getString("favorcount")));
		assertEquals(about.getString("eventcount"), text(a, R.id.tv_myActivity));
		assertEquals(about.getString("commentcount"), text(a, R.id.tv_myComment));
		assertEquals("alice", text(a, R.id.tv_userName));
		assertTrue(a.findViewById(R.id.ll_noeMeans).isShown() && !a.findViewById(R.id.tv_click_login).isShown());
		// Compares the resource id the drawable was created from, so the badge must be
		// R.drawable.vip.
		assertEquals(R.drawable.vip, shadowOf(((ImageView) a.findViewById(R.id.img_vip)).getDrawable()).getCreatedFromResId());

		// rows and screens are parallel arrays: a click on rows[i] must start screens[i].
		int[] rows = {R.id.personalOrLogin, R.id.ll_MyActivity, R.id.ll_MyCollect, R.id.ll_MyComment, R.id.ll_Member_centre,
				R.id.feedback, R.id.about_us, R.id.systemSetting};
		Class<?>[] screens = {PersonalInfoActivity.class, MyEventsActivity.class, MyFavoriteActivity.class, MyCommentActivity.class,
				MemberCentreActivity.class, FeedbackActivity.class, AboutUsActivity.class, SystemSettingActivity.class};
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Only the first row, personal info, is checked for the uid extra.
			if (i == 0) assertEquals("17", next.getStringExtra("uid"));
		}
	}
}
