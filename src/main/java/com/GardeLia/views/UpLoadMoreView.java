/*
 * A ListView that listens to its own scrolling and asks a registered listener for more rows when
 * scrolling stops with the end of the list in view. onScroll records how far the visible window
 * reaches, and onScrollStateChanged checks that on idle, shows the footer's loading layout and
 * calls onScrollLoad. The owner must call loadComplete once new data is in, to hide the footer and
 * allow the next request.
 */
package com.GardeLia.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.GardeLia.R;

/**
 * 滚动结束自适应加载动画
 */
public class UpLoadMoreView extends ListView implements AbsListView.OnScrollListener {

	private View footerview;
	/**
	 * True from a triggered load until loadComplete, so repeated idle events don't request again.
	 */
	private boolean isloading;
	private int lastVisibleItem,totalItemCount;
	private ILoadMoreListener iloadListener;
	
	public interface ILoadMoreListener {
	
		public void onScrollLoad();
	}
	
	public UpLoadMoreView(Context context) {
		super(context);
		initViews(context);
	}
	public UpLoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	public UpLoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}
	
	/**
	 * 加载显示页
	 * @param context
	 */
	@SuppressLint("InflateParams")
	private void initViews(Context context) {
		footerview = LayoutInflater.from(context).inflate(R.layout.load_footer, null);
		footerview.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// Every constructor adds this footer, so the total count seen in onScroll includes it.
		addFooterView(footerview);
		setOnScrollListener(this);
		invalidate();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: first visible 5 with 5 visible and total 10 gives 10 == 10, so the footer row
		// is on screen. The check runs only when scrolling settles to idle.
		if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
			if (!isloading) {
				isloading = true;
				footerview.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				// Called without a null check, so setOnloadMoreListener must run before the user
				// can reach the end.
				iloadListener.onScrollLoad();
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
	
	/**
	 * 动画加载完毕
	 */
	public void loadComplete() {
		isloading = false;
		footerview.findViewById(R.id.load_layout).setVisibility(View.GONE);
	}
	
	/**
	 * 加载监听
	 */
	public void setOnloadMoreListener(ILoadMoreListener iloadListener) {
		this.iloadListener = iloadListener;
	}
	
}
