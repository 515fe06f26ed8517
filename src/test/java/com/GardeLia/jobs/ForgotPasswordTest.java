/*
 * Follows 忘记密码 from the login screen to FindedPwdActivity and sends /u/sendforget twice. An
 * unregistered email must show the server message as a toast and no CustomTipDialog. A registered
 * email typed with spaces must be sent trimmed and open the 找回密码 dialog with that email. The
 * dialog's button then finishes the activity.
 */
package com.GardeLia.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.FindedPwdActivity;
import com.GardeLia.activity.LoginActivity;
import com.GardeLia.views.CustomTipDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

import static com.GardeLia.jobs.LoginTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: 忘记密码 on the login screen → FindedPwdActivity, /u/sendforget, server message or the 找回密码 dialog. */
public class ForgotPasswordTest extends JobTest {

	@Test
	public void sendForget() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// click, from LoginTest, finds the clickable view by its text, since these buttons are
		// looked up without ids.
		click(login, "忘记密码");
		Intent i = shadowOf(login).getNextStartedActivity();
		assertEquals(FindedPwdActivity.class.getName(), i.getComponent().getClassName());
		final FindedPwdActivity a = Robolectric.buildActivity(FindedPwdActivity.class, i).setup().get();

		type(a, R.id.register_email, "nobody7@mail.example");
		click(a, "发送");
		waitFor(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!(ShadowDialog.getLatestDialog() instanceof CustomTipDialog));

		// Counted after the failed send, so only the second send is expected to add one call.
		final int n = BackendStub.count("/u/sendforget");
		// The surrounding spaces must be trimmed: the server and the dialog both see the bare
		// address.
		type(a, R.id.register_email, " bob@mail.example ");
		click(a, "发送");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomTipDialog);
		assertEquals(n + 1, BackendStub.count("/u/sendforget"));
		assertEquals("bob@mail.example", BackendStub.lastParams("/u/sendforget").get("email"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("找回密码", ((TextView) d.findViewById(R.id.tipsDialog)).getText().toString());
		assertEquals("bob@mail.example", ((TextView) d.findViewById(R.id.tip_email)).getText().toString());
		// The dialog's send button must finish FindedPwdActivity.
		d.findViewById(R.id.senddialog).performClick();
		assertTrue(a.isFinishing());
	}
}
