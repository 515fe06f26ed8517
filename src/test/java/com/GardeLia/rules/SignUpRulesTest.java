/*
 * Checks the field rules of the event sign-up screen and of both invoice screens; each failing
 * click shows its toast and leaves the screen open. The first test walks a new user through every
 * sign-up message and picks bank transfer and no invoice on screens opened from sign-up. It then
 * submits and checks the request sent and the success dialog. The second test runs one sequence on
 * both invoice screens, with the VAT checks only on InvoiceInfoActivity, and reads the entity
 * handed back.
 */
package com.GardeLia.rules;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.EventsSingUpActivity;
import com.GardeLia.activity.InvoiceInfoActivity;
import com.GardeLia.activity.PayModeActivity;
import com.GardeLia.activity.VipInvoiceInfoActivity;
import com.GardeLia.entitys.InvoiceInfoEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.BackendStub;

import static com.GardeLia.jobs.EventSignUpTest.back;
import static com.GardeLia.jobs.EventSignUpTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 and 30: field checks of the sign-up and both invoice screens; "no invoice" sends none. */
public class SignUpRulesTest extends JobTest {

	/**
	 * A failed check must leave the screen open, which the isFinishing assertion confirms.
	 */
	private static void expect(Activity a, int button, String toast) {
		ShadowToast.reset();
		a.findViewById(button).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void signUpChecksThenBankTransferWithoutInvoice() throws Exception {
		// A nanoTime-based uid differs from run to run, so the registration sent below is matched
		// by its own uid.
		String uid = "" + System.nanoTime();
		login(uid, "rule" + uid, false);
		Intent in = new Intent().putExtra("Price", "800").putExtra("isFree", false).putExtra("eventid", "104");
		EventsSingUpActivity s = Robolectric.buildActivity(EventsSingUpActivity.class, in).setup().get();
		int regs = BackendStub.count("/r/reg");
		int b = R.id.now_register;
		expect(s, b, "请输入姓名");
		type(s, R.id.events_signUp_name, "规则甲");
		expect(s, b, "请输入公司名");
		type(s, R.id.events_signUp_company, "规则公司");
		expect(s, b, "请输入职位");
		type(s, R.id.events_signUp_jobTitle, "职员");
		expect(s, b, "输入手机号");
		// Ten digits starting with 2 fail the mobile format check.
		type(s, R.id.events_signUp_phone, "2390000000");
		expect(s, b, "输入正确的手机号");
		type(s, R.id.events_signUp_phone, "13900000007");
		expect(s, b, "输入邮箱号");
		type(s, R.id.events_signUp_email, "rule@mail");
		expect(s, b, "输入正确的邮箱号");
		type(s, R.id.events_signUp_email, "rule@mail.example");
		// No registration request has gone out while any field check was failing.
		assertEquals(regs, BackendStub.count("/r/reg"));

		s.findViewById(R.id.getRights).performClick();
		// The pay-mode screen opened from sign-up is set to bank transfer and confirmed, and back
		// hands its result to the sign-up screen.
		s.findViewById(R.id.payInfo).performClick();
		PayModeActivity pay = open(s, PayModeActivity.class);
		pay.findViewById(R.id.bankPay).performClick();
		pay.findViewById(R.id.sure).performClick();
		back(s, pay);
		s.findViewById(R.id.invoiceInfo).performClick();
		InvoiceInfoActivity inv = open(s, InvoiceInfoActivity.class);
		// Turning the invoice on and then choosing no invoice must leave 不需要发票 on the sign-up
		// screen.
		inv.findViewById(R.id.getInvoice).performClick();
		inv.findViewById(R.id.NoInvoice).performClick();
		inv.findViewById(R.id.save_invoice_info).performClick();
		back(s, inv);
		assertEquals("不需要发票", text(s, R.id.show_invoice));

		s.findViewById(b).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Map<String, String> p = BackendStub.lastParams("/r/reg");
		assertEquals(uid, p.get("uid"));
		// Bank transfer is sent as payment method 3, and with no invoice chosen the invoice
		// parameter is absent or empty.
		assertEquals("3", p.get("paymentMethod"));
		assertTrue("invoice sent: " + p.get("invoice"), p.get("invoice") == null || p.get("invoice").isEmpty());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("申请报名成功", ((TextView) d.findViewById(R.id.tip_top)).getText().toString());
		// Confirming the success dialog finishes sign-up with result code 1.
		d.findViewById(R.id.button_sure).performClick();
		assertTrue(s.isFinishing());
		assertEquals(1, shadowOf(s).getResultCode());
	}

	@Test
	public void invoiceScreensChecks() {
		for (Class<? extends Activity> c : new Class[] {InvoiceInfoActivity.class, VipInvoiceInfoActivity.class}) {
			// Both screens start from an empty entity passed as invoiceInfo.
			Intent in = new Intent().putExtra("invoiceInfo", new InvoiceInfoEntity());
			Activity a = Robolectric.buildActivity(c, in).setup().get();
			int b = R.id.save_invoice_info;
			a.findViewById(R.id.getInvoice).performClick();
			expect(a, b, "请输入姓名");
			type(a, R.id.name, "收票人");
			expect(a, b, "请输入手机号");
			type(a, R.id.mobilePhone, "1390000000");
			expect(a, b, "请输入正确的手机号");
			type(a, R.id.mobilePhone, "13900000006");
			expect(a, b, "请输入地址");
			type(a, R.id.address, "某地");
			// Choosing a company title adds the unit name check after the address.
			a.findViewById(R.id.company).performClick();
			expect(a, b, "请输入单位名称");
			if (c == InvoiceInfoActivity.class) {
				// On InvoiceInfoActivity the VAT option is chosen, and its checks run in this
				// order: unit name, tax id, registered address, registered phone, bank name and
				// account.
				a.findViewById(R.id.vat_invoice).performClick();
				expect(a, b, "请输入单位名称");
				type(a, R.id.companyName, "某公司");
				expect(a, b, "请输入纳税人识别号");
				type(a, R.id.payTaxesCode, "T1");
				expect(a, b, "请输入注册地址");
				type(a, R.id.registerAddress, "某路");
				expect(a, b, "请输入注册电话");
				type(a, R.id.registerPhone, "0101");
				expect(a, b, "请输入开户名称");
				type(a, R.id.accountBankName, "某行");
				expect(a, b, "请输入开户账号");
				type(a, R.id.accountBankId, "62");
			} else {
				type(a, R.id.companyName, "某公司");
			}
			// With every field valid the screen finishes with result code 2 and returns the filled
			// entity as invoiceInfo; the VIP screen reports 普通发票, the other 增值税发票.
			a.findViewById(b).performClick();
			assertTrue(c.getSimpleName(), a.isFinishing());
			assertEquals(2, shadowOf(a).getResultCode());
			InvoiceInfoEntity e = (InvoiceInfoEntity) shadowOf(a).getResultIntent().getSerializableExtra("invoiceInfo");
			assertEquals("需要发票", e.getIsNeedInvoice());
			assertEquals(c == InvoiceInfoActivity.class ? "增值税发票" : "普通发票", e.getIsGeneral());
			assertEquals("某公司", e.getCompanyName());
		}
	}
}
