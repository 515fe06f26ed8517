/*
 * Extends ListView with two gestures that report to one ISearchloadListener. dispatchTouchEvent
 * tracks a downward drag that begins while the top of the list is in view, moves state through
 * NONE, PULL, RELEASE and REFRESHING, and shows that state in a one-line header; lifting the
 * finger in RELEASE calls onRefresh, and refreshComplete resets the header. onScroll records
 * positions that onScrollStateChanged uses to call onScrollLoad once the footer is on screen and
 * scrolling stops, and loadComplete allows the next load.
 */
package com.GardeLia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.GardeLia.R;

/**
 * ListView with pull-to-refresh (one header row) and load-more at the bottom (load_footer), as in LoadNewsListView
 * and UpLoadMoreView.
 */
public class PullRefreshUpLoadView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * REFRESHING is entered only on an ACTION_UP from RELEASE, and a new pull cannot begin while
	 * it holds.
	 */
	private static final int NONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private View footerview;
	private TextView headerText;
	private boolean isloading, isRemark;
	/**
	 * The three visible-item fields are written by onScroll and count the header and footer rows.
	 */
	private int state, startY, firstVisibleItem, lastVisibleItem, totalItemCount;
	private ISearchloadListener iloadListener;

	public interface ISearchloadListener {
		void onScrollLoad();

		void onRefresh();
	}

	public PullRefreshUpLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		headerText.setPadding(0, pad, 0, pad);
		headerText.setVisibility(GONE);
		header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The header is not selectable, and its text row stays GONE until a pull starts, so the
		// list looks unchanged at rest.
		addHeaderView(header, null, false);
		footerview = LayoutInflater.from(context).inflate(R.layout.load_footer, null);
		footerview.findViewById(R.id.load_layout).setVisibility(GONE);
		addFooterView(footerview, null, false);
		setOnScrollListener(this);
	}

	public void setSearchOnloadListener(ISearchloadListener iloadListener) {
		this.iloadListener = iloadListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A pull is only tracked when it starts with the header row on screen.
				isRemark = firstVisibleItem == 0 && state != REFRESHING;
				startY = (int) ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (isRemark) {
					int space = (int) ev.getY() - startY;
					// Distance is in raw pixels from the down point: a 200 px drag gives RELEASE,
					// 60 px gives PULL, and moving back above the start gives NONE.
					setState(space > 130 ? RELEASE : space > 0 ? PULL : NONE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isRemark) {
					isRemark = false;
					// A cancel, a release short of RELEASE, or a missing listener ends the pull
					// without refreshing.
					if (state == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP && iloadListener != null) {
						setState(REFRESHING);
						iloadListener.onRefresh();
					} else {
						setState(NONE);
					}
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void setState(int state) {
		this.state = state;
		headerText.setVisibility(state == NONE ? GONE : VISIBLE);
		// NONE falls through to the refreshing text, but the row is hidden in that state.
		headerText.setText(state == PULL ? "下拉刷新" : state == RELEASE ? "松开刷新" : "正在刷新…");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads once the footer is on screen and scrolling stops; loadComplete() re-arms it.
		if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE && !isloading && iloadListener != null) {
			isloading = true;
			footerview.findViewById(R.id.load_layout).setVisibility(VISIBLE);
			iloadListener.onScrollLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// Counts include the header and footer: 10 data rows give a total of 12, and with first 5
		// and 7 visible the last index is 12, so the footer is showing.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	public void loadComplete() {
		isloading = false;
		footerview.findViewById(R.id.load_layout).setVisibility(GONE);
	}

	public void refreshComplete() {
		setState(NONE);
	}
}
