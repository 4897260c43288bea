/*
 * A ViewPager whose swiping can be turned off completely or in only one direction.
 * dispatchTouchEvent filters MOVE events by their horizontal change before the pager sees them.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SlidingViewPager extends ViewPager {

	/**
	 * All three flags default to true. Only when all three are true do touches go straight to
	 * ViewPager without filtering.
	 */
	private boolean scrollable = true, leftScrollable = true,
			rightScrollable = true;

	private float lastX;

	public SlidingViewPager(Context context) {
		super(context);
	}

	public SlidingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isLeftScrollable() {
		return leftScrollable;
	}

	public boolean isRightScrollable() {
		return rightScrollable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (scrollable && leftScrollable && rightScrollable) {
			return super.dispatchTouchEvent(ev);
		}
		if (!scrollable) {
			// When scrolling is off, every event is consumed here, so neither the pager nor its
			// pages receive any touch.
			return true;
		}

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				float x = ev.getX();
				float dx = x - lastX;
				// A leftward finger move (dx < 0) is dropped when rightScrollable is false, and a
				// rightward one when leftScrollable is false. For example, lastX 100 and x 90 give
				// dx -10. lastX advances only on moves that are let through.
				if (dx < 0 && !rightScrollable) {
					return true;
				}
				if (dx > 0 && !leftScrollable) {
					return true;
				}
				lastX = x;
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setLeftScrollble(boolean scrollble) {
		this.leftScrollable = scrollble;
	}

	public void setRightScrollble(boolean scrollble) {
		this.rightScrollable = scrollble;
	}

	public void setScrollble(boolean scrollable) {
		this.scrollable = scrollable;
	}

}
