/*
 * Tests the two sign-in routes of RegistrationActivity against BackendStub: a typed code and a
 * scanned URL result. Each route stores the phone from a fresh registration, triggers one /sign
 * request and reads the message from the newest dialog.
 */
package com.GardeLia.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.MipcaActivityCapture;
import com.GardeLia.activity.RegistrationActivity;
import com.GardeLia.utils.SharedPreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: a sign code or a scanned URL goes to /sign with the sign-up phone; the server's answer shows in a dialog. */
public class CheckInTest extends JobTest {

	/**
	 * Waits until /sign has been called more often than the count taken before the action and a
	 * showing dialog has tip_content, then returns that text; passing the earlier count keeps an
	 * older request from meeting the wait.
	 */
	private static String answer(int sign) throws Exception {
		waitFor(() -> BackendStub.count("/sign") > sign && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tip_content) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_content)).getText().toString();
	}

	@Test
	public void codeThenScan() throws Exception {
		String phone = EventDetailTest.freshRegistration("101", "4")[1];
		// The stored signUpPhone is the value the activity sends as the phone parameter, as the
		// asserts below check.
		SharedPreUtils.getInstance(RuntimeEnvironment.getApplication()).put("signUpPhone", phone);
		RegistrationActivity a = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		((EditText) a.findViewById(R.id.registrationCode)).setText(" 8101 ");
		int sign = BackendStub.count("/sign");
		a.findViewById(R.id.signOf).performClick();
		assertEquals("恭喜你，签到成功", answer(sign));
		assertEquals("8101", BackendStub.lastParams("/sign").get("signcode"));
		assertEquals(phone, BackendStub.lastParams("/sign").get("phone"));
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.button_sure).performClick();
		// Confirming the success dialog sets result code 1 and finishes the activity.
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());

		RegistrationActivity b = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		b.findViewById(R.id.scanner_code).performClick();
		Intent scan = shadowOf(b).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		// The count is taken again so that answer waits for the scan's own request.
		sign = BackendStub.count("/sign");
		// Delivers the scan result with code 1 and a url extra; the id in its query string becomes
		// the id parameter of /sign.
		shadowOf(b).receiveResult(scan, 1, new Intent().putExtra("url", "http://event.newsportal.example/sign?id=101"));
		assertEquals("您已签到", answer(sign));
		assertEquals("101", BackendStub.lastParams("/sign").get("id"));
		assertEquals(phone, BackendStub.lastParams("/sign").get("phone"));
	}
}
