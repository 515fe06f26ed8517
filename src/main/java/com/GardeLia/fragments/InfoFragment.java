/*
 * Shows a paged news list whose first items feed an auto-scrolling banner in the list header. The
 * view is built once and reused: onCreateView queues the progress bar, requests page 1, binds
 * widgets, loads cached rows from the database and binds the adapter. Each network reply becomes
 * message 5 on the handler, which parses the JSON and grows dataList. After a start or refresh,
 * the first page also replaces the database cache and rebuilds the banner. handlerData moves up to
 * three leading items out of dataList into the banner, while drags and title taps restyle the
 * title bar through messages 0 and 1.
 */
package com.GardeLia.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GardeLia.Adapter.NewsListAdapter;
import com.GardeLia.Adapter.ViewPagerAdapter;
import com.GardeLia.R;
import com.GardeLia.activity.MipcaActivityCapture;
import com.GardeLia.activity.NewsDetailActivity;
import com.GardeLia.activity.SearchActivity;
import com.GardeLia.entitys.NewsEntity;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.utils.DatabaseHandler;
import com.GardeLia.utils.DensityUtil;
import com.GardeLia.utils.JsonUtils;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.AutoScrollViewPager;
import com.GardeLia.views.LoadNewsListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfoFragment extends Fragment implements View.OnTouchListener,
		AdapterView.OnItemClickListener, View.OnClickListener,
		LoadNewsListView.IloadListener {

	public static String articleId = "articleId";
	public static String imgUrl = "imgUrl";

	private RelativeLayout main_title;
	private AutoScrollViewPager viewpager;
	private LinearLayout linearLayout; // 滑动小点得布局文件
	private ArrayList<View> views;
	private LoadNewsListView loadListView;
	/**
	 * convertView is the inflated root, kept across onCreateView calls so the list and its state
	 * are built only once.
	 */
	private View ll_view, convertView;
	private LinearLayout ll_scanner, ll_search;
	/**
	 * Y of the last ACTION_DOWN, which the move and up cases compare against.
	 */
	private int startY;
	private Context mContext;

	private TextView show_text;
	private ImageView left_img, right_img;
	private ProgressBar pb;
	/**
	 * Stays false until the first non-empty page after a start or refresh has replaced the
	 * database cache and rebuilt the banner; onRefresh sets it back to false.
	 */
	private boolean isFirst = false;
	// 是否是刷新
	private boolean isRefresh = true;
	// 显示数据
	private NewsListAdapter adapter;
	/**
	 * The last page requested: onLoad raises it before asking, onRefresh resets it to 1, and an
	 * offline getData lowers it again.
	 */
	private int page = 1;
	/**
	 * The handler clears and appends to this list in place, then calls notifyDataSetChanged on the
	 * adapter built from it.
	 */
	private List<NewsEntity> dataList = new ArrayList<>();

	// 滑动小点得数组
	private ImageView[] imageViews;
	/**
	 * Dot sizes: params (10dp) is used when a dot is added, params1 (8dp) marks the selected dot
	 * and params2 (6dp) the others.
	 */
	private LinearLayout.LayoutParams params, params1, params2;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mContext = getActivity();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_info, container,
					false);
			// The message is queued, so it runs after onCreateView returns, when initView has
			// already set pb.
			handler.sendEmptyMessage(2);
			getData("1");
			initView();
			// Cached rows are read before setAdapter, so the list shows them until the network
			// reply arrives.
			getOldData();
			// A null adapter makes setAdapter build a new one and register the load listener.
			adapter = null;
			setAdapter(dataList);
			setEvent();
		}

		// A reused view may still be attached to the container of an earlier view, and Android
		// refuses to add a view that already has a parent.
		ViewGroup parent = (ViewGroup) convertView.getParent();
		if (parent != null) {
			parent.removeView(convertView);
		}
		return convertView;
	}

	/**
	 * 从数据库里面读取旧数据
	 */
	private void getOldData() {
		// dataList is replaced by the database rows, and any cached rows lose their first three to
		// the banner.
		DatabaseHandler databaseHandler = new DatabaseHandler(mContext);
		dataList = databaseHandler.getAllOldData();
		if (dataList != null && dataList.size() > 0) {
			handlerData();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		params = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 10),
				DensityUtil.dip2px(mContext, 10));
		params1 = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(mContext, 8), DensityUtil.dip2px(mContext, 8));
		params2 = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(mContext, 6), DensityUtil.dip2px(mContext, 6));

		loadListView = (LoadNewsListView) convertView
				.findViewById(R.id.main_listView);
		main_title = (RelativeLayout) convertView
				.findViewById(R.id.main_title);
		ll_scanner = (LinearLayout) convertView.findViewById(R.id.info_scanner);
		ll_search = (LinearLayout) convertView.findViewById(R.id.ll_search);
		show_text = (TextView) convertView.findViewById(R.id.show_text);
		left_img = (ImageView) convertView.findViewById(R.id.left_img);
		right_img = (ImageView) convertView.findViewById(R.id.right_img);
		pb = (ProgressBar) convertView.findViewById(R.id.pb);
		ll_view = convertView.findViewById(R.id.ll_view);

		// Added as the list header, this view takes list position 0, which onItemClick skips.
		View headerView = LayoutInflater.from(mContext).inflate(
				R.layout.mainheader_view, null);
		viewpager = (AutoScrollViewPager) headerView
				.findViewById(R.id.viewpager);
		linearLayout = (LinearLayout) headerView.findViewById(R.id.viewGroup);
		viewpager.setStopScrollWhenTouch(true);
		// The banner advances every 5000 ms and pauses while touched.
		viewpager.setInterval(5000);
		viewpager.startAutoScroll();
		loadListView.addHeaderView(headerView);
		viewpager.setOnPageChangeListener(new MyListener());
	}

	/**
	 * 事件监听
	 */
	private void setEvent() {
		loadListView.setOnItemClickListener(this);
		loadListView.setOnTouchListener(this);
		main_title.setOnClickListener(this);
		ll_scanner.setOnClickListener(this);
		ll_search.setOnClickListener(this);
	}

	/**
	 * 适配器
	 */
	private void setAdapter(List<NewsEntity> data) {
		if (adapter == null) {
			adapter = new NewsListAdapter(mContext, data);
			loadListView.setAdapter(adapter);
			loadListView.setOnloadListener(this);
		} else {
			adapter.onDataChange(data);
		}
	}

	/**
	 * List position n maps to dataList index n-1; for example, position 1 opens dataList.get(0),
	 * and out-of-range positions are ignored. A row is marked read in memory and in the database
	 * only on its first click.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 位置0是头部轮播图
		if (position >= 1 && position <= dataList.size()) {
			NewsEntity news = dataList.get(position - 1);
			// 更新阅读状态
			if (!news.isClick()) {
				news.setClick(true);
				DatabaseHandler databaseHandler = new DatabaseHandler(mContext);
				databaseHandler.updateIsClick(news.getArticleId());
			}

			// 跳转到文章详情
			Intent detailIntent = new Intent(mContext, NewsDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(articleId, news.getArticleId());
			bundle.putString(imgUrl, news.getImageUrl());
			detailIntent.putExtras(bundle);
			// Request code 0; onActivityResult redraws the rows when the result code is 1.
			startActivityForResult(detailIntent, 0);
		}
	}

	/**
	 * Message codes: 0 makes the title bar opaque with dark icons. 1 makes it transparent with
	 * light icons. 2 shows the progress bar. 3 hides it and ends the list's refresh and load-more
	 * states. 5 carries a JSON page under the key "json".
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				main_title.setBackgroundColor(Color.WHITE);
				left_img.setImageResource(R.drawable.scanner_black);
				right_img.setImageResource(R.drawable.right_search);
				ll_view.setBackgroundColor(getResources().getColor(R.color.gray));
				show_text.setTextColor(getResources().getColor(R.color.black));
				break;
			case 1:
				main_title.setBackgroundColor(Color.TRANSPARENT);
				ll_view.setBackgroundColor(Color.TRANSPARENT);
				show_text.setTextColor(getResources().getColor(R.color.white));
				left_img.setImageResource(R.drawable.scanner);
				right_img.setImageResource(R.drawable.search);
				break;
			case 2:
				pb.setVisibility(View.VISIBLE);
				break;
			case 3:
				pb.setVisibility(View.GONE);
				loadListView.refreshComplete();
				loadListView.loadComplete();
				break;
			case 5:
				String json = msg.getData().getString("json");
				JsonUtils jsonUtils = new JsonUtils();
				List<NewsEntity> resultList = jsonUtils.JsonToNewsList(json);
				// A null or empty page changes nothing but hides the progress bar.
				pb.setVisibility(View.INVISIBLE);
				// On a refresh the first non-empty page replaces the list, and later pages append.
				if (resultList != null && resultList.size() > 0) {
					// 如果是刷新的话将这个集合清空
					if (isRefresh) {
						dataList.clear();
						isRefresh = false;
					}

					// 检查已读文章
					Utils.checkArticleState(resultList, mContext);

					dataList.addAll(resultList);
					// Only the first page after a start or refresh is cached. For example, 20
					// items leave 20 rows in the database, 3 in the banner and 17 in the list.
					if (!isFirst) {
						DatabaseHandler dbh = new DatabaseHandler(mContext);
						dbh.deleteAll();
						for (NewsEntity newsEntity : resultList) {
							dbh.insertNewsInfo(newsEntity);
						}
						handlerData();
						isFirst = true;
					}
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Dragging down while the first child's top is at most 100 px makes the title transparent.
	 * Dragging up more than 50 px makes it opaque; for example, down at 400 and moved to 340 gives
	 * 60 and sends message 0. Returning false lets the list keep scrolling and clicking.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveY = (int) event.getY();
			if (moveY > startY) {
				if (loadListView.getChildCount() > 0
						&& loadListView.getFirstVisiblePosition() == 0
						&& loadListView.getChildAt(0).getTop() <= 100) {
					handler.sendEmptyMessage(1);
				}
			} else if (moveY < startY && Math.abs(moveY - startY) > 50) {
				handler.sendEmptyMessage(0);
			}

			break;
		// A release below the start point, with the first child's top at or below the list's top
		// edge, restores the transparent title.
		case MotionEvent.ACTION_UP:
			int upY = (int) event.getY();
			if (upY > startY && loadListView.getChildCount() > 0
					&& loadListView.getFirstVisiblePosition() == 0
					&& loadListView.getChildAt(0).getTop() >= 0) {
				handler.sendEmptyMessage(1);
			}
			break;
		}
		return false;
	}

	/**
	 * 处理数据
	 */
	private void handlerData() {
		List<NewsEntity> headerList = new ArrayList<>();
		views = new ArrayList<>();
		// 从所有数据中取出前3个，放到headerList里面
		for (int i = 0; i < dataList.size() && i < 3; i++) {
			headerList.add(dataList.get(i));
		}

		// 头部新闻图片地址集合
		for (int i = 0; i < headerList.size(); i++) {
			NewsEntity news = headerList.get(i);
			RelativeLayout bannerItem = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.item, null);
			ImageView iv = (ImageView) bannerItem.findViewById(R.id.img_ab);
			TextView tv_title = (TextView) bannerItem.findViewById(R.id.header_ad);
			tv_title.setText(news.getTitle());

			// A stub shows while loading, a fallback shows for an empty path or a failed load, and
			// images are cached in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_img)
					.showImageForEmptyUri(R.drawable.one)
					.cacheOnDisc(true).cacheInMemory(true)
					.showImageOnFail(R.drawable.one).build();

			// The item's image path is appended to a fixed base address.
			ImageLoader.getInstance().displayImage(
					"http://image.newsportal.example:808/upload/" + news.getImageUrl(), iv, options);

			views.add(bannerItem);
		}

		ViewPagerAdapter pageadapter = new ViewPagerAdapter(views, mContext,
				headerList);
		viewpager.setAdapter(pageadapter);

		if (views != null || views.size() > 0) {
			// One indicator dot per banner page.
			imageViews = new ImageView[views.size()];

			linearLayout.removeAllViews();
			for (int i = 0; i < views.size(); i++) {
				ImageView imageView = new ImageView(mContext);
				imageView.setBackgroundResource(R.drawable.dot);
				imageViews[i] = imageView;
				// Each pass sets 5dp side margins on all three parameter objects, so the size
				// switches below keep the spacing.
				params.leftMargin = DensityUtil.dip2px(mContext, 5);
				params.rightMargin = DensityUtil.dip2px(mContext, 5);
				params1.leftMargin = DensityUtil.dip2px(mContext, 5);
				params1.rightMargin = DensityUtil.dip2px(mContext, 5);
				params2.leftMargin = DensityUtil.dip2px(mContext, 5);
				params2.rightMargin = DensityUtil.dip2px(mContext, 5);
				linearLayout.addView(imageView, params);
				imageView.setEnabled(false);
				// A dot is added with the 10dp params and then switched to the 6dp unselected
				// size.
				imageView.setLayoutParams(params2);
			}

			// The first dot starts selected at 8dp to match banner page 0.
			imageViews[0].setEnabled(true);
			imageViews[0].setLayoutParams(params1);

			int size;
			// The same count is removed from the front of dataList, so banner items are not
			// repeated in the list; for example, two items leave the list empty.
			if (dataList.size() < 3) {
				size = dataList.size();
			} else {
				size = 3;
			}

			while (size > 0) {
				dataList.remove(0);
				size--;
			}
		}
	}

	/**
	 * The title is made transparent, the progress bar shown and page 1 requested again.
	 */
	@Override
	public void onRefresh() {
		// 刷新的时候把图标给改变一下
		handler.sendEmptyMessage(1);
		// 显示进度条
		handler.sendEmptyMessage(2);
		// A refresh starts the page count again.
		page = 1;
		isRefresh = true;
		getData("1");
		// Message 5 is handled only after this method returns, so the next page already sees
		// isFirst false and rebuilds the cache and banner.
		isFirst = false;
	}

	/**
	 * 控制图片轮播效果的一个接口类继承了viewpager的接口
	 */
	class MyListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The page index is folded onto the dot count; for example, position 4 with three
			// pages selects dot 1. The selected dot is enabled at 8dp and every other dot is
			// disabled at 6dp.
			int i = arg0 % views.size();
			imageViews[i].setEnabled(true);
			imageViews[i].setLayoutParams(params1);
			for (int j = 0; j < imageViews.length; j++) {
				if (i != j) {
					imageViews[j].setEnabled(false);
					imageViews[j].setLayoutParams(params2);
				}
			}
		}
	}

	@Override
	public void onLoad() {
		// The page number rises before the request; an offline getData steps it back.
		page++;
		getData(page + "");
	}

	/**
	 * 从网络请求数据
	 */
	public void getData(String page) {
		// 判断是否联网
		if (Utils.detect(mContext)) {
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("page", page);
			// Each request asks for 20 items of the given page.
			hashMap.put("limit", "20");

			NetWorkTask newsListTask = new NetWorkTask(null, 0, "http://api.newsportal.example/a/list",
					hashMap, mContext);
			newsListTask.execute(new NetWorkTask.ResultHandler() {
				@Override
				public void handleResult(String s) {
					// A non-empty reply is parsed on the handler as message 5, and a null or empty
					// one only hides the progress bar.
					if (s != null && !s.equals("")) {
						Message msg = Message.obtain();
						Bundle bundle = new Bundle();
						bundle.putString("json", s);
						msg.setData(bundle);
						msg.what = 5;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(3);
					}

					// The pull-to-refresh and load-more states end here whatever the reply was.
					loadListView.refreshComplete();
					loadListView.loadComplete();
				}
			});
		} else {
			Utils.showToast(mContext, "请连接网络");
			// Nothing was loaded, so a load-more's page count steps back and the next load asks
			// for this page again.
			if (this.page > 1)
				this.page--;
			// 关闭转圈动画
			handler.sendEmptyMessage(3);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_search: // 搜索栏目
			Intent searchIntent = new Intent(mContext, SearchActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.main_title:
			// Tapping the title scrolls back to the header and makes the title transparent again.
			loadListView.setSelection(0);
			handler.sendEmptyMessage(1);
			break;
		case R.id.info_scanner: // 扫一扫
			Intent intent = new Intent(mContext, MipcaActivityCapture.class);
			/*
			 * 配合MipcaActivityCapture使用 用以判断从哪跳转过来
			 */
			intent.putExtra("isInfo", true);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			// Result code 1 from the detail screen redraws the rows; other codes change nothing.
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
