/*
 * Collects a VIP upgrade order and pays for it through Alipay. On creation the contact fields are
 * pre-filled from the user's profile, and the price follows the year field at 365 per year. Pay
 * mode and invoice details come back from two child screens through onActivityResult. Submitting
 * posts the order to the order service and extracts the order number from the XML reply; for the
 * Alipay mode it then runs the payment on a worker thread. handler turns the payment status into a
 * toast, or on success marks the order finished and closes with result 1.
 */
package com.GardeLia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GardeLia.R;
import com.GardeLia.entitys.InvoiceInfoEntity;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.utils.AlipayService;
import com.GardeLia.utils.SharedPreUtils;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.Loading;
import com.GardeLia.views.TitleRightTextView;
import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级vip activity
 * 
 */
@SuppressWarnings("deprecation")
public class UpdateVipActivity extends BaseActivity implements OnClickListener {
	private TextView updatevip_name;
	private EditText updatevip_wechat;
	private EditText updatevip_address;
	private EditText updatevip_email;
	private EditText updatevip_year;
	private TextView show_payMode;
	private LinearLayout payInfo;
	private TextView show_invoice;
	private LinearLayout invoiceInfo;
	private TextView showPriceText;
	private Button now_submit;

	/**
	 * Label of the chosen payment mode; submitUpdateVipInfo and its result handler compare it by
	 * value, so the Alipay branch only runs when the returned paymode extra matches this exact
	 * text.
	 */
	private String paymode = "支付宝";
	/**
	 * Raw text of the year field; showMoney resets an empty value to "1".
	 */
	private String year = "1";
	private SharedPreUtils sharedPreUtils;
	/**
	 * Amount due at 365 per year, sent with the order and used as the Alipay total.
	 */
	private int price;
	private boolean isGetInvoice; // 是否发票
	/**
	 * Starts empty and is replaced by the entity returned from the invoice screen; its name, zip
	 * code and company name feed the order request.
	 */
	private InvoiceInfoEntity invoiceInfoEntity;
	private String partner;
	private RelativeLayout title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatevip);
		invoiceInfoEntity = new InvoiceInfoEntity();
		sharedPreUtils = SharedPreUtils.getInstance(this);
		initViews();
		initEvents();
		// Pre-fills the contact fields for the stored user id.
		getPersonalInfo(sharedPreUtils.getString("id"));
	}

	private void initViews() {
		title = (RelativeLayout) findViewById(R.id.title);
		updatevip_name = (TextView) findViewById(R.id.updatevip_name);
		updatevip_wechat = (EditText) findViewById(R.id.updatevip_wechat);
		updatevip_address = (EditText) findViewById(R.id.updatevip_address);
		updatevip_email = (EditText) findViewById(R.id.updatevip_email);
		updatevip_year = (EditText) findViewById(R.id.updatevip_year);
		show_payMode = (TextView) findViewById(R.id.show_payMode);
		payInfo = (LinearLayout) findViewById(R.id.upadtevip_payInfo);
		show_invoice = (TextView) findViewById(R.id.show_invoice);
		invoiceInfo = (LinearLayout) findViewById(R.id.updatevip_invoiceInfo);
		showPriceText = (TextView) findViewById(R.id.price);
		now_submit = (Button) findViewById(R.id.now_submit);
	}

	private void initEvents() {
		TitleRightTextView titleRight = new TitleRightTextView(title);
		titleRight.setTitle(R.drawable.back, getString(R.string.updated_vip_text), null);
		titleRight.setListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
		payInfo.setOnClickListener(this);
		invoiceInfo.setOnClickListener(this);
		now_submit.setOnClickListener(this);
		// Shows the price for the default year before any edit.
		showMoney();
		updatevip_year.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit re-reads the whole field and recomputes the price.
				year = updatevip_year.getText().toString();
				showMoney();
			}
		});
	}

	private void showMoney() {
		if ("".equals(year)) {
			year = "1";
		}
		// Example: year "3" gives 3 * 365 = 1095 and the label "应付:1095". The start index 3 passed
		// to Utils.textHandle is the length of the three-character prefix, so the range handed
		// over with the blue colour covers just the amount.
		price = Integer.valueOf(year) * 365;
		String showPrice = "应付:" + price;
		showPriceText.setText(Utils.textHandle(showPrice, 3, showPrice.length(), getResources().getColor(R.color.blue)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upadtevip_payInfo:
			Intent payMode = new Intent(this, PayModeActivity.class);
			Bundle bundle = new Bundle();
			// Both child screens use request code 0, so onActivityResult tells their replies apart
			// by result code.
			bundle.putString("Price", price + "");
			bundle.putString("paymode", paymode);
			payMode.putExtras(bundle);
			startActivityForResult(payMode, 0);
			break;
		case R.id.updatevip_invoiceInfo:
			Intent invoiceInfo = new Intent(this, VipInvoiceInfoActivity.class);
			invoiceInfo.putExtra("invoiceInfo", invoiceInfoEntity);
			startActivityForResult(invoiceInfo, 0);
			break;
		case R.id.now_submit:
			submitUpdateVipInfo();
			break;
		default:
			break;
		}
	}

	private void submitUpdateVipInfo() {
		String fullname = updatevip_name.getText().toString().trim();
		// A non-empty invoice name replaces the displayed name as the order's full name.
		if (!"".equals(invoiceInfoEntity.getName())) {
			fullname = invoiceInfoEntity.getName();
		}
		if (Utils.detect(this)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userName", sharedPreUtils.getString("username"));
			// orderType is "2" for the Alipay label and "1" for any other mode.
			if ("支付宝".equals(paymode)) {
				map.put("orderType", "2");
			} else {
				map.put("orderType", "1");
			}
			map.put("fullName", fullname);
			map.put("email", updatevip_email.getText().toString().trim());
			// needInvoice goes out as the text "true" or "false", as set in onActivityResult.
			map.put("needInvoice", "" + isGetInvoice);
			map.put("address", updatevip_address.getText().toString().trim());
			map.put("postCode", invoiceInfoEntity.getZipCode());
			map.put("companyTitle", invoiceInfoEntity.getCompanyName());
			map.put("weixin", updatevip_wechat.getText().toString().trim());
			map.put("price", "" + price);
			map.put("fromProduct", "示例app android 2.0.3");
			map.put("fromItems", "");
			map.put("matchPwd", "YOUR_MATCH_PWD");

			NetWorkTask submitVipInfo = new NetWorkTask(new NetWorkTask.DefaultView() {
				@Override
				public void onPreExecute() {
					// The loading overlay appears when the request starts and is cancelled in the
					// result handler whatever the outcome.
					Loading.show(UpdateVipActivity.this, "正在加载...", density);
				}
			}, 0, "http://crm.mobile.example/service/crmservice.asmx/createorderformmobile", map, this);
			submitVipInfo.execute(new NetWorkTask.ResultHandler() {
				@Override
				public void handleResult(String s) {
					if (s != null && !"".equals(s)) {
						// The reply is XML. The group takes the text after the element opened with
						// the tempuri.org/ namespace, up to the last "</" on that line; for
						// example ...tempuri.org/">A123</string> yields A123, which is used as the
						// order number.
						Matcher matcher = Pattern.compile("tempuri.org/\">(.*)</").matcher(s);
						if (matcher.find()) {
							String partner = matcher.group(1);
							/*
							 * 调用支付宝支付
							 */
							if ("支付宝".equals(paymode))
								alipass(partner);
						}
					}
					Loading.cancel();
				}
			});
		} else {
			Utils.getUIHandler(this).sendEmptyMessage(1);
		}
	}

	private void alipass(final String partner) {

		// PayTask.pay blocks until the payment flow ends, so it runs on a new thread and reports
		// back only through handler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(UpdateVipActivity.this);
				// The order number is not part of the signed order info; it travels only in the
				// success message, for the later callback.
				String orderInfo = AlipayService.getOrderInfo("示例网vip", "示例网VIP升级", price + "");
				String sign = AlipayService.sign(orderInfo);
				try {
					// The signature is URL-encoded before it is quoted into payInfo; if encoding
					// fails, the raw signature is used.
					sign = URLEncoder.encode(sign, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String payInfo = orderInfo + "&sign=\"" + sign + "\"" + "&sign_type=\"RSA\"";
				String result = alipay.pay(payInfo);
				if (result != null && !"".equals(result)) {
					// Pulls the four-digit status from text such as resultStatus={9000}. A result
					// without that pattern, or with another code, sends no message.
					Pattern p = Pattern.compile("resultStatus=\\{(\\d{4})\\}");
					Matcher mc = p.matcher(result);
					if (mc.find()) {
						String resultStatus = mc.group(1);
						switch (resultStatus) {
						case "9000":// 订单支付成功
							Message msg = Message.obtain();
							Bundle bundle = new Bundle();
							bundle.putString("partner", partner);
							msg.setData(bundle);
							msg.what = 1;
							handler.sendMessage(msg);
							break;
						case "4000":// 订单支付失败
							handler.sendEmptyMessage(2);
							break;
						case "6001":// 取消支付
							handler.sendEmptyMessage(3);
							break;
						case "6002":// 网络连接出错
							handler.sendEmptyMessage(4);
							break;
						default:
							break;
						}
					}
				}
			}
		}).start();

	}

	/**
	 * Created on the main thread while the activity is built, so its messages run there. Message 1
	 * carries the order number under the partner key; 2 to 4 only show toasts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 支付宝服务器回调
				alipayCallback(msg.getData().getString("partner"));
				break;
			case 2:
				Utils.showToast(UpdateVipActivity.this, "订单支付失败");
				break;
			case 3:
				Utils.showToast(UpdateVipActivity.this, "您已取消支付");
				break;
			case 4:
				Utils.showToast(UpdateVipActivity.this, "网络连接出错");
				break;
			}
		};
	};

	/**
	 * Reports the paid order as finished. Only a reply whose extracted text is exactly "true" sets
	 * result 1 and closes the screen; any other reply, or no connection, leaves the screen open
	 * with no message.
	 */
	private void alipayCallback(String partner) {
		if (Utils.detect(this)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("orderNumber", partner);
			map.put("isFinished", "true");
			map.put("matchPwd", "YOUR_MATCH_PWD");
			NetWorkTask doneCallBack = new NetWorkTask(null, 0, "http://crm.mobile.example/service/crmservice.asmx/EditOrderStatus", map, this);
			doneCallBack.execute(new NetWorkTask.ResultHandler() {
				@Override
				public void handleResult(String s) {
					if (s != null && !"".equals(s)) {
						Matcher matcher = Pattern.compile("tempuri.org/\">(.*)</").matcher(s);
						if (matcher.find()) {
							String result = matcher.group(1);
							if ("true".equals(result)) {
								setResult(1);
								finish();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * 
	 * 从net获取个人信息
	 * 
	 */
	private void getPersonalInfo(String uid) {
		// Without a connection, message 1 goes to the UI handler and the fields keep their layout
		// values.
		if (Utils.detect(this)) {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", uid);
			NetWorkTask personalTask = new NetWorkTask(null, 0, "http://apin.mobile.example/u/get", map, this);
			personalTask.execute(new NetWorkTask.ResultHandler() {
				@Override
				public void handleResult(String s) {
					initEditeValue(s);
				}
			});
		} else {
			Utils.getUIHandler(this).sendEmptyMessage(1);
		}
	}

	private void initEditeValue(String s) {
		// Fills the four contact fields only when success is true. A missing key throws
		// JSONException, which leaves the fields after it unset.
		if (s != null && !s.equals("")) {
			try {
				JSONObject object = new JSONObject(s);
				if (object.getBoolean("success")) {
					JSONObject subObj = object.getJSONObject("data");
					updatevip_name.setText(subObj.getString("raleName"));
					updatevip_email.setText(subObj.getString("email"));
					updatevip_wechat.setText(subObj.getString("weiXin"));
					updatevip_address.setText(subObj.getString("address"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 carries the pay mode and 2 the invoice entity; both branches assume data
		// and its extras are present.
		if (resultCode == 1) {// 支付方式
			paymode = data.getExtras().getString("paymode");
			show_payMode.setText(paymode);
		} else if (resultCode == 2) {// 发票信息
			String showInvoice;
			invoiceInfoEntity = (InvoiceInfoEntity) data.getExtras().getSerializable("invoiceInfo");
			// A choice containing "不需要" shows only that label and clears isGetInvoice. Otherwise
			// the label joins getIsNeedInvoice, getIsGeneral and getSingle with commas, and
			// isGetInvoice becomes true.
			if (invoiceInfoEntity.getIsNeedInvoice().contains("不需要")) {
				showInvoice = invoiceInfoEntity.getIsNeedInvoice();
			} else {
				showInvoice = invoiceInfoEntity.getIsNeedInvoice() + "," + invoiceInfoEntity.getIsGeneral() + "," + invoiceInfoEntity.getSingle();
			}
			show_invoice.setText(showInvoice);
			isGetInvoice = !invoiceInfoEntity.getIsNeedInvoice().contains("不需要");
		}
	}
}
