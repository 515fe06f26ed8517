/*
 * Searches news by keyword, lists the results page by page, and keeps a local history of past
 * keywords shown as tags. Pressing the keyboard's search action clears the list, records the
 * keyword and fetches page 1; reaching the end of the list raises the page field and fetches the
 * next page for the same text. Results are appended to searchData, the list handed to the adapter,
 * and the list is told the load is complete after every reply. The page and isScroll fields carry
 * state between the editor action, the scroll callback and the reply handler.
 */
package com.GardeLia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GardeLia.Adapter.NewsListAdapter;
import com.GardeLia.R;
import com.GardeLia.entitys.NewsEntity;
import com.GardeLia.fragments.InfoFragment;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.handler.NetWorkTask.DefaultView;
import com.GardeLia.handler.NetWorkTask.ResultHandler;
import com.GardeLia.utils.DatabaseHandler;
import com.GardeLia.utils.JsonUtils;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.LineFeedLinearView;
import com.GardeLia.views.Loading;
import com.GardeLia.views.TitleViews;
import com.GardeLia.views.UpLoadMoreView;
import com.GardeLia.views.UpLoadMoreView.ILoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SearchActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, ILoadMoreListener {
	private EditText et_search;
	private LineFeedLinearView lineFeedView;
	private UpLoadMoreView searchList;
	private List<NewsEntity> searchData= new ArrayList<NewsEntity>();
	private NewsListAdapter adapter;
	/**
	 * True once a scroll load has run since the last new search; it decides whether an empty reply
	 * hides the list.
	 */
	private boolean isScroll;
	private LinearLayout showHistory;
	/**
	 * Last page requested; reset to 1 by each new search and raised by onScrollLoad.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initViews();
		setAdapter(searchData);
	}

	private void initViews() {
		RelativeLayout title_relative =  (RelativeLayout) findViewById(R.id.title_relative);
		et_search = (EditText) findViewById(R.id.et_search);
		ImageView cancel = (ImageView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		TextView clear_history = (TextView) findViewById(R.id.clear_history);
		clear_history.setOnClickListener(this);
		showHistory = (LinearLayout) findViewById(R.id.showHistory);
		lineFeedView = (LineFeedLinearView) findViewById(R.id.searchHistory);
		searchList = (UpLoadMoreView) findViewById(R.id.search_list);
		TitleViews views = new TitleViews(title_relative);
		views.setTitle(R.drawable.back, "搜索", -1, -1);
		views.setListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null, null);
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_search.setOnEditorActionListener(new UserOnEditorAction());
		searchList.setOnItemClickListener(this);
		DatabaseHandler databaseHandler = new DatabaseHandler(this);
		// The tag row is filled from stored history only here, at start-up; keywords saved later
		// add no tag view on this screen.
		List<String> tagList = databaseHandler.queryAllHistory();
		if(tagList != null && tagList.size() > 0){
			for(int i=0; i < tagList.size(); i++){
				lineFeedView.addView(Utils.createView(tagList.get(i), this));
			}
		}
	}
	
	private class UserOnEditorAction implements TextView.OnEditorActionListener{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// A new search discards the old results and starts the page count again.
			page = 1;
			isScroll = false;
			searchData.clear();
			adapter.notifyDataSetChanged();
			// Nothing in this class shows the history panel again once a search has run.
			showHistory.setVisibility(View.GONE);
			String keyword = et_search.getText().toString().trim();
			DatabaseHandler dh = new DatabaseHandler(SearchActivity.this);
			String historyKeyword = dh.queryKeyword(keyword);
			// Saves the keyword only when queryKeyword does not return an equal string, which
			// keeps a keyword already found from being stored a second time.
			if(!keyword.equals(historyKeyword)){
				dh.saveSearchKeyword(et_search.getText().toString().trim());
			}
			getSearchResult(1);
			// Returning true consumes the action, so the keyboard's default handling does not also
			// run.
			return true;
		}
		
	}

	private void setAdapter(List<NewsEntity> data) {
		// The first call creates the adapter over the given list and registers the load-more
		// listener; later calls pass the list to onDataChange.
		if(adapter == null){
			adapter = new NewsListAdapter(this, data);
			searchList.setAdapter(adapter);
			searchList.setOnloadMoreListener(this);
		}else{
			adapter.onDataChange(data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// Clears the box only if it holds more than whitespace.
			if (!et_search.getText().toString().trim().equals("")) {
				et_search.setText("");
			}
			break;
		case R.id.clear_history:
			DatabaseHandler dh = new DatabaseHandler(this);
			// The stored history and the tag views are cleared together so the two stay in step.
			dh.deleteAllHistory();
			lineFeedView.removeAllViews();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or beyond the data size are ignored, so tapping a row with no news item
		// opens nothing.
		if (position < searchData.size()) {
			NewsEntity news = searchData.get(position);
			Intent detailIntent = new Intent(this,
					NewsDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(InfoFragment.articleId, news.getArticleId());
			bundle.putString(InfoFragment.imgUrl, news.getImageUrl());
			detailIntent.putExtras(bundle);
			startActivityForResult(detailIntent, 0);
		}
	}
	
	private void getSearchResult(int page){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("k", et_search.getText().toString().trim());
		// The parameter, not the field, sets the page sent; after one scroll load the field is 2
		// and the request carries page=2.
		map.put("page", page + "");
		NetWorkTask searchTask;
		// Later pages pass no view, so no loading dialog appears while scrolling; only page 1
		// shows one.
		if(page > 1){
		 searchTask = new NetWorkTask(null, 0,
					"http://apin.newsportal.example/a/key", map, SearchActivity.this);	
		}else{
		 searchTask = new NetWorkTask(new DefaultView() {
			@Override
			public void onPreExecute() {
				Loading.show(SearchActivity.this, "正在搜索...", density);
			}
		}, 0,
				"http://apin.newsportal.example/a/key", map, SearchActivity.this);
		}
		searchTask.execute(new ResultHandler() {
			@Override
			public void handleResult(String result) {
				// Runs for every reply, whichever page it belongs to.
				Loading.cancel();
				if(result != null && !result.equals("")){
					JsonUtils jsonUtils = new JsonUtils();
						List<NewsEntity> resultList = null;
						try {
							resultList = jsonUtils.JsonToSearchNewsList(result);
						} catch (JSONException e) {
							// A parse error is logged and leaves resultList null, so it is
							// reported to the user as no results.
							Log.e("json", e.getMessage());
						}
					if(resultList == null || resultList.size() == 0){
						Utils.showToast(SearchActivity.this, "没找到相关新闻");
						// A miss on the first page hides the list; a miss while scrolling keeps
						// the pages already loaded on screen.
						if(!isScroll){
							searchList.setVisibility(View.GONE);
						}
					}else{
						searchList.setVisibility(View.VISIBLE);
						searchData.addAll(resultList);
						adapter.notifyDataSetChanged();
					}
				}
				// Reached even for a null or empty reply, so the load-more view finishes its
				// current load every time.
				searchList.loadComplete();
			}
		});
	}

	@Override
	public void onScrollLoad() {
		page ++;
		isScroll = true;
		getSearchResult(page);
	}
}
