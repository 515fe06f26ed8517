/*
 * Checks the register button on the event detail screen for each registration state held by the
 * stub backend. Logged out it opens login, and a free event opens sign-up. The signed-in, pending,
 * finished, unpaid and rejected states each show their label and answer with a toast, a payment or
 * a dialog. Registrations are created through direct backend calls for a fresh user before logging
 * in, so each later open reads its state from the stub. The second test checks that tapping the
 * title bar scrolls the page back to the top.
 */
package com.GardeLia.rules;

import android.content.Intent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.EventsDetailActivity;
import com.GardeLia.activity.EventsSingUpActivity;
import com.GardeLia.activity.LoginActivity;
import com.GardeLia.handler.HttpHandler;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import stubserver.BackendStub;

import static com.GardeLia.jobs.EventDetailTest.freshRegistration;
import static com.GardeLia.jobs.EventDetailTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 13 rules: the detail button for each registration state, and the title bar scrolling to the top. */
public class EventButtonTest extends JobTest {

	/**
	 * Opens the event, waits until the button shows the given label, clicks it and waits for the
	 * given toast, returning the screen so callers can check more of it.
	 */
	private static EventsDetailActivity press(String eid, String title, String label, String toast) throws Exception {
		EventsDetailActivity a = open(eid, title);
		waitFor(() -> label.equals(text(a, R.id.register_now)));
		a.findViewById(R.id.register_now).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		return a;
	}

	@Test
	public void buttonStates() throws Exception {
		EventsDetailActivity out = open("104", "年度创意大会");
		out.findViewById(R.id.register_now).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		// u[0] and u[1] are used below as the user id and phone for the registrations that follow.
		String[] u = freshRegistration("101", "4");
		HashMap<String, String> sign = new HashMap<>();
		sign.put("signcode", "8101");
		sign.put("phone", u[1]);
		// Event 101 is signed in with its code and 104 and 102 are registered with payment methods
		// 4 and 1; the rid of 102 is kept to match the later payment callback.
		HttpHandler.sendGet("http://event.newsportal.example/sign", sign);
		post("http://service.example/r/reg", "uid", u[0], "eventId", "104", "paymentMethod", "4", "phone", u[1]);
		String rid = new org.json.JSONObject(post("http://service.example/r/reg", "uid", u[0], "eventId", "102", "paymentMethod", "1", "phone", u[1])).getJSONObject("data").getString("rid");
		login(u[0], "t4", false);
		// Waiting for a new /r request lets the free event's screen learn the registration state
		// before the click is made.
		int r = BackendStub.count("/r");
		EventsDetailActivity free = open("103", "设计开放日");
		waitFor(() -> BackendStub.count("/r") > r);
		free.findViewById(R.id.register_now).performClick();
		Intent up = shadowOf(free).getNextStartedActivity();
		assertEquals(EventsSingUpActivity.class.getName(), up.getComponent().getClassName());
		assertEquals("103", up.getStringExtra("eventid"));
		assertEquals(true, up.getBooleanExtra(EventsDetailActivity.ISFREE, false));
		press("101", "品牌创新开放日", "已签到", "活动已签到");
		press("104", "年度创意大会", "审核中", "正在审核中");
		EventsDetailActivity past = press("111", "开放日第11期", "已结束", "活动已结束");
		// A finished event hides its agenda, partner, attendee, contact and tip sections.
		for (int id : new int[] {R.id.Agenda_plan, R.id.teamwork_company, R.id.ll_joniPeople, R.id.ll_contact, R.id.ll_friendTip})
			assertEquals(View.GONE, past.findViewById(id).getVisibility());
		EventsDetailActivity pay = press("102", "创意咖啡馆：视频营销", "待付款", "订单支付失败");
		assertEquals(View.VISIBLE, pay.findViewById(R.id.tip).getVisibility());
		int calls = BackendStub.count("/r/callback");
		// With the payment SDK's PayTask set to status 9000, the click is taken as paid, so the
		// screen sends /r/callback with the registration's rid and finishes; the finally puts 4000
		// back for later tests.
		PayTask.setResultStatus("9000");
		try {
			pay.findViewById(R.id.register_now).performClick();
			waitFor(() -> BackendStub.count("/r/callback") > calls && pay.isFinishing());
			assertEquals(rid, BackendStub.lastParams("/r/callback").get("rid"));
		} finally {
			PayTask.setResultStatus("4000");
		}
		// With user 18 logged in, event 104 shows the rejected label and the click opens a dialog
		// rather than a toast.
		login("18", "bob", false);
		EventsDetailActivity rejected = open("104", "年度创意大会");
		waitFor(() -> "已拒绝".equals(text(rejected, R.id.register_now)));
		rejected.findViewById(R.id.register_now).performClick();
		assertEquals("活动报名申请已被拒绝，详情请联系活动负责人",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_email)).getText().toString());
	}

	@Test
	public void titleBarScrollsToTop() throws Exception {
		EventsDetailActivity a = open("101", "品牌创新开放日");
		ScrollView s = (ScrollView) a.findViewById(R.id.scrollview);
		// The scroll is moved away from zero first, so the later return to zero shows the title
		// bar moved it.
		s.scrollTo(0, 300);
		waitFor(() -> s.getScrollY() > 0);
		a.findViewById(R.id.title_relative).performClick();
		waitFor(() -> s.getScrollY() == 0);
	}
}
