/*
 * Shows one event's details and drives its sign-up button. It fetches the detail from the detail
 * endpoint and, for a logged-in user, the user's registration status from /r. These two requests
 * run independently. buttonStatus keeps a status reply that arrives before the detail in
 * statusReply, and the detail handler applies it after setData. The status reply sets the button
 * label and eventsState, which decides what a tap on the button does. Payment runs an Alipay
 * PayTask on a background thread and passes the result code to the main-thread handler, which on
 * success posts to /r/callback and finishes the screen.
 */
package com.GardeLia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.GardeLia.R;
import com.GardeLia.entitys.AgendasEntity;
import com.GardeLia.entitys.EventsDetailEntity;
import com.GardeLia.entitys.ShareEntity;
import com.GardeLia.handler.DownloadImageHandler;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.handler.NetWorkTask.DefaultView;
import com.GardeLia.handler.NetWorkTask.ResultHandler;
import com.GardeLia.utils.AlipayService;
import com.GardeLia.utils.JsonUtils;
import com.GardeLia.utils.SharedPreUtils;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.CustomTipDialog;
import com.GardeLia.views.TitleViews;
import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Read from the "eventid" extra, defaulting to an empty string. It is sent as "id" to both the
	 * detail and status endpoints, as "eid" to the payment callback, and appended to the share
	 * URL.
	 */
	private String eventsId;
	private RelativeLayout title;
	private LinearLayout loadingPage;
	private TextView show_reload;
	private ProgressBar load_pb;
	private ScrollView scrollview;
	private WebView events_content;

	private LinearLayout Agenda_plan;

	private ImageView summary_image;
	private TextView events_detail_title, events_detail_mark, tip, events_detail_date;

	// 议程列表
	private LinearLayout planList, showSignUp/* 报名布局 */, ll_joinPeople, ll_contact;

	// 合作公司
	private TextView teamwork_content;

	// 立即报名
	private TextView register_now;

	private TextView friendTip, advisoryService, joinPeople;

	private LinearLayout teamwork_company, ll_friendTip;
	private String price;

	private TextView show_surplus_count;

	/**
	 * Assigned only in the detail handler. The share listener and buttonStatus read it only after
	 * isLoadDone becomes true.
	 */
	private EventsDetailEntity detailEntity;

	private SharedPreUtils sharedPreUtils;

	private boolean eventIsFree;

	/**
	 * Code that onClick switches on: 1 sign up, 2 under review, 3 awaiting payment, 4 check in, 5
	 * rejected, 6 ended, 8 already checked in. It starts at 1 so a tap before any status reply
	 * opens sign-up.
	 */
	private int eventsState = 1;

	/**
	 * Label that buttonStatus writes into register_now once it has decided the state.
	 */
	private String registerNow = "立即报名";

	/**
	 * Becomes true only after setData has filled the views. It gates sharing and decides whether a
	 * status reply is applied at once or kept for later.
	 */
	private boolean isLoadDone = false;

	private String eventtip;

	/**
	 * Taken from the SIGNUPSTATUS extra, defaulting to false. It only toggles the visibility of
	 * showSignUp in onCreate.
	 */
	public boolean isShowSignUp;

	// 是否收费
	public static final String ISFREE = "isFree";
	/**
	 * Bundle keys under which the free flag and price are handed to the sign-up screen.
	 */
	public static final String PRICE = "Price";
	public static final String SIGNUPSTATUS = "signUpStatus";

	/**
	 * Registration id taken from the status reply's reg.id and sent as "rid" to the payment
	 * callback. It stays null if no registered status reply has been parsed.
	 */
	private String rid;

	// /r reply that came before the detail, applied once the detail is shown
	private String statusReply;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eventsdetail);

		sharedPreUtils = SharedPreUtils.getInstance(EventsDetailActivity.this);

		Bundle bundle = getIntent().getExtras();

		eventsId = bundle.getString("eventid", "");

		isShowSignUp = bundle.getBoolean(SIGNUPSTATUS, false);

		// initViews must run before initEvent and loadData, because both use the view fields it
		// assigns.
		initViews();

		initEvent();

		loadData();

		if (isShowSignUp) {
			showSignUp.setVisibility(View.VISIBLE);
		} else {
			showSignUp.setVisibility(View.GONE);
		}
		// For a logged-out user no status is requested and the button keeps the default label.
		// Tapping it then opens login whatever eventsState holds.
		if (sharedPreUtils.getBoolean("isLogin"))
			getEventsStatus();
		else {
			register_now.setText("立即报名");
			eventsState = 1;
		}
	}

	private void initViews() {

		title = (RelativeLayout) findViewById(R.id.title_relative);
		loadingPage = (LinearLayout) findViewById(R.id.defalut_view);
		show_reload = (TextView) findViewById(R.id.show_reload);
		load_pb = (ProgressBar) findViewById(R.id.load_pb);

		events_detail_title = (TextView) findViewById(R.id.events_detail_title);

		events_detail_mark = (TextView) findViewById(R.id.events_detail_mark);
		tip = (TextView) findViewById(R.id.tip);
		events_detail_date = (TextView) findViewById(R.id.events_detail_date);

		summary_image = (ImageView) findViewById(R.id.summary_image);
		events_content = (WebView) findViewById(R.id.events_content);
		planList = (LinearLayout) findViewById(R.id.planList);

		ll_joinPeople = (LinearLayout) findViewById(R.id.ll_joniPeople);
		ll_contact = (LinearLayout) findViewById(R.id.ll_contact);

		Agenda_plan = (LinearLayout) findViewById(R.id.Agenda_plan);

		teamwork_content = (TextView) findViewById(R.id.teamwork_content);
		teamwork_company = (LinearLayout) findViewById(R.id.teamwork_company);

		ll_friendTip = (LinearLayout) findViewById(R.id.ll_friendTip);
		scrollview = (ScrollView) findViewById(R.id.scrollview);

		show_surplus_count = (TextView) findViewById(R.id.show_surplus_count);
		register_now = (TextView) findViewById(R.id.register_now);
		joinPeople = (TextView) findViewById(R.id.joni_people);
		advisoryService = (TextView) findViewById(R.id.advisoryService);
		friendTip = (TextView) findViewById(R.id.friend_tip);

		showSignUp = (LinearLayout) findViewById(R.id.show_signUp_status);
	}

	private void initEvent() {
		TitleViews titleViews = new TitleViews(title);
		// The back listener finishes the screen. The share listener builds a ShareEntity only once
		// the detail has loaded; otherwise it shows a wait toast.
		titleViews.setTitle(R.drawable.back, getString(R.string.events_detail_text), -1, R.drawable.shared);
		titleViews.setListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLoadDone) {
					String imageURL = "http://image.eventsite.example:808/upload/" + detailEntity.getImgUrl();
					ShareEntity shareEntity = new ShareEntity();
					shareEntity.setShareTitle(detailEntity.getTitle());
					String content = detailEntity.getContent();
					// Math.min keeps both indices within the content, so short content does not
					// throw. For 100 characters the summary is characters 3 to 59 plus "...". For
					// 2 characters it is substring(2,2), so just "...".
					shareEntity.setShareSummary(content.substring(Math.min(3, content.length()), Math.min(60, content.length())) + "...");
					shareEntity.setShareUrl("http://event.eventsite.example/" + eventsId);
					shareEntity.setShareImageUrl(imageURL);
					Intent shareIntent = new Intent(EventsDetailActivity.this, ShareActivity.class);
					shareIntent.putExtra("share", shareEntity);
					startActivity(shareIntent);
				} else {
					Utils.showToast(EventsDetailActivity.this, "正在加载,请稍后");
				}
			}
		});
		register_now.setOnClickListener(this);
		// A tap on the title bar reaches onClick and scrolls the page back to the top.
		title.setOnClickListener(this);
	}

	private void loadData() {
		if (Utils.detect(this)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", eventsId);

			NetWorkTask eventsDetailTask = new NetWorkTask(new DefaultView() {
				@Override
				public void onPreExecute() {
					show_reload.setVisibility(View.GONE);
					load_pb.setVisibility(View.VISIBLE);
				}
			}, 0, "http://api.eventsite.example/e/detail", map, this);
			eventsDetailTask.execute(new ResultHandler() {
				@Override
				public void handleResult(String s) {
					// A null or empty reply and an entity that fails to parse end the same way.
					// The reload prompt appears and a tap on loadingPage calls loadData again.
					if (s != null && !"".equals(s)) {
						JsonUtils jsonUtils = new JsonUtils();
						detailEntity = jsonUtils.jsonToEventDetail(s);
						if ((detailEntity != null) & (!"".equals(detailEntity))) {
							setData(detailEntity);
							// The flag is set after setData and before the pending reply is
							// replayed. buttonStatus returns early while the flag is false, so
							// this order lets the kept reply be applied.
							isLoadDone = true;
							if (statusReply != null)
								buttonStatus(statusReply);
						} else {
							show_reload.setVisibility(View.VISIBLE);
							load_pb.setVisibility(View.GONE);
							// setOnClickListener keeps a single listener, so repeated failures
							// replace the retry handler rather than stacking them.
							loadingPage.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									loadData();
								}
							});
						}

					} else {
						show_reload.setVisibility(View.VISIBLE);
						load_pb.setVisibility(View.GONE);
						loadingPage.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								loadData();
							}
						});
					}
				}
			});

		} else {
			// When Utils.detect fails, message 1 goes to the shared UI handler, and the same
			// reload prompt and retry tap as a failed load are set up.
			Utils.getUIHandler(this).sendEmptyMessage(1);
			show_reload.setVisibility(View.VISIBLE);
			load_pb.setVisibility(View.GONE);
			loadingPage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData();
				}
			});
		}
	}

	private void setData(EventsDetailEntity detailEntity) {
		String imageURL = "http://image.eventsite.example:808/upload/" + detailEntity.getImgUrl();
		DownloadImageHandler imageHandler = new DownloadImageHandler();
		imageHandler.execute(imageURL);

		// Kept as a string because it is reused as the sign-up PRICE extra, in the order info, and
		// as the callback's "amount".
		price = "" + detailEntity.getPrice();

		eventIsFree = detailEntity.isFree();

		eventtip = detailEntity.getTitle();

		events_detail_title.setText(eventtip);

		String str = "免费活动 (限额" + detailEntity.getSeats() + "人,本活动处于报名阶段，示例网保留甄选的权力)";
		String rights = "权益升级(" + price + "元) (活动价格说明)";
		// textHandle colours characters 0 to 3, the leading label, in orange. The seat count is
		// inserted into the surrounding text.
		events_detail_mark.setText(Utils.textHandle(str, 0, 4, getResources().getColor(R.color.orange)));
		if (eventIsFree) {
			tip.setVisibility(View.GONE);
		} else {
			tip.setVisibility(View.VISIBLE);
			// Everything except the trailing eight-character parenthetical is coloured. With price
			// "50" the text has 18 characters, so characters 0 to 9 are orange, covering the label
			// and "(50元)".
			tip.setText(Utils.textHandle(rights, 0, rights.length() - 8, getResources().getColor(R.color.orange)));
		}
		events_detail_date.setText(JsonUtils.dateWeekFormat(detailEntity.getStartTime()) + "至"
				+ JsonUtils.dateWeekEndFormat(detailEntity.getEndTime()));

		if (detailEntity.getImgUrl() != null && !"".equals(detailEntity.getImgUrl())) {
			summary_image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					"http://image.eventsite.example:808/upload/" + detailEntity.getImgUrl(), summary_image);
		} else {
			summary_image.setVisibility(View.GONE);
		}

		events_content.setBackgroundColor(getResources().getColor(R.color.search_bg_color));
		// Utils.webViewContent renders the content into the WebView. The share summary reuses the
		// same content string.
		Utils.webViewContent(detailEntity.getContent(), events_content);

		/** 议程计划 */
		List<AgendasEntity> agendasList = detailEntity.getAgendas();
		// One row per agenda is appended through Utils.eventsCreateView. An empty list hides the
		// whole agenda block.
		if (agendasList.size() > 0) {
			Agenda_plan.setVisibility(View.VISIBLE);
			for (int i = 0; i < agendasList.size(); i++)
				planList.addView(Utils.eventsCreateView(agendasList.get(i), this));
		} else {
			Agenda_plan.setVisibility(View.GONE);
		}

		String companyList = detailEntity.getCompanyList();
		// Each optional section (partners, audience, contact, tips) is hidden when its text is
		// null or empty. Otherwise the text is shown as parsed HTML.
		if (companyList != null && !"".equals(companyList)) {
			teamwork_company.setVisibility(View.VISIBLE);
			teamwork_content.setText(Html.fromHtml(companyList));
		} else {
			teamwork_company.setVisibility(View.GONE);
		}

		if (detailEntity.getAudience() != null && !"".equals(detailEntity.getAudience())) {
			ll_joinPeople.setVisibility(View.VISIBLE);
			joinPeople.setText(Html.fromHtml(detailEntity.getAudience()));
		} else {
			ll_joinPeople.setVisibility(View.GONE);
		}

		if (detailEntity.getContact() != null && !"".equals(detailEntity.getContact())) {
			ll_contact.setVisibility(View.VISIBLE);
			advisoryService.setText(Html.fromHtml(detailEntity.getContact()));
		} else {
			ll_contact.setVisibility(View.GONE);
		}

		String friendTipStr = detailEntity.getTips();
		if (friendTipStr != null && !"".equals(friendTipStr)) {
			ll_friendTip.setVisibility(View.VISIBLE);
			friendTip.setText(Html.fromHtml(friendTipStr));
		} else {
			ll_friendTip.setVisibility(View.GONE);
		}

		// Shows the detail's count first. A later status reply with a registration can overwrite
		// it with its own regCount.
		showRegCount(detailEntity.getRegCount());

		// Hiding the loading page reveals the content. This happens only after a successful parse.
		loadingPage.setVisibility(View.GONE);
	}

	private void getEventsStatus() {
		if (Utils.detect(this)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", sharedPreUtils.getString("id"));
			map.put("id", eventsId);
			// No DefaultView is passed. When Utils.detect fails, nothing is requested and the
			// button keeps its current label.
			NetWorkTask getRegisterNowStatus = new NetWorkTask(null, 0, "http://api.eventsite.example/r", map, this);
			getRegisterNowStatus.execute(new ResultHandler() {

				@Override
				public void handleResult(String s) {
					buttonStatus(s);
				}

			});
		}
	}

	private void buttonStatus(String s) {
		// A null or empty reply is ignored and leaves the label as it was.
		if (s != null && !"".equals(s)) {
			if (!isLoadDone) {
				statusReply = s;
				return;
			}
			long currentTime = System.currentTimeMillis();
			// Both times are compared with System.currentTimeMillis(), so they are epoch
			// milliseconds. Once either has passed, the button shows the ended label and state 6,
			// whatever the reply says.
			if (currentTime <= detailEntity.getDeadline() && currentTime <= detailEntity.getEndTime()) {
				try {
					JSONObject obj = new JSONObject(s);
					// A reply with success false changes neither registerNow nor eventsState. The
					// button is simply set again to its current label.
					if (obj.getBoolean("success")) {
						JSONObject object = obj.getJSONObject("data");
						if (object.getBoolean("isReg")) {
							JSONObject eventObj = object.getJSONObject("event");
							int status = eventObj.getInt("status");
							boolean start = eventObj.getBoolean("isStart");
							boolean needfee = eventObj.getBoolean("needfee");
							JSONObject atteventObj = object.getJSONObject("reg");
							boolean Attend = atteventObj.getBoolean("isAttend");
							rid = atteventObj.getString("id");
							// resultStatus also sets eventsState as a side effect, so label and
							// state are decided together.
							registerNow = resultStatus(status, start, needfee, Attend);

							showRegCount(eventObj.getInt("regCount"));
						} else {
							registerNow = "立即报名";
							eventsState = 1;
						}
					}
				} catch (JSONException e) {
					registerNow = "立即报名";
					eventsState = 1;
				}
			} else {
				registerNow = "已结束";
				eventsState = 6;
			}

			register_now.setText(registerNow);
		}
	}

	/**
	 * needFee wins over every status and gives state 3. Otherwise status 1 gives 2, and status 4
	 * gives 5. Status 2 gives 8 if attended and 4 if not, with the same result whether or not the
	 * event has started. Any other status returns "" and leaves eventsState unchanged.
	 */
	private String resultStatus(int status, boolean start, boolean needFee, boolean attend) {
		String resultStatus = "";
		if (needFee) {
			resultStatus = "待付款";
			eventsState = 3;
		} else {
			switch (status) {
			case 1:
				resultStatus = "审核中";
				eventsState = 2;
				break;
			case 2:
				if (start) {
					if (attend) {
						resultStatus = "已签到";
						eventsState = 8;
					} else {
						resultStatus = "签到";
						eventsState = 4;
					}
				} else {
					if (attend) {
						resultStatus = "已签到";
						eventsState = 8;
					} else {
						resultStatus = "签到";
						eventsState = 4;
					}
				}
				break;
			case 4:
				resultStatus = "已拒绝";
				eventsState = 5;
				break;
			}
		}
		return resultStatus;
	}

	private void showRegCount(int regCount) {
		// A count of zero or less shows the full-quota text all in orange. For 12 the text is
		// "还剩名额 12", and characters from index 4 to the end, " 12", are blue.
		if (regCount <= 0) {
			String fullText = "已额满";
			show_surplus_count.setText(Utils.textHandle(fullText, 0, fullText.length(), getResources().getColor(
					R.color.orange)));
		} else {
			String number = "还剩名额 " + regCount;
			show_surplus_count.setText(Utils.textHandle(number, 4, number.length(), getResources().getColor(
					R.color.blue)));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_relative:
			scrollview.fullScroll(ScrollView.FOCUS_UP);
			break;
		case R.id.register_now:
			// A logged-out tap opens login with request code 1. A result code of 1 from any
			// started screen refreshes the status in onActivityResult.
			if (sharedPreUtils.getBoolean("isLogin")) {
				switch (eventsState) {
				case 1:
					Intent signUpIntent = new Intent(this, EventsSingUpActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean(ISFREE, eventIsFree);
					bundle.putString(PRICE, price);
					bundle.putString("eventid", eventsId);
					signUpIntent.putExtras(bundle);
					// The free flag, price and event id are passed under the constants above. The
					// request code is 0.
					startActivityForResult(signUpIntent, 0);
					break;
				case 2:
					Utils.showToast(this, "正在审核中");
					break;
				case 3:
					alipass();
					break;
				case 4:
					Intent registration = new Intent(this, RegistrationActivity.class);
					startActivityForResult(registration, 0);
					break;
				case 5:

					// The rejection dialog shows only its close action, which dismisses it; the
					// send action is hidden.
					final CustomTipDialog comDialog = new CustomTipDialog(this, "活动报名申请已被拒绝，详情请联系活动负责人",
							R.style.tipDialog);
					comDialog.findViewById(R.id.closedialog).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							comDialog.dismiss();
						}
					});
					comDialog.findViewById(R.id.senddialog).setVisibility(View.GONE);
					comDialog.show();
					break;
				case 6:
					Utils.showToast(this, "活动已结束");
					break;
				case 7:
					Utils.showToast(this, "活动停止报名");
					break;
				case 8:
					Utils.showToast(this, "活动已签到");
					break;
				}
			} else {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(loginIntent, 1);
			}
			break;
		}
	}

	private void alipass() {
		// PayTask.pay blocks until payment ends, so it runs on a new thread. Its outcome reaches
		// the UI only through handler messages.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(EventsDetailActivity.this);
				String orderInfo = AlipayService.getOrderInfo("示例网活动", eventtip, price);

				String sign = AlipayService.sign(orderInfo);
				try {
					// If the UnsupportedEncodingException branch were taken, the signature would
					// be used unencoded. UTF-8 is a standard charset on every Java platform.
					sign = URLEncoder.encode(sign, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The payment string is the order info followed by &sign="<encoded
				// signature>"&sign_type="RSA".
				final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";

				String result = alipay.pay(payInfo);
				if (result != null && !"".equals(result)) {
					// Captures the four digits in braces after resultStatus=. For example
					// "resultStatus={6001};..." yields "6001" and message 3. Other codes or no
					// match send no message.
					Pattern p = Pattern.compile("resultStatus=\\{(\\d{4})\\}");
					Matcher mc = p.matcher(result);
					if (mc.find()) {
						String resultStatus = mc.group(1);
						switch (resultStatus) {
						case "9000":
							handler.sendEmptyMessage(1);
							break;
						case "4000":
							handler.sendEmptyMessage(2);
							break;
						case "6001":
							handler.sendEmptyMessage(3);
							break;
						case "6002":
							handler.sendEmptyMessage(4);
							break;
						}
					}
				}
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * The field is created while the activity is constructed on the main thread, so handleMessage
	 * runs there. Message 1 means paid, 2 failed, 3 cancelled and 4 network error.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				alipayCallback();
				break;
			case 2:
				Utils.showToast(EventsDetailActivity.this, "订单支付失败");
				break;
			case 3:
				Utils.showToast(EventsDetailActivity.this, "您已取消支付");
				break;
			case 4:
				Utils.showToast(EventsDetailActivity.this, "网络连接出错");
				break;
			}
		};

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked. Any returning screen that sets result code 1 triggers a
		// fresh status request.
		if (resultCode == 1) {
			getEventsStatus();
		}
	}

	private void alipayCallback() {
		if (Utils.detect(this)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", sharedPreUtils.getString("id"));
			map.put("eid", eventsId);
			// Comes from the latest parsed status reply, which for state 3 is the one with needfee
			// set.
			map.put("rid", rid);
			map.put("amount", price);
			NetWorkTask callbackPay = new NetWorkTask(new DefaultView() {
				@Override
				public void onPreExecute() {
				}
			}, 1, "http://api.eventsite.example/r/callback", map, this);
			callbackPay.execute(new ResultHandler() {

				@Override
				public void handleResult(String s) {
					if (s != null && !"".equals(s)) {
						try {
							JSONObject obj = new JSONObject(s);
							if (obj.getBoolean("success")) {
								// A successful callback closes the screen. Failure, malformed JSON
								// or an empty reply leaves it open with no message.
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			});
		} else {
			// When Utils.detect fails, no callback is sent and only message 1 goes to the shared
			// UI handler.
			Utils.getUIHandler(this).sendEmptyMessage(1);
		}
	}
}
