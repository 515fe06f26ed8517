/*
 * Helpers shared by the app's screens: a network-availability check, a centred toast, regex
 * validation of phone numbers and e-mail addresses, and builders that fill agenda rows, event-list
 * rows and tag labels from entity objects. checkArticleState copies the stored "clicked" flags
 * from the local database onto a freshly loaded article list. webViewContent sets up a WebView and
 * loads content wrapped by getHtmlData. All methods except contentFormat are static and keep no
 * state between calls.
 */
package com.GardeLia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.GardeLia.R;
import com.GardeLia.activity.EventsDetailActivity;
import com.GardeLia.entitys.AgendasEntity;
import com.GardeLia.entitys.MeiHuaEventsEntity;
import com.GardeLia.entitys.NewsEntity;
import com.GardeLia.handler.UIHandler;
import com.GardeLia.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	public String contentFormat(String content) {
		// Only occurrences of the exact prefix `<img src="/editor` are rewritten, so relative
		// editor image paths become absolute URLs on the image host; other image tags are left as
		// they are.
		return content.replaceAll("<img src=\"/editor",
				"<img src=\"http://img.example:808/editor");
	}

	/**
	 * Returns true only when there is a connectivity service, an active network and that network
	 * reports itself available; any missing piece leaves the result false.
	 */
	public static boolean detect(Context con) {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) con
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (null != connectivityManager) {
			NetworkInfo netinfo = connectivityManager.getActiveNetworkInfo();
			if (null != netinfo) {
				if (netinfo.isAvailable()) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 吐丝显示
	 * 
	 * @param showContent
	 */
	public static void showToast(Context mContext, String showContent) {
		// Null or empty text shows nothing, so callers may pass an unchecked message.
		if (showContent != null && !showContent.equals("")) {
			Toast toast = Toast.makeText(mContext, showContent,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * 更新最新资讯文章列表
	 * 
	 * @param articleList
	 * @param mContext
	 */
	public static void checkArticleState(List<NewsEntity> articleList,
			Context mContext) {

		// A null or empty list is left untouched and no database query runs.
		if (articleList != null && articleList.size() > 0) {
			String articleIds = "";
			// Joins the ids into one comma-separated string with no leading comma; ids 3, 7 and 9
			// give "3,7,9".
			for (int i = 0; i < articleList.size(); i++) {
				if (i != 0) {
					articleIds = articleIds + "," + articleList.get(i).getArticleId();
				} else {
					articleIds = articleIds + articleList.get(i).getArticleId();
				}
			}
			DatabaseHandler dbHandler = new DatabaseHandler(mContext);
			List<NewsEntity> newArticles = dbHandler.queryClickedArticle(articleIds);
			// Each returned row updates only the first list entry with the same id; entries with
			// no returned row keep their current click flag.
			for (NewsEntity infor : newArticles) {
				for (NewsEntity oldInfor : articleList) {
					if (infor.getArticleId().equals(oldInfor.getArticleId())) {
						oldInfor.setClick(infor.isClick());
						break;
					}

				}
			}
		}

	}

	/**
	 * check cell-phone number
	 * 
	 * @param cellPhoneNr
	 * @return
	 */
	public static boolean checkCallPhone(String cellPhoneNr) {
		// matches() must cover the whole input, so only an 11-character string of digits starting
		// with 1 passes; 10 or 12 digits fail.
		String reg = "^[1][\\d]{10}";
		return startCheck(reg, cellPhoneNr);
	}

	public static boolean checkEmail(String email) {
		String reg = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$";
		return startCheck(reg, email);
	}

	public static boolean startCheck(String reg, String string) {
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(string);
		return matcher.matches();
	}

	/**
	 * 拿到UIHandler
	 * 
	 * @return
	 */
	public static UIHandler getUIHandler(Context mContext) {
		// A new handler is built on each call; nothing is cached.
		return new UIHandler(mContext);
	}

	public static View createView(String txt, Context mContext) {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout view = new LinearLayout(mContext);
		// The 5-pixel right margin spaces labels apart when several are added side by side.
		lp.setMargins(0, 0, 5, 0);
		view.setLayoutParams(lp);
		view.setOrientation(LinearLayout.HORIZONTAL);

		ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(mContext);
		tv.setLayoutParams(vlp);
		tv.setTextColor(mContext.getResources().getColor(R.color.white));
		tv.setText(txt);
		// The size is in scaled pixels, the default unit of setTextSize(float).
		tv.setTextSize(12);
		tv.setBackgroundResource(R.drawable.corners_bg);
		view.addView(tv);
		return view;
	}

	/**
	 * 活动详情的日程条目
	 * 
	 * @param agendasEntity
	 * @param mContext
	 * @return
	 */
	public static View eventsCreateView(AgendasEntity agendasEntity,
			Context mContext) {
		LinearLayout view = new LinearLayout(mContext);
		view.setOrientation(LinearLayout.VERTICAL);
		// Inflated with a null parent, so the root's layout attributes from the XML are not
		// applied; the view is wrapped in the vertical LinearLayout below.
		View itemView = LayoutInflater.from(mContext).inflate(
				R.layout.activity_detail_agendas_item, null);
		TextView date = (TextView) itemView.findViewById(R.id.agends_date);
		TextView theme = (TextView) itemView.findViewById(R.id.agends_theme);
		TextView agendsInfo = (TextView) itemView
				.findViewById(R.id.agends_name_jobTitle);
		CircleImageView imageView = (CircleImageView) itemView
				.findViewById(R.id.agendas_avatar);
		// Removes only CR-LF pairs from the theme; a lone newline stays.
		String textTheme = agendasEntity.getTheme().replaceAll("\\r\\n", "");
		date.setText(agendasEntity.getDate());
		theme.setText(textTheme);
		List<AgendasEntity> lectureUsers = agendasEntity.getLectureUser();
		if (lectureUsers != null && lectureUsers.size() > 0) {
			agendsInfo.setVisibility(View.VISIBLE);
			String userContent = "";
			// Each lecturer adds "name jobTitle ", so the text keeps a trailing space.
			for (AgendasEntity lectureUser : lectureUsers) {
				userContent = userContent + lectureUser.getName() + " "
						+ lectureUser.getJobTitle() + " ";
			}
			agendsInfo.setText(userContent);
		} else {
			agendsInfo.setVisibility(View.GONE);
		}
		GardeLiaNumber type = GardeLiaNumber
				.get(agendasEntity.getType());
		switch (type) {
		case ONE:
			imageView.setImageResource(R.drawable.events_one);
			break;
		case TWO:
			imageView.setImageResource(R.drawable.events_two);
			break;
		case THREE:
			// With more than one lecturer a fixed group image is shown; with one or none the
			// avatar is loaded from the image host, showing events_one while loading and
			// events_three when the path is empty or loading fails.
			if (lectureUsers != null && lectureUsers.size() > 1) {
				imageView.setImageResource(R.drawable.events_three);
			} else {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.events_one)
						.showImageForEmptyUri(R.drawable.events_three)
						.cacheOnDisc(true).cacheInMemory(true)
						.showImageOnFail(R.drawable.events_three).build();
				ImageLoader
						.getInstance()
						.displayImage(
								"http://img.example:808/upload/"
										+ agendasEntity.getAvatarImage(),
								imageView, options);
			}
			break;
		case FOUR:
			imageView.setImageResource(R.drawable.events_four);
			break;
		default:
			break;
		}
		view.addView(itemView);
		return view;

	}

	public static View eventsListCreateView(
			final MeiHuaEventsEntity meiHuaEvents, final Context mContext) {
		LinearLayout view = new LinearLayout(mContext);
		view.setOrientation(LinearLayout.VERTICAL);
		View itemView = LayoutInflater.from(mContext).inflate(
				R.layout.eventslist_item, null);
		// Tapping the row opens the detail screen with the event id and a signUpStatus of true.
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent eventsDetail = new Intent(mContext,
						EventsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("eventid", meiHuaEvents.getId());
				bundle.putBoolean("signUpStatus", true);
				eventsDetail.putExtras(bundle);
				mContext.startActivity(eventsDetail);
			}
		});
		TextView showCount = (TextView) itemView.findViewById(R.id.tv_show);
		TextView title = (TextView) itemView
				.findViewById(R.id.eventsList_title);
		TextView date = (TextView) itemView.findViewById(R.id.events_date);
		TextView isFree = (TextView) itemView.findViewById(R.id.events_isFree);
		date.setText(meiHuaEvents.getStartTime());
		title.setText(meiHuaEvents.getTitle());
		// Appending "" turns the count into text, so setText does not treat the int as a resource
		// id.
		showCount.setText(meiHuaEvents.getRegCount() + "");
		// The free flag picks both the label text and its background drawable.
		if (meiHuaEvents.isFree()) {
			isFree.setText("\u514d\u8d39\u62a5\u540d");
			isFree.setBackgroundResource(R.drawable.fee_bg);
		} else {
			isFree.setText("\u7533\u8bf7\u53c2\u4f1a");
			isFree.setBackgroundResource(R.drawable.nofee_bg);
		}
		view.addView(itemView);
		return view;
	}

	// webview
	public static void webViewContent(String content, WebView wv_mainbody) {
		wv_mainbody.getSettings().setDefaultFontSize(16);// 16px
		wv_mainbody.getSettings().setJavaScriptEnabled(false);
		wv_mainbody.requestFocus();
		wv_mainbody.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links are loaded inside this WebView instead of being handed to another app.
				view.loadUrl(url);
				return true;
			}
		});

		// 设置支持缩放
		wv_mainbody.getSettings().setSupportZoom(false);
		// 设置出现缩放工具
		wv_mainbody.getSettings().setBuiltInZoomControls(false);
		wv_mainbody.getSettings().setDefaultTextEncodingName("utf-8");

		// From KitKat on, text autosizing is used; older versions fall back to the single-column
		// layout.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			wv_mainbody.getSettings().setLayoutAlgorithm(
					LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			wv_mainbody.getSettings().setLoadWithOverviewMode(false);
			wv_mainbody.getSettings().setLayoutAlgorithm(
					LayoutAlgorithm.SINGLE_COLUMN);
		}
		// A null base URL means relative links in the content have no base to resolve against.
		wv_mainbody.loadDataWithBaseURL(null, getHtmlData(content),
				"text/html", "utf-8", null);

	}

	private static String getHtmlData(String bodyHTML) {
		// The image rule caps pictures at the page width so wide images shrink to fit the screen.
		String head = "<head><style>img{max-width: 100%; width:auto; height: auto;}</style></head>";
		return "<html>" + head + "<body style=\"color:#333333 ; line-height:150%\">"
				+ bodyHTML + "</body></html>";
	}

	public static String getErrorHtmlData(String bodyHTML) {
		// The text is positioned halfway down the page, centred across the full width, in a large
		// font.
		return "<html><body style=\"text-align:center;position: absolute; top: 50%;left:0;width:100%;\"><font style=\"font-size:50px;color:#333333 ;\">"
				+ bodyHTML + "</font></body></html>";
	}

	public static String simpleDate(long eventsTime) {
		// The input is epoch milliseconds; the weekday name follows the China locale, and the
		// result holds month, day and weekday with no year.
		SimpleDateFormat sdf = new SimpleDateFormat("MM dd,EEE", Locale.CHINA);
		Date date = new Date(eventsTime);
		return sdf.format(date);
	}

	public static SpannableStringBuilder textHandle(String s, int start,
			int end, int color) {
		SpannableStringBuilder showNumber = new SpannableStringBuilder(s);
		ForegroundColorSpan fc = new ForegroundColorSpan(color);
		// The span is exclusive at both ends, so text later inserted at start or end is not
		// coloured; start and end must lie within the string or setSpan throws.
		showNumber.setSpan(fc, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return showNumber;

	}

}
