/*
 * Lists college entries in a grid with an image header, fetched from a paged service 20 at a time.
 * Each page is appended to allList, the single list the adapter shows. A touch listener fades the
 * title bar between transparent and opaque as the finger drags, and swaps the back icon and text
 * colour. The grid's load-more callback requests the next page until allList reaches the server's
 * total. Empty or failed responses switch to a tap-to-reload view that restarts from page 1, and
 * tapping an item opens its detail screen by Id.
 */
package com.GardeLia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GardeLia.Adapter.CollegeAdapter;
import com.GardeLia.R;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.HeaderGridView;
import com.GardeLia.views.HeaderGridView.OnGridScrollListener;
import com.GardeLia.views.HeaderGridView.OnHeadScrollChanged;
import com.GardeLia.views.TitleViews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;

public class CollegeActivity extends SwipeBackActivity implements
		OnGridScrollListener, OnItemClickListener, OnHeadScrollChanged {
	private HeaderGridView collegeGrid;
	private TitleViews titleViews;
	private TextView titleText;
	private RelativeLayout title_relative;
	private View bottomLine;
	private int page = 1;
	private boolean isLoadMore;
	private ArrayList allList;
	private CollegeAdapter collegeAdapter;
	private LinearLayout llFooter;
	private ProgressBar load_pb;
	private TextView show_reload;
	private LinearLayout defaultView;
	private int total;
	private boolean lastLoadMore;
	private int firstItem;
	/**
	 * currHeight turns drag distance into title opacity, floored at 0 and grown only while under
	 * moveMaxHeight. preY is the last sample that passed the 30 px threshold.
	 */
	float currHeight, moveMaxHeight, currY, preY, downY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_college);
		// This is the 100 dp fade distance in pixels. Example: density 3 gives 300.
		moveMaxHeight=100 * density;
		isLoadMore = false;
		allList = new ArrayList();
		initViews();
		// If the check fails, no request is sent and the tap-to-reload state is shown instead.
		if (Utils.detect(this)) {
			loadData(1);
		} else {
			Utils.getUIHandler(this).sendEmptyMessage(1);
			reLoadData();
		}
	}

	private void initViews() {
		title_relative = (RelativeLayout) findViewById(R.id.title_relative);
		titleText = (TextView) findViewById(R.id.tv_title_text);
		bottomLine = findViewById(R.id.title_line);
		defaultView = (LinearLayout) findViewById(R.id.defalut_view);
		show_reload = (TextView) findViewById(R.id.show_reload);
		load_pb = (ProgressBar) findViewById(R.id.load_pb);
		llFooter = (LinearLayout) findViewById(R.id.llFooter);
		llFooter.setVisibility(View.GONE);
		titleViews = new TitleViews(title_relative);
		titleViews.setTitle(R.drawable.back,
				getString(R.string.meihuawang_college_text), -1, -1);
		titleViews.setListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}

		}, null, null);
		collegeGrid = (HeaderGridView) findViewById(R.id.collegeGrid);
		ImageView headview = (ImageView) LayoutInflater.from(this).inflate(
				R.layout.college_head, null);
		collegeGrid.addHeaderView(headview);
		collegeGrid.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				firstItem = collegeGrid.getFirstVisiblePosition();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					preY = downY;
					break;
				case MotionEvent.ACTION_MOVE:
					currY = event.getY();
					// Moves under 30 px are skipped without updating preY, so small jitters add up
					// until one sample is 30 px from the last accepted one.
					if (Math.abs(currY - preY) < 30) {
						break;
					}
					// A downward drag while the header row is showing lowers the opacity. Example:
					// with moveMaxHeight 200 and currHeight 150, a 50 px drag gives 100, so alpha
					// is 127.
					if (currY > preY) {
						if (firstItem == 0) {						
							currHeight -= currY - preY;
							currHeight = currHeight < 0 ? 0 : currHeight;
							title_relative.getBackground().setAlpha(
									(int) (currHeight / moveMaxHeight * 255));
							titleText.setTextColor(Color.WHITE);
							titleViews
									.setTitle(
											R.drawable.white_back,
											getString(R.string.meihuawang_college_text),
											-1, -1);
							bottomLine.setAlpha(0.0f);
						}
					} else {
						// An upward drag raises the opacity and switches to dark text and icon.
						// Once currHeight passes moveMaxHeight it stops growing, and the bar is
						// forced fully opaque.
						if (currHeight < moveMaxHeight) {
							currHeight += preY-currY;
							if (currHeight <= moveMaxHeight) {
								title_relative.getBackground().setAlpha(
										(int) (currHeight / moveMaxHeight * 255));
								titleText.setTextColor(Color.BLACK);
								titleViews
										.setTitle(
												R.drawable.back,
												getString(R.string.meihuawang_college_text),
												-1, -1);
								bottomLine.setAlpha(1.0f);
							} else {
								title_relative.getBackground().setAlpha(255);
								bottomLine.setAlpha(1.0f);
							}
						}
					}
					preY = currY;
					break;
				}
				// Returning false leaves the event to the grid, so it still scrolls.
				return false;
			}
		});
	}

	private void setGridAdapter(ArrayList arrayList) {
		// The first non-empty result creates the adapter and registers the grid listeners once.
		// Later pages reuse it through dataChange with the same growing allList.
		if (collegeAdapter == null) {
			collegeAdapter = new CollegeAdapter(CollegeActivity.this,
					arrayList, density);
			collegeGrid.setAdapter(collegeAdapter);
			collegeGrid.addGridScrollListener(this);
			collegeGrid.setOnItemClickListener(this);
			collegeGrid.setHeadScrollChanged(this);
		} else {
			collegeAdapter.dataChange(arrayList);
		}
	}

	/**
	 * The parameter shadows the page field, and the request asks for 20 entries of that page.
	 */
	private void loadData(final int page) {
		HashMap<String, String> map = new HashMap<>();
		map.put("action", "list");
		map.put("pageIndex", page + "");
		map.put("pageSize", "20");
		NetWorkTask netWorkTask;
		// Load-more requests show only the footer spinner, while the first load uses the full-page
		// progress bar.
		if (isLoadMore) {
			netWorkTask = new NetWorkTask(new NetWorkTask.DefaultView() {
				@Override
				public void onPreExecute() {
					llFooter.setVisibility(View.VISIBLE);

				}
			}, 0, "http://class.site.example/MobService.aspx", map,
					CollegeActivity.this);
		} else {
			netWorkTask = new NetWorkTask(new NetWorkTask.DefaultView() {
				@Override
				public void onPreExecute() {
					show_reload.setVisibility(View.GONE);
					load_pb.setVisibility(View.VISIBLE);
				}
			}, 0, "http://class.site.example/MobService.aspx", map,
					CollegeActivity.this);
		}
		netWorkTask.execute(new NetWorkTask.ResultHandler() {

			@Override
			public void handleResult(String result) {
				// A null or empty body counts as a failure and shows the reload prompt.
				if (result == null||"".equals(result)) {
					reLoadData();
				} else {
					ObjectMapper collegeMapper = new ObjectMapper();
					try {
						HashMap hashMap = collegeMapper.readValue(result,
								HashMap.class);
						// ResultCount is the total that onLoadMore compares allList against, and
						// the cast needs an integer JSON value.
						total = (Integer) hashMap.get("ResultCount");
						ArrayList collegeList = (ArrayList) hashMap
								.get("Results");
						if (collegeList != null && collegeList.size() > 0) {
							allList.addAll(collegeList);
							setGridAdapter(allList);
						} else {
							Utils.getUIHandler(CollegeActivity.this)
									.sendEmptyMessage(6);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// This runs even if parsing threw, so any non-empty response hides the default
					// view and resets the title.
					changeTitle();
					defaultView.setVisibility(View.GONE);
					llFooter.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Resets the bar to its transparent state with a white icon and text.
	 */
	private void changeTitle() {
		titleViews.setTitle(R.drawable.white_back,
				getString(R.string.meihuawang_college_text), -1, -1);
		title_relative.getBackground().setAlpha(0);
		bottomLine.setAlpha(0.0f);
		titleText.setTextColor(Color.WHITE);
		titleText.setAlpha(1.0f);
	}

	private void reLoadData() {
		show_reload.setVisibility(View.VISIBLE);
		load_pb.setVisibility(View.GONE);
		// Tapping anywhere on the default view retries from page 1.
		defaultView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(1);
			}
		});
	}

	@Override
	public void onLoadMore() {
		// Example: with total 45 and 40 loaded, the next page is fetched. At 45 or more, the end
		// message is sent only once because of lastLoadMore.
		if (allList.size() >= total) {
			if (!lastLoadMore) {
				Utils.getUIHandler(this).sendEmptyMessage(6);
				lastLoadMore = true;
			}
		} else {
			page++;
			isLoadMore = true;
			loadData(page);
		}

	}

	@Override
	public void upPull() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header fills the first two grid positions, so position 2 maps to allList index 0 and
		// taps on the header do nothing.
		if (position >= 2) {
			HashMap itemMap = (HashMap) allList.get(position - 2);
			Intent collegeDetail = new Intent(CollegeActivity.this,
					CollegeDetailActivity.class);
			// The entry's Id must be an integer, and it is passed on as the collegeId extra.
			collegeDetail.putExtra("collegeId", ((Integer) itemMap.get("Id")).intValue());
			startActivity(collegeDetail);

		}
	}

	@Override
	public void scrollChanged(HeaderGridView headerGridView, int baseLine, int l, int t, int plateHeight) {
		


	}
}
