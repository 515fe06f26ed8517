/*
 * Displays one news article and its comments. onCreate reads the article id and image name from
 * the Intent extras, then allLoadData starts separate requests for the share image, the read
 * counter, the detail, the first comment page and, for logged-in users, the favorite state. The
 * detail JSON is passed from its request callback to the handler as a DETAIL message; the handler
 * parses it into newsDetail and fills the title, WebView body, related-news list and tags.
 * Comments are parsed in their own callback. Login state and uid come from SharedPreUtils and are
 * read again in onActivityResult.
 */
package com.GardeLia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.GardeLia.Adapter.CommentsAdapter;
import com.GardeLia.Adapter.NewsListAdapter;
import com.GardeLia.R;
import com.GardeLia.entitys.CommentEntity;
import com.GardeLia.entitys.NewsDetailEntity;
import com.GardeLia.entitys.NewsEntity;
import com.GardeLia.entitys.ShareEntity;
import com.GardeLia.fragments.InfoFragment;
import com.GardeLia.handler.DownloadImageHandler;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.utils.CollectHandler;
import com.GardeLia.utils.JsonUtils;
import com.GardeLia.utils.SharedPreUtils;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.ScrollListView;
import com.GardeLia.views.TitleViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends SwipeBackActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Starts empty and is replaced by the handler with the related news of the loaded detail.
	 * onItemClick indexes into it, so it must match the list the moreNews adapter was built from.
	 */
	private List<NewsEntity> dataList = new ArrayList<NewsEntity>();
	private Context mContext;
	private TextView newsDetailTitle;
	private LinearLayout tag;
	private TextView newsDate;
	private TextView newsDetailSummary;
	private TextView newsReadCount;// 阅读数
	private WebView contentDetail;
	private TextView newsCategory;// 分类
	private ScrollListView moreNews;
	private NewsDetailEntity newsDetail;
	protected TextView moreComment;
	private LinearLayout tip;
	private RelativeLayout relativeLayout;
	private LinearLayout defaultView;
	private TextView show_reload; // 重新加载
	private ProgressBar load_pb; // 进度提示
	private String articleId;
	/**
	 * No code shown here changes it, so both the first load and the reload after posting a comment
	 * request page 1.
	 */
	private int page = 1; // 加载评论的页数
	/**
	 * What codes for the handler. A DETAIL message carries the detail JSON under the key "json";
	 * the COLLECT case only switches the favorite icon.
	 */
	private final static int DETAIL = 0x0000;
	private final static int COLLECT = 0x0001;
	/**
	 * Image name taken from the extras. It is appended to a fixed upload path to form imageURL,
	 * which is both preloaded and used as the share image.
	 */
	private String shareImgUrl;
	private boolean isLogin;// 判断是否登录
	private ImageView collectImg; // 收藏
	private String imageURL;
	/**
	 * Shown while a comment is being posted; it is also passed to CollectHandler.addFavorite.
	 */
	private ProgressDialog pd;
	private String uid;
	private SharedPreUtils preUtils;
	private LinearLayout commentTip; // 评论提示语
	private View view;
	private CommentsAdapter commentAdapter;
	private ScrollListView commentList;// 评论
	private EditText et_comment;
	private LinearLayout shared; // 分享和收藏
	private TextView tv_issue; // 发表
	private ScrollView scrollView;
	// 软键盘
	private InputMethodManager imm;
	/**
	 * Bound through setCommentAdapter in onCreate while still empty. getComments builds its own
	 * list and a new adapter, so no shown code adds to this list.
	 */
	private List<CommentEntity> commentDataList = new ArrayList<CommentEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Handler below reads mContext and the views, so they must be assigned before
		// allLoadData starts any request.
		mContext = NewsDetailActivity.this;
		setContentView(R.layout.activity_news_detail);

		imm = (InputMethodManager) NewsDetailActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		pd = new ProgressDialog(this);
		pd.setMessage("正在提交...");

		preUtils = SharedPreUtils.getInstance(this);

		isLogin = preUtils.getBoolean("isLogin");

		// Assumes getExtras is non-null; the caller must supply the imgUrl and articleId extras
		// under the InfoFragment key names.
		Bundle bl = getIntent().getExtras();
		shareImgUrl = bl.getString(InfoFragment.imgUrl);
		articleId = bl.getString(InfoFragment.articleId);

		uid = preUtils.getString("id");

		// Built before allLoadData because the image preload and the share action both read the
		// full path.
		imageURL = "http://image.news.example:808/upload/" + shareImgUrl;

		// Must come before setTitle and allLoadData, which use relativeLayout, show_reload,
		// load_pb, defaultView and collectImg.
		initViews();
		setTitle();
		allLoadData();

		// Gives the comment list an adapter over the empty list. When the comments callback later
		// builds its own adapter, it replaces this one.
		setCommentAdapter(commentDataList);
	}

	private void initViews() {
		relativeLayout = (RelativeLayout) findViewById(R.id.title_relative);
		defaultView = (LinearLayout) findViewById(R.id.defalut_view);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		show_reload = (TextView) findViewById(R.id.show_reload);
		load_pb = (ProgressBar) findViewById(R.id.load_pb);
		newsDetailTitle = (TextView) findViewById(R.id.tv_newsDetail_title);
		tag = (LinearLayout) findViewById(R.id.ll_tag);
		newsDate = (TextView) findViewById(R.id.tv_news_date);
		newsDetailSummary = (TextView) findViewById(R.id.tv_newsDetail_summary);
		contentDetail = (WebView) findViewById(R.id.wv_mainbody);
		newsCategory = (TextView) findViewById(R.id.newsCategory);
		newsReadCount = (TextView) findViewById(R.id.newsReadCount);

		// 更多的资讯
		view = findViewById(R.id.newsDetail_view);
		tip = (LinearLayout) findViewById(R.id.ll_tip);
		moreNews = (ScrollListView) findViewById(R.id.about_moreNews);

		// 评论
		commentTip = (LinearLayout) findViewById(R.id.ll_commentTip);
		moreComment = (TextView) findViewById(R.id.tv_moreComment);
		commentList = (ScrollListView) findViewById(R.id.commentList);
		et_comment = (EditText) findViewById(R.id.et_comment);

		// shared
		shared = (LinearLayout) findViewById(R.id.ll_sharedAndCollect);
		Button sharedImg = (Button) findViewById(R.id.img_shared);
		collectImg = (ImageView) findViewById(R.id.img_collect);
		tv_issue = (TextView) findViewById(R.id.tv_issue);

		// This activity handles all these clicks itself, and onClick dispatches them by view id.
		moreNews.setOnItemClickListener(this);
		relativeLayout.setOnClickListener(this);
		moreComment.setOnClickListener(this);
		sharedImg.setOnClickListener(this);
		collectImg.setOnClickListener(this);
		tv_issue.setOnClickListener(this);

		// Swaps the bottom bar by focus: while the comment box has focus, the share-and-favorite
		// group is hidden and the publish button is shown; when focus leaves, the reverse happens.
		et_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					shared.setVisibility(View.GONE);
					tv_issue.setVisibility(View.VISIBLE);
				} else {
					shared.setVisibility(View.VISIBLE);
					tv_issue.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * The back icon sets result code 1 and finishes, matching onKeyDown.
	 */
	private void setTitle() {
		TitleViews titleView = new TitleViews(relativeLayout);
		titleView.setTitle(R.drawable.back, "资讯详情", -1, -1);
		titleView.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(1);
				finish();
			}
		}, null, null);

	}

	
	/**
	 * Offline, it sends message 1 to the UI handler from Utils, shows the reload text and makes a
	 * tap on defaultView repeat this whole sequence. Online, the requests start one after another
	 * without waiting for each other's results.
	 */
	private void allLoadData() {
		if (Utils.detect(this)) {
			DownloadImageHandler imageHandler = new DownloadImageHandler();
			imageHandler.execute(imageURL);
			AddReadCount(articleId);
			loadDetail();
			getComments(page, articleId);
			if (isLogin)
				CollectHandler.getFavorState(this, uid, articleId, collectImg,
						"1");
		} else {
			Utils.getUIHandler(this).sendEmptyMessage(1);
			show_reload.setVisibility(View.VISIBLE);
			load_pb.setVisibility(View.GONE);
			defaultView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					allLoadData();
				}
			});
		}
	}

	/**
	 * 加载资讯详情内容
	 */
	private void loadDetail() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", articleId);
		// onPreExecute swaps the reload text for the progress bar. The result is only forwarded to
		// the handler as a DETAIL message; a null or empty result shows the reload state through
		// reLoad.
		NetWorkTask netAsynTask = new NetWorkTask(new NetWorkTask.DefaultView() {

			@Override
			public void onPreExecute() {
				show_reload.setVisibility(View.GONE);
				load_pb.setVisibility(View.VISIBLE);
			}

		}, 0, "http://api.news.example/a/detail", map, this);

		netAsynTask.execute(new NetWorkTask.ResultHandler() {

			@Override
			public void handleResult(String result) {
				if (null != result && !result.equals("")) {
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("json", result);
					msg.setData(bundle);
					msg.what = DETAIL;
					handler.sendMessage(msg);
				} else {
					reLoad();
				}
			}
		});

	}

	/**
	 * 得到评论
	 * 
	 * @param pageIndex
	 *            页码
	 */
	private void getComments(int pageIndex, String id) {
		// Requests one page of at most three comments, using "limit" 3, for the article given by
		// id. It only sends message 1 to the UI handler when offline.
		if (Utils.detect(this)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("pageIndex", pageIndex + "");
			map.put("aid", id);
			map.put("limit", "3");
			NetWorkTask comments = new NetWorkTask(null, 0,
					"http://api.news.example/a/comments", map, this);
			comments.execute(new NetWorkTask.ResultHandler() {

				@Override
				public void handleResult(String result) {
					if (null != result && !result.equals("")) {
						List<CommentEntity> commentData = new ArrayList<CommentEntity>();
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getBoolean("success")) {
								// Expects {"success":true,"data":{"rows":[...]}}, where each row
								// has userName, content and createTime. createTime is read as a
								// long and formatted by JsonUtils.dateFormatString. When success
								// is false, nothing on screen changes.
								JSONArray rowsArray = jsonObject.getJSONObject(
										"data").getJSONArray(
										"rows");
								// A missing or empty rows array hides the comment tip. The
								// existing adapter is left in place.
								if (null != rowsArray && rowsArray.length() > 0) {
									commentTip.setVisibility(View.VISIBLE);
									for (int i = 0; i < rowsArray.length(); i++) {
										CommentEntity comment = new CommentEntity();
										JSONObject subRowsObj = rowsArray
												.getJSONObject(i);
										comment.setCommentTitle(subRowsObj
												.getString("userName"));
										comment.setComment(subRowsObj
												.getString("content"));
										comment.setDate(JsonUtils
												.dateFormatString(subRowsObj
														.getLong("createTime")));
										commentData.add(comment);
									}
									// Each response gets a new adapter that replaces the previous
									// one, so rows are not appended across calls. After a comment
									// is posted, the list again shows only the reloaded page.
									commentAdapter = new CommentsAdapter(
											NewsDetailActivity.this,
											commentData);
									commentList.setAdapter(commentAdapter);

								} else {
									commentTip.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			Utils.getUIHandler(this).sendEmptyMessage(1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		// The position indexes dataList, which the Handler replaced with the related news of the
		// loaded detail. The article id and image name are passed to the new screen.
		NewsEntity news = dataList.get(position);
		// Sets the flag on the entity held in dataList, the same object the related-news adapter
		// holds.
		if (!news.isClick()) {
			news.setClick(true);
		}
		Intent detailIntent = new Intent(NewsDetailActivity.this,
				NewsDetailActivity.class);
		detailIntent.putExtra(InfoFragment.articleId, news.getArticleId());
		detailIntent.putExtra(InfoFragment.imgUrl, news.getImageUrl());
		// Opens another instance of this activity with request code 0. When it returns,
		// onActivityResult reads the login state again and refreshes the favorite icon.
		startActivityForResult(detailIntent, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_moreComment:
			// Passes the id under the plain key "articleId", not the InfoFragment key used when
			// opening this screen.
			Intent moreComment = new Intent(this, MoreCommentActivity.class);
			moreComment.putExtra("articleId", articleId);
			startActivity(moreComment);
			break;
		case R.id.img_shared: // 分享
			// Shares from newsDetail, so nothing happens until the detail has loaded.
			if (newsDetail == null)
				break;
			ShareEntity shareEntity = new ShareEntity();
			shareEntity.setShareTitle(newsDetail.getNewsTitle());
			shareEntity.setShareSummary(newsDetail.getDetailSummary());
			// The shared link is built from articleId, and the image is the same imageURL that was
			// preloaded in allLoadData.
			shareEntity.setShareUrl("http://www.news.example/a/" + articleId);
			shareEntity.setShareImageUrl(imageURL);
			Intent shareIntent = new Intent(this, ShareActivity.class);
			shareIntent.putExtra("share", shareEntity);
			startActivity(shareIntent);
			break;
		case R.id.img_collect:// 收藏
			// 判断是否登录，如果登录了就直接收藏文章
			if (isLogin)
				CollectHandler.addFavorite(this, uid, articleId, pd,
						collectImg, "1");
			else {
				// Login is opened for a result so that onActivityResult can read isLogin and uid
				// again once it closes.
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(loginIntent, 0);
			}
			break;
		case R.id.tv_issue: // 发表
			// 判断是否登录
			if (isLogin) {
				// The text is trimmed, so an empty or whitespace-only comment does nothing.
				String content = et_comment.getText().toString().trim();
				if (!content.equals(""))
					issueComment(content);
			} else {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(loginIntent, 0);
			}
			break;
		// Tapping the title bar scrolls the article back to the top.
		case R.id.title_relative:
			scrollView.fullScroll(View.FOCUS_UP);
			break;
		default:
			break;
		}
	}

	// 发表评论
	private void issueComment(String content) {
		// Sends uid, aid and content with the argument 1, where the read requests pass 0. When
		// offline, only a toast is shown and the dialog never opens.
		if (Utils.detect(this)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", uid);
			map.put("aid", articleId);
			map.put("content", content);
			NetWorkTask netAsynTask = new NetWorkTask(new NetWorkTask.DefaultView() {

				@Override
				public void onPreExecute() {
					pd.show();
				}
			}, 1, "http://api.news.example/u/comment/add", map, this);

			netAsynTask.execute(new NetWorkTask.ResultHandler() {

				@Override
				public void handleResult(String result) {
					if (null != result && !result.equals("")) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getBoolean("success")) {
								String data = jsonObject.getString("data");
								// A post counts as done only when success is true and "data" is an
								// empty string. Then the box is cleared, the keyboard hidden, a
								// toast shown, page 1 of the comments reloaded and the view
								// scrolled to the bottom.
								if (data.equals("")) {
									et_comment.setText("");
									imm.hideSoftInputFromWindow(
											et_comment.getWindowToken(), 0);
									Utils.showToast(NewsDetailActivity.this,
													"评论成功");

									getComments(page, articleId);
									scrollView
											.fullScroll(View.FOCUS_DOWN);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Cancels the dialog for every response, including empty, failed or
					// unparseable ones.
					pd.cancel();
				}
			});
		} else {
			Utils.showToast(this, "没有网络，请连接网络");
		}

	}

	/**
	 * Creates and binds the adapter the first time; after that it passes the new data to
	 * onDataChange.
	 */
	private void setCommentAdapter(List<CommentEntity> data) {
		if (commentAdapter == null) {
			commentAdapter = new CommentsAdapter(this, data);
			commentList.setAdapter(commentAdapter);
		} else {
			commentAdapter.onDataChange(data);
		}
	}

	/**
	 * Shows the reload text again. Unlike allLoadData, a tap here retries only the detail and
	 * comment page 1, not the image, read count or favorite state.
	 */
	private void reLoad() {
		show_reload.setVisibility(View.VISIBLE);
		load_pb.setVisibility(View.GONE);
		defaultView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadDetail();
				getComments(1, articleId);
			}
		});
	}

	/**
	 * Built with the no-argument constructor during field initialisation, so it is bound to the
	 * looper of the thread that constructs the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DETAIL:
				String json = msg.getData().getString("json");
				JsonUtils jsonUtils = new JsonUtils();
				try {
					// If parsing throws, newsDetail keeps its earlier value, which is null on the
					// first load, and the null check below then shows the reload state.
					newsDetail = jsonUtils.getNewsDetail(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (newsDetail == null)
					reLoad();
				else {

					Utils utils = new Utils();
					// The body goes through Utils.contentFormat before Utils.webViewContent loads
					// it into the WebView.
					String body = utils.contentFormat(newsDetail.getBody());
					Utils.webViewContent(body, contentDetail);

					newsDetailTitle.setText(newsDetail.getNewsTitle());
					newsCategory.setText(newsDetail.getCategory());
					newsReadCount.setText("阅读 "+newsDetail.getViewCount());
					newsDate.setText(newsDetail.getDate());
					newsDetailSummary.setText(newsDetail.getDetailSummary());

					dataList = newsDetail.getAboutNews();
					if (dataList != null && dataList.size() > 0) {
						view.setVisibility(View.VISIBLE);
						tip.setVisibility(View.VISIBLE);
						NewsListAdapter adapter = new NewsListAdapter(mContext,
								dataList);
						moreNews.setAdapter(adapter);
					} else {
						view.setVisibility(View.GONE);
						tip.setVisibility(View.GONE);
					}
					List<String> tagList = newsDetail.getListTag();
					// Adds at most the first two tags; for example, tags [a, b, c] add views for a
					// and b only.
					for (int i = 0; i < tagList.size() && i < 2; i++) {
						tag.addView(Utils.createView(tagList.get(i), mContext));
					}
					// Hides the loading/reload placeholder once the content is bound.
					defaultView.setVisibility(View.GONE);
				}
				break;

			case COLLECT:
				collectImg.setImageResource(R.drawable.collect);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 阅读数加1
	 * */
	private void AddReadCount(String id) {
		// Sends the article id to the read counter. No result handler is supplied, so the response
		// is not examined here.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		NetWorkTask addReadTask = new NetWorkTask(null, 0, "http://api.news.example/a/read",
				map, this);
		addReadTask.execute("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs whenever any child opened for a result returns, whatever the codes. It reads the
		// login state and uid again and asks for the favorite state even when the user is not
		// logged in.
		isLogin = preUtils.getBoolean("isLogin");
		uid = preUtils.getString("id");
		CollectHandler.getFavorState(this, uid, articleId, collectImg, "1");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result 1, finishes and reports the key as handled; every other key goes to the
		// default handling.
		boolean isReturn = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
		} else
			isReturn = super.onKeyDown(keyCode, event);
		return isReturn;
	}
}
