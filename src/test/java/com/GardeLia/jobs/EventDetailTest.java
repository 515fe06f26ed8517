/*
 * Tests the event detail screen. It covers the fields loaded from /e/detail, the agenda rows and
 * the sign-up button set by a /r lookup for the logged-in user. The static helpers are shared with
 * other tests: freshRegistration makes a new registered user through direct posts, and open starts
 * the activity and returns only once the expected title is on screen. The second test also checks
 * the share summary and that a failed detail load leaves the button at its default.
 */
package com.GardeLia.jobs;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.EventsDetailActivity;
import com.GardeLia.activity.RegistrationActivity;
import com.GardeLia.entitys.EventsDetailEntity;
import com.GardeLia.entitys.ShareEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the event detail shows /e/detail and /r sets its button, which acts. */
public class EventDetailTest extends JobTest {

	/** A fresh user's id, registered to event eid with a fresh phone (returned second) and the given payment method. */
	public static String[] freshRegistration(String eid, String pay) throws Exception {
		// The remainder is at most eight digits, so "139" plus it gives e.g. 12345678 →
		// "13912345678"; smaller remainders give shorter numbers.
		String phone = "139" + (System.nanoTime() % 100000000);
		// The email is built from the phone, so each call registers a distinct account.
		String uid = register("https://api.example/u/register", "email", phone + "@t4.example");
		post("http://service.example/r/reg", "uid", uid, "eventId", eid, "paymentMethod", pay, "phone", phone);
		// Order matters to callers: index 0 is the uid, index 1 the phone.
		return new String[] {uid, phone};
	}

	public static EventsDetailActivity open(String eid, String title) throws Exception {
		Intent i = new Intent().putExtra("eventid", eid).putExtra("signUpStatus", true);
		EventsDetailActivity a = Robolectric.buildActivity(EventsDetailActivity.class, i).setup().get();
		// Callers can read detail fields right away because this returns only after the title from
		// /e/detail is shown.
		waitFor(() -> title.equals(text(a, R.id.events_detail_title)));
		return a;
	}

	@Test
	public void fieldsAgendaAndButton() throws Exception {
		// The user is registered to event 101 before login, so /r must find the registration and
		// the button reads 签到.
		String uid = freshRegistration("101", "4")[0];
		login(uid, "t4", false);
		EventsDetailActivity a = open("101", "品牌创新开放日");
		waitFor(() -> "签到".equals(text(a, R.id.register_now)));
		// /r must be asked with the logged-in uid, not a fixed one.
		assertEquals(uid, BackendStub.lastParams("/r").get("uid"));
		assertTrue(text(a, R.id.events_detail_mark).startsWith("免费活动 (限额100人"));
		assertEquals(View.GONE, a.findViewById(R.id.tip).getVisibility());
		assertTrue(text(a, R.id.events_detail_date).contains("至"));
		ViewGroup plan = (ViewGroup) a.findViewById(R.id.planList);
		// The agenda has four child rows; row 1 is checked for theme and speaker.
		assertEquals(4, plan.getChildCount());
		assertEquals("主题分享：品牌创新", ((TextView) plan.getChildAt(1).findViewById(R.id.agends_theme)).getText().toString());
		assertEquals("张华 示例传媒创意总监", ((TextView) plan.getChildAt(1).findViewById(R.id.agends_name_jobTitle)).getText().toString().trim());
		assertEquals("示例传媒", text(a, R.id.teamwork_content).trim());
		assertEquals("会务组 021-00000000", text(a, R.id.advisoryService).trim());
		assertEquals("请携带名片", text(a, R.id.friend_tip).trim());
		// Any remaining count is accepted, as the regex allows one or more digits.
		assertTrue(text(a, R.id.show_surplus_count).matches("还剩名额 \\d+"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.show_signUp_status).getVisibility());

		a.findViewById(R.id.register_now).performClick();
		assertEquals(RegistrationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shortDescriptionSharesAndFailedDetailKeepsStatus() throws Exception {
		EventsDetailActivity a = open("103", "设计开放日");
		// Swapping the loaded entity's content through reflection makes the share summary come
		// from this short HTML; it must start with "短", so the tags are not kept.
		ReflectionHelpers.<EventsDetailEntity>getField(a, "detailEntity").setContent("<p>短</p>");
		a.findViewById(R.id.ll_filter).performClick();
		ShareEntity share = (ShareEntity) shadowOf(a).getNextStartedActivity().getSerializableExtra("share");
		assertEquals("设计开放日", share.getShareTitle());
		assertTrue(share.getShareSummary().startsWith("短"));

		login("18", "bob", false);
		// The /r count is taken before opening the unknown event 999, so the wait below sees this
		// activity's own lookup.
		int r = BackendStub.count("/r");
		Intent i = new Intent().putExtra("eventid", "999").putExtra("signUpStatus", true);
		EventsDetailActivity gone = Robolectric.buildActivity(EventsDetailActivity.class, i).setup().get();
		// Both the new /r call and the visible reload view are needed before the button is judged.
		waitFor(() -> BackendStub.count("/r") > r && gone.findViewById(R.id.show_reload).getVisibility() == View.VISIBLE);
		// Twenty-five passes of 20 ms give about 500 ms for any late callback to rewrite the
		// button; it must still read 立即报名 afterwards.
		for (int k = 0; k < 25; k++) {
			Thread.sleep(20);
			waitFor(() -> true);
		}
		assertEquals("立即报名", text(gone, R.id.register_now));
	}
}
