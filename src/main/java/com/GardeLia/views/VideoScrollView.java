/*
 * Passes each scroll change of a ScrollView, with the new and old offsets, to the one listener set
 * through setScrollListener; when no listener is set, nothing else differs from ScrollView.
 */
package com.GardeLia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to its ScrollViewListener.
 */
public class VideoScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener;

	public interface ScrollViewListener {
		void onScrollChanged(VideoScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	public VideoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first so scrolling itself is handled before the listener hears of it.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
