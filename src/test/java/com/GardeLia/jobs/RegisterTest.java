/*
 * Drives registration from the login screen. The 注册 button on LoginActivity starts
 * RegisterActivity, and the test fills every field. It submits once with an address the backend
 * answers as taken, then once with a fresh one. It then checks the form fields recorded for
 * /u/register and the CustomTipDialog shown after success, whose 我已激活 button closes the screen.
 */
package com.GardeLia.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.LoginActivity;
import com.GardeLia.activity.RegisterActivity;
import com.GardeLia.views.CustomTipDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.BackendStub;

import static com.GardeLia.jobs.LoginTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: 注册 on the login screen → RegisterActivity, /u/register over https, the 等待激活 dialog. */
public class RegisterTest extends JobTest {

	@Test
	public void registerAndActivate() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, "注册");
		// The intent the click fired is reused to build RegisterActivity, so that screen receives
		// whatever extras the login screen put in it.
		Intent i = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), i.getComponent().getClassName());
		final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
		String email = "reg7." + System.nanoTime() + "@mail.example";
		type(a, R.id.reg_email, "alice@mail.example");
		type(a, R.id.reg_pwd, "pw7");
		type(a, R.id.reg_name, "注册七");
		type(a, R.id.reg_phone, "13900000007");
		type(a, R.id.reg_company, "七号公司");
		type(a, R.id.reg_position, "测试员");
		// A taken email shows the server's message and keeps the screen.
		click(a, "注册");
		waitFor(() -> "该邮箱已注册".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal must leave the activity open, and only the email is retyped below, so the
		// other five fields must keep their text for the retry.
		assertTrue(!a.isFinishing());
		type(a, R.id.reg_email, email);
		click(a, "注册");
		// Success shows up as the activation dialog rather than a toast, so the wait polls the
		// type of the latest dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomTipDialog);
		// lastParams returns the fields of the most recent /u/register call, which is the
		// successful submit and not the refused one.
		Map<String, String> p = BackendStub.lastParams("/u/register");
		assertEquals(email, p.get("email"));
		// Six values are joined with '|' and compared at once. The empty slot between 测试员 and
		// Android shows that workPhone is sent as an empty string.
		assertEquals("注册七|13900000007|七号公司|测试员||Android", p.get("raleName") + "|" + p.get("mobilephone") + "|"
				+ p.get("company") + "|" + p.get("jobTitle") + "|" + p.get("workPhone") + "|" + p.get("p"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("等待激活", ((TextView) d.findViewById(R.id.tipsDialog)).getText().toString());
		// The dialog echoes the newly registered address, not the refused one typed first.
		assertEquals(email, ((TextView) d.findViewById(R.id.tip_email)).getText().toString());
		assertEquals("我已激活", ((TextView) d.findViewById(R.id.senddialog)).getText().toString());
		// The confirm button finishes RegisterActivity itself, not only the dialog.
		d.findViewById(R.id.senddialog).performClick();
		assertTrue(a.isFinishing());
	}
}
