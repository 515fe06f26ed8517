/*
 * Checks how the course video screen gates playback. A free course shows the play button at once.
 * VIP course 902 shows a prompt whose login button leads to login and whose upgrade button, once
 * logged in, leads to the member centre. The prompt gives way to playback when a VIP user is
 * logged in. Results from the login and upgrade screens are fed back with receiveResult, and the
 * screen must re-check the logged-in user each time.
 */
package com.GardeLia.rules;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.LoginActivity;
import com.GardeLia.activity.MemberCentreActivity;
import com.GardeLia.activity.PlayVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20 rule: the VIP gate on courses (free plays; VIP asks to log in, then to upgrade, then plays). */
public class VideoVipGateTest extends JobTest {

	@Test
	public void gateByLoginAndVip() throws Exception {
		PlayVideoActivity free = open(901, "品牌定位方法论");
		assertEquals(View.GONE, free.findViewById(R.id.vipVideo).getVisibility());
		assertEquals(View.VISIBLE, free.findViewById(R.id.playVideo).getVisibility());

		PlayVideoActivity a = open(902, "品牌架构设计");
		// The type text shows the detail reply has been applied; the detail request carries id 902
		// and the course list request id 1.
		waitFor(() -> "品牌战略".equals(((TextView) a.findViewById(R.id.showCreativeTypeValue)).getText().toString()));
		assertEquals("902", BackendStub.lastParams("/MobService.aspx?action=view").get("id"));
		assertEquals("1", BackendStub.lastParams("/MobService.aspx?action=courselist").get("id"));
		assertEquals("张华", ((TextView) a.findViewById(R.id.showCountryValue)).getText().toString());
		assertGate(a, View.VISIBLE, View.VISIBLE, View.GONE);
		ShadowActivity sa = shadowOf(a);
		a.findViewById(R.id.videoLogin).performClick();
		Intent login = sa.getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		login("18", "bob", false);
		// A non-VIP login returned with result 1 hides the login button but keeps the prompt shown
		// and play hidden.
		sa.receiveResult(login, 1, new Intent());
		assertGate(a, View.VISIBLE, View.GONE, View.GONE);
		a.findViewById(R.id.updateVip).performClick();
		Intent upgrade = sa.getNextStartedActivity();
		assertEquals(MemberCentreActivity.class.getName(), upgrade.getComponent().getClassName());

		login("17", "alice", true);
		// With a VIP user logged in, returning from the member centre with result 0 and no data
		// clears the gate.
		sa.receiveResult(upgrade, 0, null);
		assertGate(a, View.GONE, View.GONE, View.VISIBLE);
		a.findViewById(R.id.playVideo).performClick();
		// Play loads the course's c902.mp4 file into the video view.
		assertTrue(shadowOf((android.widget.VideoView) a.findViewById(R.id.videoPlay)).getVideoURIString().endsWith("/college/c902.mp4"));
	}

	/**
	 * Opens a course from the college list by id and waits until its title is shown.
	 */
	private static PlayVideoActivity open(int id, String title) throws Exception {
		PlayVideoActivity a = Robolectric.buildActivity(PlayVideoActivity.class, new Intent()
				.putExtra(PlayVideoActivity.FROM, PlayVideoActivity.COLLEGE).putExtra(PlayVideoActivity.VIDEODETAILID, id)).setup().get();
		waitFor(() -> title.equals(((TextView) a.findViewById(R.id.VideoTitle)).getText().toString()));
		return a;
	}

	/**
	 * The login button is checked only while the prompt is visible.
	 */
	private static void assertGate(PlayVideoActivity a, int prompt, int login, int play) {
		assertEquals(prompt, a.findViewById(R.id.vipVideo).getVisibility());
		if (prompt == View.VISIBLE) assertEquals(login, a.findViewById(R.id.videoLogin).getVisibility());
		assertEquals(play, a.findViewById(R.id.playVideo).getVisibility());
	}
}
