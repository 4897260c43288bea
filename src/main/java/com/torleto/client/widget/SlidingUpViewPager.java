/*
 * A ViewPager that asks its parent not to intercept touches during horizontal drags and downward
 * drags. The parent is allowed to take over only on a mostly upward drag. setNoScroll can turn off
 * the pager's own paging.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SlidingUpViewPager extends ViewPager {
    private boolean noScroll = false;
    int lastRawY;
    int lastRawX;

    public SlidingUpViewPager(Context context) {
        super(context);
    }

    public SlidingUpViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts with the parent blocked and the start point recorded.
                // lastRawX and lastRawY are not updated on MOVE, so every move is measured from
                // the DOWN point.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastRawX = (int) ev.getRawX();
                lastRawY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int rawX = (int) ev.getRawX();
                int rawY = (int) ev.getRawY();
                // Example: starting from DOWN at (100, 500), a move to (110, 450) gives |dx| 10 <
                // |dy| 50 with a smaller rawY, so interception is allowed again and the parent can
                // take the upward drag.
                if ((Math.abs(rawX - lastRawX)) > Math.abs(rawY - lastRawY)) {
                    if (rawX > lastRawX)
                        getParent().requestDisallowInterceptTouchEvent(true);
                    else
                        getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    if (rawY > lastRawY) getParent().requestDisallowInterceptTouchEvent(true);
                    else getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With noScroll set, the pager neither intercepts nor handles touches, so swipes do not
        // change pages, while dispatch to its children still happens.
        if (noScroll) return false;
        else return super.onInterceptTouchEvent(ev);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll) return false;
        return super.onTouchEvent(ev);
    }
}
