/*
 * Wraps the caller's adapter in an inner BaseAdapter that puts a header row first. Position 0
 * returns the header FrameLayout, and the other header positions return invisible fillers as tall
 * as the header. numColumns is refreshed after each measure, and the wrapper is notified when it
 * changes, because every item position shifts. The view is also its own scroll listener:
 * onLoadMore fires once per arrival at the last row when scrolling stops, upPull fires when it
 * stops at the top, and the header's offset is reported to OnHeadScrollChanged.
 */
package com.GardeLia.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView with one full-width header row: positions 0..numColumns-1 are the header and blank fillers, so the
 * adapter's item i sits at position i + numColumns.
 */
public class HeaderGridView extends GridView implements AbsListView.OnScrollListener {

	private FrameLayout header;
	private ListAdapter adapter;
	private int numColumns = 1;
	private boolean loadFired;
	private OnGridScrollListener gridScrollListener;
	private OnHeadScrollChanged headScrollChanged;

	public interface OnGridScrollListener {
		void onLoadMore();

		void upPull();
	}

	public interface OnHeadScrollChanged {
		void scrollChanged(HeaderGridView v, int baseLine, int l, int t, int plateHeight);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public void addHeaderView(View v) {
		header = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// The header is measured at the grid's inner width, so it spans all columns
				// instead of filling one cell.
				int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
						- HeaderGridView.this.getPaddingRight();
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		header.addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void addGridScrollListener(OnGridScrollListener listener) {
		gridScrollListener = listener;
	}

	public void setHeadScrollChanged(OnHeadScrollChanged listener) {
		headScrollChanged = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		// The GridView observes only the wrapper, so changes to the caller's adapter are forwarded
		// to it. onChanged also re-arms onLoadMore, since rows may have been added.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				loadFired = false;
				wrapper.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				wrapper.notifyDataSetInvalidated();
			}
		});
		super.setAdapter(wrapper);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The column count is only settled after measuring. For example, going from 1 to 3 columns
		// moves adapter item 0 from position 1 to position 3, so the wrapper must refresh.
		if (getNumColumns() > 0 && getNumColumns() != numColumns) {
			numColumns = getNumColumns();
			wrapper.notifyDataSetChanged();
		}
	}

	private int headCount() {
		// Without a header no positions are reserved and positions map one-to-one to the adapter.
		return header == null ? 0 : numColumns;
	}

	private final BaseAdapter wrapper = new BaseAdapter() {
		@Override
		public int getCount() {
			return headCount() + (adapter == null ? 0 : adapter.getCount());
		}

		@Override
		public Object getItem(int position) {
			return position < headCount() ? null : adapter.getItem(position - headCount());
		}

		@Override
		public long getItemId(int position) {
			return position < headCount() ? -1 : adapter.getItemId(position - headCount());
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headCount() && adapter.isEnabled(position - headCount());
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header and filler positions are disabled, so not all items are enabled.
			return false;
		}

		@Override
		public int getViewTypeCount() {
			// One extra type is reserved for the fillers. It is numbered
			// adapter.getViewTypeCount(), so it never clashes with the adapter's own types 0 to
			// count-1.
			return adapter.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0 && header != null) {
				// A header-or-footer type keeps the header out of view recycling, so the single
				// header view is never passed to another position.
				return ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
			}
			return position < headCount() ? adapter.getViewTypeCount() : adapter.getItemViewType(position - headCount());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0 && header != null) {
				return header;
			}
			if (position < headCount()) {
				// Blank filler beside the header; it takes the header's height so the next row starts below it.
				if (convertView == null) {
					convertView = new View(parent.getContext()) {
						@Override
						protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
							// The filler copies the header's measured height, so the grid row is
							// as tall as the header on every column.
							setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
						}
					};
					convertView.setVisibility(INVISIBLE);
				}
				return convertView;
			}
			return adapter.getView(position - headCount(), convertView, parent);
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE || gridScrollListener == null) {
			return;
		}
		// loadFired stops repeated calls while the grid rests at the end. It is cleared in
		// onScroll once the last row leaves view, and by the observer when data changes.
		if (getLastVisiblePosition() == getCount() - 1 && !loadFired) {
			// Fired once per arrival at the last row; it re-arms when more rows are added or the user scrolls up.
			loadFired = true;
			gridScrollListener.onLoadMore();
		} else if (getFirstVisiblePosition() == 0) {
			// This fires each time scrolling stops with position 0 visible, unless a load was just
			// triggered.
			gridScrollListener.upPull();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, with 20 rows and 8 visible from row 12, 12 + 8 = 20 is not below 20, so the
		// flag stays set. Scrolling up to start at row 10 gives 18, which is below 20 and re-arms
		// it.
		if (firstVisibleItem + visibleItemCount < totalItemCount) {
			loadFired = false;
		}
		if (headScrollChanged != null && header != null && firstVisibleItem == 0 && getChildCount() > 0) {
			View top = getChildAt(0);
			// Child 0 is the header only while position 0 is visible. baseLine is the header's
			// bottom edge, t is how far it has scrolled above the top (a top of -40 gives 40), and
			// plateHeight is its full height.
			headScrollChanged.scrollChanged(this, top.getBottom(), 0, -top.getTop(), top.getHeight());
		}
	}
}
