package com.GardeLia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Swipeable row: a horizontal LinearLayout whose last child (the delete button, of fixed width) lies right of the
 * full-width content and is revealed by scrolling the row left.
 */
public class LinearSlidingLayout extends LinearLayout {

	private final Scroller scroller;

	public LinearSlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	/**
	 * The menu is the last child, so its width is the fully open scroll offset. It is 0 before the
	 * first layout.
	 */
	int getMenuWidth() {
		return getChildAt(getChildCount() - 1).getWidth();
	}

	/** Animates the row to x, 0 being shut and getMenuWidth() fully open. */
	void smoothScrollTo(int x) {
		// Animates over 200 ms from the current offset. computeScroll applies each step.
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Keeps invalidating until the Scroller reports it is done.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	public void scrollWithoutDelay() {
		scroller.abortAnimation();
		scrollTo(0, 0);
	}
}
