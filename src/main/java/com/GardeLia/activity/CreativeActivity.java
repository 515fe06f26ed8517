/*
 * Shows a paged grid of creative videos, all kept in one growing list that the adapter displays.
 * The first page is requested in onCreate, or offered as a reload when there is no network. Each
 * later page is requested when scrolling stops with the last cell in view, ten items per request.
 * Every reply is read from its data array, each item gets an IsVIP key, and the items are appended
 * before the adapter is notified. A short page marks the end; after that, reaching the end only
 * sends a notice.
 */
package com.GardeLia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GardeLia.Adapter.GridCreativeAdapter;
import com.GardeLia.R;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.utils.StringTools;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.TitleViews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Paged grid of creative videos; scrolling to the end loads the next page, a tap opens the player.
 */
public class CreativeActivity extends BaseActivity implements OnItemClickListener, AbsListView.OnScrollListener {
	/**
	 * Page size sent to the server; a page with fewer items than this is treated as the last one.
	 */
	private static final int LIMIT = 10;
	private GridView creativeGrid;
	private GridCreativeAdapter creativeAdapter;
	/**
	 * The adapter holds this same list, so pages are appended here and never replaced.
	 */
	private ArrayList<HashMap<String, Object>> allList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Page number of the latest request, counting from 1. It is raised before a load-more request
	 * and lowered again if that request's reply is empty.
	 */
	private int page = 1;
	/**
	 * isLoading prevents overlapping requests; isLoadMore makes progress show in the footer
	 * instead of the full placeholder; isEnd stops further paging.
	 */
	private boolean isLoadMore, isLoading, isEnd;
	private LinearLayout llFooter;
	private LinearLayout defaultView;
	private ProgressBar load_pb;
	private TextView show_reload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creative);
		initViews();
		if (Utils.detect(this)) {
			loadData(1);
		} else {
			Utils.getUIHandler(this).sendEmptyMessage(1);
			reLoadData();
		}
	}

	private void initViews() {
		TitleViews titleViews = new TitleViews((RelativeLayout) findViewById(R.id.title_relative));
		titleViews.setTitle(R.drawable.back, getString(R.string.creative_title_text), -1, -1);
		titleViews.setListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null, null);
		defaultView = (LinearLayout) findViewById(R.id.defalut_view);
		load_pb = (ProgressBar) findViewById(R.id.load_pb);
		show_reload = (TextView) findViewById(R.id.show_reload);
		llFooter = (LinearLayout) findViewById(R.id.llFooter);
		creativeGrid = (GridView) findViewById(R.id.creativeGrid);
		creativeAdapter = new GridCreativeAdapter(this, allList);
		creativeGrid.setAdapter(creativeAdapter);
		creativeGrid.setOnItemClickListener(this);
		creativeGrid.setOnScrollListener(this);
	}

	/**
	 * The parameter hides the field of the same name; only the scroll handler and the failure
	 * branch change the field.
	 */
	private void loadData(final int page) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(StringTools.PAGE, page + "");
		map.put(StringTools.LIMIT, LIMIT + "");
		isLoading = true;
		NetWorkTask task = new NetWorkTask(new NetWorkTask.DefaultView() {
			@Override
			public void onPreExecute() {
				if (isLoadMore) {
					llFooter.setVisibility(View.VISIBLE);
				} else {
					show_reload.setVisibility(View.GONE);
					load_pb.setVisibility(View.VISIBLE);
				}
			}
		}, 0, StringTools.CURL + StringTools.GETLIST, map, this);
		task.execute(new NetWorkTask.ResultHandler() {
			@Override
			public void handleResult(String result) {
				isLoading = false;
				llFooter.setVisibility(View.GONE);
				if (result == null || "".equals(result)) {
					if (isLoadMore) {
						// Example: the request for page 2 comes back empty, page drops back to 1,
						// and the next scroll to the end asks for page 2 again.
						CreativeActivity.this.page--;
					} else {
						reLoadData();
					}
					return;
				}
				try {
					HashMap resultMap = new ObjectMapper().readValue(result, HashMap.class);
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) resultMap.get("data");
					for (HashMap<String, Object> item : list) {
						// Each item must carry isFree as a JSON boolean; its inverse is stored
						// under the extra key IsVIP.
						item.put("IsVIP", !(Boolean) item.get("isFree"));
					}
					// Example with LIMIT 10: a reply of 7 items sets isEnd and a reply of 10 does
					// not. So when the total is an exact multiple of 10, one more empty page is
					// fetched before paging stops.
					isEnd = list.size() < LIMIT;
					if (list.size() == 0) {
						Utils.getUIHandler(CreativeActivity.this).sendEmptyMessage(6);
					}
					allList.addAll(list);
					creativeAdapter.notifyDataSetChanged();
				} catch (IOException e) {
					e.printStackTrace();
				}
				defaultView.setVisibility(View.GONE);
			}
		});
	}

	private void reLoadData() {
		show_reload.setVisibility(View.VISIBLE);
		load_pb.setVisibility(View.GONE);
		defaultView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(1);
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() - 1 is the index of the last cell, so this fires only when the grid comes to
		// rest at its end and no request is running.
		if (scrollState == SCROLL_STATE_IDLE && !isLoading
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			if (isEnd) {
				Utils.getUIHandler(this).sendEmptyMessage(6);
			} else {
				page++;
				isLoadMore = true;
				loadData(page);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PlayVideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(PlayVideoActivity.FROM, "creative");
		// Positions match allList indexes because the adapter is built on that list; id must be a
		// JSON integer for the cast to work.
		bundle.putInt(PlayVideoActivity.VIDEODETAILID, (Integer) allList.get(position).get("id"));
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
