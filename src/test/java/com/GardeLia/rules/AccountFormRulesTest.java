/*
 * Drives the login, register and forgot-password screens with invalid field values, or with no
 * active network, and checks that each case shows the expected toast and sends no request. Each
 * test records the stub backend's request count for its endpoint before building the screen. It
 * then fills fields with type and presses a button by its label through expect. At the end it
 * checks that the count has not moved.
 */
package com.GardeLia.rules;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.FindedPwdActivity;
import com.GardeLia.activity.LoginActivity;
import com.GardeLia.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

import static com.GardeLia.jobs.LoginTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22–24: each field check of login, register and forgot password (and no network) shows its message and sends nothing. */
public class AccountFormRulesTest extends JobTest {

	/**
	 * Clears earlier toasts so the assertion reads only the toast from this click, and idles the
	 * main looper so any work the click posted has run before the toast is read.
	 */
	private static void expect(Activity a, String button, String msg) {
		ShadowToast.reset();
		click(a, button);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(msg, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Replaces the active network reported by the shadow ConnectivityManager; passing null leaves
	 * no active network, which each screen must treat as offline.
	 */
	private static void network(NetworkInfo info) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
	}

	@Test
	public void loginChecks() {
		int n = BackendStub.count("/u/login");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.edt_password, "alice123");
		// A username of only spaces must be reported as empty, not accepted as a name.
		type(a, R.id.edt_username, "  ");
		expect(a, "登录", "用户名/邮箱不能为空");
		type(a, R.id.edt_username, "alice");
		type(a, R.id.edt_password, " ");
		expect(a, "登录", "密码不能为空");
		type(a, R.id.edt_password, "alice123");
		// The network is cut only after every field is valid, so the offline message is the one
		// check left to fail.
		network(null);
		expect(a, "登录", "没有网络，请连接网络");
		assertEquals(n, BackendStub.count("/u/login"));
	}

	@Test
	public void registerChecks() {
		int n = BackendStub.count("/u/register");
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Field ids in the same order as the first seven columns of each case row; column 7 holds
		// the expected toast.
		int[] f = {R.id.reg_email, R.id.reg_pwd, R.id.reg_name, R.id.reg_phone, R.id.reg_telephony, R.id.reg_company, R.id.reg_position};
		// Each row passes the checks before its target and breaks one, so the rows follow the
		// screen's check order. Rows 7 and 8 show that once the telephony field is filled, a
		// ten-digit or empty mobile is no longer reported, and the missing company or position is
		// reported instead.
		String[][] cases = {
				{"", "pw", "名", "13900000007", "", "公司", "职位", "请输入email地址"},
				{"r7@mail", "pw", "名", "13900000007", "", "公司", "职位", "请输入正确的email地址"},
				{"r7@mail.example", "", "名", "13900000007", "", "公司", "职位", "请输入密码"},
				{"r7@mail.example", "pw", "", "13900000007", "", "公司", "职位", "请输入姓名"},
				{"r7@mail.example", "pw", "名", "", "", "公司", "职位", "请输入联系方式"},
				{"r7@mail.example", "pw", "名", "1390000007", "", "公司", "职位", "请输入正确的手机号"},
				{"r7@mail.example", "pw", "名", "1390000007", "021-5555", "", "职位", "请输入公司名称"},
				{"r7@mail.example", "pw", "名", "", "021-5555", "公司", "", "请输入职位名称"}};
		for (String[] c : cases) {
			for (int i = 0; i < f.length; i++) type(a, f[i], c[i]);
			expect(a, "注册", c[7]);
		}
		type(a, R.id.reg_position, "职位");
		// Here a network exists but is DISCONNECTED rather than null, and it must still count as
		// offline.
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
				NetworkInfo.State.DISCONNECTED));
		expect(a, "注册", "没有网络，请连接网络");
		assertEquals(n, BackendStub.count("/u/register"));
	}

	@Test
	public void forgotPasswordChecks() {
		int n = BackendStub.count("/u/sendforget");
		FindedPwdActivity a = Robolectric.buildActivity(FindedPwdActivity.class).setup().get();
		type(a, R.id.register_email, "  ");
		expect(a, "发送", "请输入邮箱");
		type(a, R.id.register_email, "alice@mail.example");
		network(null);
		expect(a, "发送", "没有网络，请连接网络");
		assertEquals(n, BackendStub.count("/u/sendforget"));
	}
}
