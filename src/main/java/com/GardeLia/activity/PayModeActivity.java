/*
 * Lets the user choose one of two payment modes for an amount given by the caller. The "Price" and
 * "paymode" extras arrive in onCreate; initEvent shows the price with a 元 suffix and preselects
 * the matching mode. Tapping a mode button highlights it, shows or hides the bank details and
 * stores its label in payMode. The sure button returns that label under "paymode" with result 1,
 * and the back icon returns RESULT_CANCELED.
 */
package com.GardeLia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GardeLia.R;
import com.GardeLia.views.TitleRightTextView;

public class PayModeActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout title;
	private TextView shouldPrice;
	private Button alipay;
	private Button bankPay;
	private LinearLayout bank_info;
	private Button sure;
	private String payMode;
	private String price;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymode);
		Bundle bundle = getIntent().getExtras();
		price = bundle.getString("Price");
		payMode = bundle.getString("paymode");
		initViews();
		initEvent();
	}

	private void initViews() {
		title = (RelativeLayout) findViewById(R.id.title);
		shouldPrice = (TextView) findViewById(R.id.should_price);
		alipay = (Button) findViewById(R.id.alipay);
		bankPay = (Button) findViewById(R.id.bankPay);
		bank_info = (LinearLayout) findViewById(R.id.bank_info);
		sure = (Button) findViewById(R.id.sure);

		TitleRightTextView titleRight = new TitleRightTextView(title);
		titleRight.setTitle(R.drawable.back, getString(R.string.pay_mode_text),
				null);
		titleRight.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}, null);
	}

	private void initEvent() {
		alipay.setOnClickListener(this);
		bankPay.setOnClickListener(this);
		sure.setOnClickListener(this);

		shouldPrice.setText(price + "元");
		// Only an exact match of the first label selects it; every other value preselects the
		// bank-transfer mode.
		if (payMode.equals("支付宝"))
			selectorAlipay();
		else
			selectorBankPay();
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.alipay:
			selectorAlipay();
			break;
		case R.id.bankPay:
			selectorBankPay();
			break;
		// Returns the current label under the same "paymode" key it was received with, so the
		// caller can pass it back in next time.
		case R.id.sure:
			Intent intent = new Intent();
			intent.putExtra("paymode", payMode);
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The two selectors mirror each other. Each sets both button backgrounds so that exactly one
	 * is highlighted, and the label it stores is the one sure returns.
	 */
	private void selectorAlipay() {
		alipay.setBackgroundResource(R.drawable.numpad_button_bg_selected);
		bankPay.setBackgroundResource(R.drawable.numpad_button_bg_normal);
		bank_info.setVisibility(View.GONE);
		payMode = "支付宝";
	}

	private void selectorBankPay() {
		bankPay.setBackgroundResource(R.drawable.numpad_button_bg_selected);
		alipay.setBackgroundResource(R.drawable.numpad_button_bg_normal);
		bank_info.setVisibility(View.VISIBLE);
		payMode = "银联电汇";
	}

}
