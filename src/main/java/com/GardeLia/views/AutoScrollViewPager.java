/*
 * Advances the pager from a main-thread Handler that reposts the same Runnable after every
 * interval. startAutoScroll removes any pending post before scheduling, so repeated calls leave a
 * single timer. With stopScrollWhenTouch set, touches pause and resume the timer.
 */
package com.GardeLia.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that moves to the next page every interval ms once startAutoScroll is called; it never wraps back to 0.
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 5000;
	private boolean stopScrollWhenTouch, isAutoScroll, stoppedByTouch;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				// Past the last page, ViewPager clamps the index to the last page, so the pager
				// stays there.
				setCurrentItem(getCurrentItem() + 1, true);
			}
			// The post is renewed even with one page or none, so advancing starts once an adapter
			// supplies enough pages.
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		// A new interval applies from the next post; a post already queued keeps its old delay.
		this.interval = interval;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		handler.removeCallbacks(nextPage);
		handler.postDelayed(nextPage, interval);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopScrollWhenTouch) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
				// Paused while the finger is down; the timer restarts from zero on release.
				stoppedByTouch = true;
				handler.removeCallbacks(nextPage);
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
				stoppedByTouch = false;
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
