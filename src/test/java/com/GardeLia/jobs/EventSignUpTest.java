/*
 * Walks a paid sign-up across four activities: event detail, sign-up form, payment mode and
 * invoice form. Alipay is chosen as the payment method and a VAT invoice is entered. open takes
 * the next started intent, checks its class and builds that activity. back hands a finished
 * child's result to its parent, so the two must alternate in launch order. The test ends by
 * checking what /r/reg and /r/callback received and that the detail button reads 审核中.
 */
package com.GardeLia.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.EventsDetailActivity;
import com.GardeLia.activity.EventsSingUpActivity;
import com.GardeLia.activity.InvoiceInfoActivity;
import com.GardeLia.activity.PayModeActivity;
import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: sign up for a paid event with Alipay and a VAT invoice, pay, and the detail shows 审核中. */
public class EventSignUpTest extends JobTest {

	/** Registers a fresh user at the stand-in (so no other test's registrations interfere) and signs it in. */
	public static String freshUser(String name) throws Exception {
		// System.nanoTime makes the email unique for each call.
		String email = "u" + System.nanoTime() + "@mail.example";
		// The name and mobilephone given here are what the sign-up form must show later.
		String id = register("http://api.example/u/register", "email", email, "raleName", name, "mobilephone", "13900000009", "company", "测试公司",
				"jobTitle", "经理");
		login(id, email, false);
		return id;
	}

	public static <T extends Activity> T open(Activity from, Class<T> c) {
		// getNextStartedActivity consumes the intent, so successive open calls take launches in
		// the order they happened.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	public static void back(Activity to, Activity from) {
		// The child must already be finishing; its intent, result code and result intent are then
		// delivered to the parent as if it had returned.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void paidSignUpWithVatInvoice() throws Exception {
		String uid = freshUser("报名者甲");
		Intent in = new Intent().putExtra("eventid", "104").putExtra(EventsDetailActivity.SIGNUPSTATUS, true);
		EventsDetailActivity detail = Robolectric.buildActivity(EventsDetailActivity.class, in).setup().get();
		// The click is repeated until a launch is queued, since the button may act only after the
		// detail has loaded; peek leaves the intent for open to take.
		waitFor(() -> {
			detail.findViewById(R.id.register_now).performClick();
			return shadowOf(detail).peekNextStartedActivity() != null;
		});
		EventsSingUpActivity s = open(detail, EventsSingUpActivity.class);
		waitFor(() -> text(s, R.id.events_signUp_name).equals("报名者甲"));
		assertEquals("13900000009", text(s, R.id.events_signUp_phone));
		// The 800元 price shown here must match should_price on the payment screen and amount "800"
		// in the callback.
		assertTrue(text(s, R.id.show_price_tip).endsWith("800元"));

		s.findViewById(R.id.getRights).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.isGetRight).getVisibility());
		s.findViewById(R.id.payInfo).performClick();
		PayModeActivity pay = open(s, PayModeActivity.class);
		assertEquals("800元", text(pay, R.id.should_price));
		// Choosing bank transfer must reveal bank_info; Alipay is picked afterwards, so the final
		// method is Alipay.
		pay.findViewById(R.id.bankPay).performClick();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.bank_info).getVisibility());
		pay.findViewById(R.id.alipay).performClick();
		pay.findViewById(R.id.sure).performClick();
		back(s, pay);
		assertEquals("支付宝", text(s, R.id.show_payMode));

		s.findViewById(R.id.invoiceInfo).performClick();
		InvoiceInfoActivity inv = open(s, InvoiceInfoActivity.class);
		inv.findViewById(R.id.getInvoice).performClick();
		inv.findViewById(R.id.vat_invoice).performClick();
		// ids and vals are parallel arrays of ten entries; index k types vals[k] into ids[k].
		int[] ids = {R.id.companyName, R.id.payTaxesCode, R.id.registerAddress, R.id.registerPhone, R.id.accountBankName,
				R.id.accountBankId, R.id.name, R.id.mobilePhone, R.id.address, R.id.zipCode};
		String[] vals = {"测试公司", "TAX123456789", "深圳市南山区1号", "075500000000", "示例银行", "6222000011112222",
				"收票人", "13900000009", "深圳市福田区2号", "518000"};
		for (int k = 0; k < ids.length; k++) type(inv, ids[k], vals[k]);
		inv.findViewById(R.id.save_invoice_info).performClick();
		back(s, inv);
		assertTrue(text(s, R.id.show_invoice).startsWith("需要发票,增值税发票"));

		// The count is taken just before submitting, so exactly one new /r/reg call is expected.
		int regs = BackendStub.count("/r/reg");
		s.findViewById(R.id.now_register).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(regs + 1, BackendStub.count("/r/reg"));
		Map<String, String> p = BackendStub.lastParams("/r/reg");
		assertEquals(uid, p.get("uid"));
		// Choosing Alipay must send paymentMethod "1", and the VAT invoice must be sent as JSON
		// with type "2" and the typed tax code and zip code.
		assertEquals("1", p.get("paymentMethod"));
		JSONObject invoice = new JSONObject(p.get("invoice"));
		assertEquals("2", invoice.getString("type"));
		assertEquals("TAX123456789", invoice.getString("taxCode"));
		assertEquals("518000", invoice.getString("postCode"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("等待付款", ((TextView) d.findViewById(R.id.tip_email)).getText().toString());

		// PayTask result status is static, so the finally block restores "4000" even if the wait
		// fails; otherwise later tests would see "9000".
		PayTask.setResultStatus("9000");
		try {
			d.findViewById(R.id.senddialog).performClick();
			waitFor(s::isFinishing);
		} finally {
			PayTask.setResultStatus("4000");
		}
		// The payment callback must carry the user, event 104 and the 800 amount.
		Map<String, String> cb = BackendStub.lastParams("/r/callback");
		assertEquals(uid, cb.get("uid"));
		assertEquals("104", cb.get("eid"));
		assertEquals("800", cb.get("amount"));
		// Returning the finished sign-up's result to the detail must make it reload and show 審核中.
		back(detail, s);
		waitFor(() -> text(detail, R.id.register_now).equals("审核中"));
	}
}
