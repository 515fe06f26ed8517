/*
 * Adds swipe-to-reveal rows to the pull-to-refresh list. dispatchTouchEvent decides on each touch
 * whether it is a sideways swipe on a LinearSlidingLayout row. If it is, the row is scrolled by
 * hand and the list receives a cancel; if not, the event goes to the list as usual. On release the
 * row snaps open or shut, and priorPosition records the open row so that a later touch elsewhere
 * or a scroll of the list can close it.
 */
package com.GardeLia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * PullRefreshUpLoadView whose LinearSlidingLayout rows swipe left to show their delete button; one row is open at
 * most, at priorPosition.
 */
public class SlidingListView extends PullRefreshUpLoadView {

	/** List position of the row that is swiped open, or -1. */
	public int priorPosition = -1;
	private final int touchSlop;
	private float downX, downY;
	/**
	 * startScrollX is the touched row's offset at the down event, so dragging a row that is
	 * already open continues from its open position.
	 */
	private int downPosition, startScrollX;
	private LinearSlidingLayout slideRow;
	private boolean sliding;

	public interface onScrollListener {
		void OnScrollLoadMore();

		void OnRefresh();
	}

	public SlidingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScrollListener(final onScrollListener listener) {
		setSearchOnloadListener(new ISearchloadListener() {
			@Override
			public void onScrollLoad() {
				listener.OnScrollLoadMore();
			}

			@Override
			public void onRefresh() {
				listener.OnRefresh();
			}
		});
	}

	private void closePrior() {
		// getChildAt yields null for a row scrolled off screen, so in that case only priorPosition
		// is cleared.
		View row = getChildAt(priorPosition - getFirstVisiblePosition());
		if (row instanceof LinearSlidingLayout) {
			((LinearSlidingLayout) row).smoothScrollTo(0);
		}
		priorPosition = -1;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				sliding = false;
				downPosition = pointToPosition((int) downX, (int) downY);
				// A touch on any other position, including empty space, shuts the open row first.
				if (priorPosition != -1 && priorPosition != downPosition) {
					closePrior();
				}
				View row = getChildAt(downPosition - getFirstVisiblePosition());
				slideRow = downPosition != INVALID_POSITION && row instanceof LinearSlidingLayout
						? (LinearSlidingLayout) row : null;
				startScrollX = slideRow == null ? 0 : slideRow.getScrollX();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				// A swipe needs a touched sliding row and a horizontal move that is beyond the
				// touch slop and larger than the vertical one.
				if (!sliding && slideRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					// A sideways drag becomes a swipe; the list gets a cancel so it neither scrolls nor clicks.
					sliding = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					// The cancel also passes through PullRefreshUpLoadView, which ends any pull it
					// was tracking.
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				if (sliding) {
					// A leftward drag gives a negative dx and so a larger offset: with a menu
					// width of 200 and a start of 0, dx -80 gives 80, and dx -300 is clamped to
					// 200.
					int x = (int) (startScrollX - dx);
					slideRow.scrollTo(Math.max(0, Math.min(x, slideRow.getMenuWidth())), 0);
					// Returning true without calling super keeps swipe moves away from the list's
					// scrolling.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (sliding) {
					sliding = false;
					// Snaps to the nearer end: with a width of 200, releasing at 120 opens fully,
					// while 100 is not above half and shuts.
					boolean open = slideRow.getScrollX() > slideRow.getMenuWidth() / 2;
					slideRow.smoothScrollTo(open ? slideRow.getMenuWidth() : 0);
					priorPosition = open ? downPosition : -1;
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// super still runs so the load-more check keeps working.
		super.onScrollStateChanged(view, scrollState);
		// Rows are recycled while scrolling, so an open row is shut first.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL && priorPosition != -1) {
			closePrior();
		}
	}
}
