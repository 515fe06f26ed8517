/*
 * Runs the VIP upgrade from MemberCentreActivity through UpdateVipActivity, PayModeActivity and
 * VipInvoiceInfoActivity. Helpers from EventSignUpTest create a user, open the activity just
 * started and return to the previous one. The price follows the year count, and the pay-mode and
 * invoice screens report their choice back as summary text. Submitting posts createorderformmobile
 * to the CRM service. PayTask.setResultStatus steers the payment: with "4000" the order stays
 * unpaid and the screen stays open, while "9000" lets the screen finish with result 1 after
 * EditOrderStatus marks the order finished.
 */
package com.GardeLia.jobs;

import android.view.View;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.MemberCentreActivity;
import com.GardeLia.activity.PayModeActivity;
import com.GardeLia.activity.UpdateVipActivity;
import com.GardeLia.activity.VipInvoiceInfoActivity;
import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.BackendStub;

import static com.GardeLia.jobs.EventSignUpTest.back;
import static com.GardeLia.jobs.EventSignUpTest.freshUser;
import static com.GardeLia.jobs.EventSignUpTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 30: upgrade to VIP for 2 years with a company invoice; unpaid first, then paid and the CRM order is finished. */
public class UpgradeVipTest extends JobTest {
	/**
	 * This is the path prefix for every CRM call the tests count or read.
	 */
	private static final String CRM = "/service/crmservice.asmx/";

	@Test
	public void upgradeTwoYears() throws Exception {
		freshUser("升级者乙");
		MemberCentreActivity centre = Robolectric.buildActivity(MemberCentreActivity.class).setup().get();
		centre.findViewById(R.id.updated_VIP).performClick();
		UpdateVipActivity vip = open(centre, UpdateVipActivity.class);
		// The form is ready once the fresh user's name appears.
		waitFor(() -> text(vip, R.id.updatevip_name).equals("升级者乙"));
		assertEquals("应付:365", text(vip, R.id.price));
		type(vip, R.id.updatevip_year, "2");
		// The price is 365 per year, so 2 years give 2 × 365 = 730, updated as soon as the year
		// field changes.
		assertEquals("应付:730", text(vip, R.id.price));

		vip.findViewById(R.id.upadtevip_payInfo).performClick();
		PayModeActivity pay = open(vip, PayModeActivity.class);
		// The pay screen shows the same total with 元 in place of the 应付: prefix.
		assertEquals("730元", text(pay, R.id.should_price));
		pay.findViewById(R.id.sure).performClick();
		back(vip, pay);
		// Confirming without choosing keeps the default pay mode, 支付宝.
		assertEquals("支付宝", text(vip, R.id.show_payMode));

		vip.findViewById(R.id.updatevip_invoiceInfo).performClick();
		VipInvoiceInfoActivity inv = open(vip, VipInvoiceInfoActivity.class);
		inv.findViewById(R.id.getInvoice).performClick();
		inv.findViewById(R.id.company).performClick();
		type(inv, R.id.companyName, "升级公司");
		type(inv, R.id.name, "收票人乙");
		type(inv, R.id.mobilePhone, "13900000008");
		type(inv, R.id.address, "杭州市西湖区3号");
		type(inv, R.id.zipCode, "310000");
		inv.findViewById(R.id.save_invoice_info).performClick();
		back(vip, inv);
		// The summary joins the need, the invoice kind and the title type with commas.
		assertEquals("需要发票,普通发票,公司", text(vip, R.id.show_invoice));

		// Counting calls makes the checks below exact: one new order now, and another on the paid
		// retry.
		int orders = BackendStub.count(CRM + "createorderformmobile");
		vip.findViewById(R.id.now_submit).performClick();
		// With the status left at "4000", the payment fails, the error toast shows and the screen
		// stays open.
		waitFor(() -> "订单支付失败".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> o = BackendStub.lastParams(CRM + "createorderformmobile");
		assertEquals(orders + 1, BackendStub.count(CRM + "createorderformmobile"));
		assertEquals("2", o.get("orderType"));
		assertEquals("730", o.get("price"));
		assertEquals("收票人乙", o.get("fullName"));
		assertEquals("升级公司", o.get("companyTitle"));
		assertEquals("310000", o.get("postCode"));
		assertEquals("true", o.get("needInvoice"));
		assertFalse(vip.isFinishing());

		// The finally block restores "4000" even if the wait fails, so later tests start with
		// failing payments.
		PayTask.setResultStatus("9000");
		try {
			vip.findViewById(R.id.now_submit).performClick();
			waitFor(vip::isFinishing);
		} finally {
			PayTask.setResultStatus("4000");
		}
		assertEquals(1, shadowOf(vip).getResultCode());
		// The retry creates a second order rather than reusing the failed one, and the finish call
		// carries an order number starting with GL.
		assertEquals(orders + 2, BackendStub.count(CRM + "createorderformmobile"));
		assertEquals("true", BackendStub.lastParams(CRM + "EditOrderStatus").get("isFinished"));
		assertTrue(BackendStub.lastParams(CRM + "EditOrderStatus").get("orderNumber").startsWith("GL"));
	}

	@Test
	public void vatInvoiceThenNoInvoiceByBankTransfer() throws Exception {
		freshUser("升级者丙");
		UpdateVipActivity vip = Robolectric.buildActivity(UpdateVipActivity.class).setup().get();
		vip.findViewById(R.id.updatevip_invoiceInfo).performClick();
		VipInvoiceInfoActivity inv = open(vip, VipInvoiceInfoActivity.class);
		inv.findViewById(R.id.getInvoice).performClick();
		inv.findViewById(R.id.vat_invoice).performClick();
		// Choosing vat_invoice reveals the extra tax and bank fields filled below.
		assertEquals(View.VISIBLE, inv.findViewById(R.id.ll_subvat_invoice).getVisibility());
		int[] ids = {R.id.companyName, R.id.payTaxesCode, R.id.registerAddress, R.id.registerPhone, R.id.accountBankName,
				R.id.accountBankId, R.id.name, R.id.mobilePhone, R.id.address};
		String[] values = {"丙公司", "T3", "某路3号", "0103", "某行", "623", "收票人丙", "13900000003", "某地3号"};
		// The ids and values are paired by index, so both arrays must keep the same length and
		// order.
		for (int k = 0; k < ids.length; k++) type(inv, ids[k], values[k]);
		inv.findViewById(R.id.save_invoice_info).performClick();
		back(vip, inv);
		assertTrue(text(vip, R.id.show_invoice).startsWith("需要发票,增值税发票"));

		vip.findViewById(R.id.updatevip_invoiceInfo).performClick();
		inv = open(vip, VipInvoiceInfoActivity.class);
		// Reopening the form and choosing NoInvoice replaces the earlier VAT choice.
		inv.findViewById(R.id.NoInvoice).performClick();
		inv.findViewById(R.id.save_invoice_info).performClick();
		back(vip, inv);
		assertEquals("不需要发票", text(vip, R.id.show_invoice));
		vip.findViewById(R.id.upadtevip_payInfo).performClick();
		PayModeActivity pay = open(vip, PayModeActivity.class);
		pay.findViewById(R.id.bankPay).performClick();
		pay.findViewById(R.id.sure).performClick();
		back(vip, pay);

		int orders = BackendStub.count(CRM + "createorderformmobile");
		PayTask.setResultStatus("9000");
		try {
			vip.findViewById(R.id.now_submit).performClick();
			waitFor(() -> BackendStub.count(CRM + "createorderformmobile") > orders);
			// Twenty-five sleeps of 20 ms give 500 ms after the order is created, with waitFor
			// called between them, so a late finish would still be caught by the asserts below.
			for (int k = 0; k < 25; k++) {
				Thread.sleep(20);
				waitFor(() -> true);
			}
		} finally {
			PayTask.setResultStatus("4000");
		}
		Map<String, String> o = BackendStub.lastParams(CRM + "createorderformmobile");
		// Bank transfer with no invoice sends orderType 1 and needInvoice false, and the screen
		// stays open even with PayTask set to "9000".
		assertEquals("1|false", o.get("orderType") + "|" + o.get("needInvoice"));
		assertFalse(vip.isFinishing());
	}
}
