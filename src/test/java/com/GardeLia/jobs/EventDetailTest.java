package com.GardeLia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.EventsDetailActivity;
import com.GardeLia.activity.RegistrationActivity;
import com.GardeLia.handler.HttpHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the event detail shows /e/detail and /r sets its button, which acts. */
public class EventDetailTest extends JobTest {

	/** Posts kv pairs to url on the stand-in and returns the reply's data as text. */
	public static String post(String url, String... kv) throws Exception {
		HashMap<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return new JSONObject(HttpHandler.sendPost(url, m)).getString("data");
	}

	/** A fresh user's id, registered to event eid with a fresh phone (returned second) and the given payment method. */
	public static String[] freshRegistration(String eid, String pay) throws Exception {
		String phone = "139" + (System.nanoTime() % 100000000);
		String uid = new JSONObject(post("https://api.example/u/register", "email", phone + "@t4.example")).getString("id");
		post("http://service.example/r/reg", "uid", uid, "eventId", eid, "paymentMethod", pay, "phone", phone);
		return new String[] {uid, phone};
	}

	public static EventsDetailActivity open(String eid, String title) throws Exception {
		Intent i = new Intent().putExtra("eventid", eid).putExtra("signUpStatus", true);
		EventsDetailActivity a = Robolectric.buildActivity(EventsDetailActivity.class, i).setup().get();
		waitFor(() -> title.equals(text(a, R.id.events_detail_title)));
		return a;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	@Test
	public void fieldsAgendaAndButton() throws Exception {
		String uid = freshRegistration("101", "4")[0];
		login(uid, "t4", false);
		EventsDetailActivity a = open("101", "品牌创新开放日");
		waitFor(() -> "签到".equals(text(a, R.id.register_now)));
		assertEquals(uid, BackendStub.lastParams("/r").get("uid"));
		assertTrue(text(a, R.id.events_detail_mark).startsWith("免费活动 (限额100人"));
		assertEquals(View.GONE, a.findViewById(R.id.tip).getVisibility());
		assertTrue(text(a, R.id.events_detail_date).contains("至"));
		ViewGroup plan = (ViewGroup) a.findViewById(R.id.planList);
		assertEquals(4, plan.getChildCount());
		assertEquals("主题分享：品牌创新", ((TextView) plan.getChildAt(1).findViewById(R.id.agends_theme)).getText().toString());
		assertEquals("张华 示例传媒创意总监", ((TextView) plan.getChildAt(1).findViewById(R.id.agends_name_jobTitle)).getText().toString().trim());
		assertEquals("示例传媒", text(a, R.id.teamwork_content));
		assertEquals("会务组 021-00000000", text(a, R.id.advisoryService));
		assertEquals("请携带名片", text(a, R.id.friend_tip));
		assertTrue(text(a, R.id.show_surplus_count).matches("还剩名额 \\d+"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.show_signUp_status).getVisibility());

		a.findViewById(R.id.register_now).performClick();
		assertEquals(RegistrationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
