package com.GardeLia.activity;

import android.view.MotionEvent;

/**
 * A swipe to the right that starts at the left edge finishes the screen.
 */
public class SwipeBackActivity extends BaseActivity {
	private float downX, downY;
	private boolean fromEdge;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// The edge zone is 20 dp wide; at density 2 that is 40 px.
			fromEdge = downX < 20 * density;
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			// Needs over 100 dp to the right and more than twice the vertical move, e.g. 120 dp
			// across with 50 dp down.
			if (fromEdge && dx > 100 * density && dx > 2 * Math.abs(ev.getY() - downY)) {
				fromEdge = false;
				finish();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
