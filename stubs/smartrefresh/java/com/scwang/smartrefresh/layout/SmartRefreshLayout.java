// Stand-in for the pull-to-refresh layout com.scwang.smartrefresh.layout.SmartRefreshLayout: a
// FrameLayout around the content that, when the view under the finger is at its top and is pulled down far
// enough (or on autoRefresh), enters the refreshing state and calls the refresh listener once;
// finishRefresh ends it. Only the members the app calls, under the long and the short names it
// uses (d = refresh enabled, c(boolean)/e = load more enabled, f/g = over-scroll drag enabled).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean overScrollEnabled = true;
    private float downX, downY;
    private boolean dragging;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setRefreshListener(OnRefreshListener listener) {
        return setOnRefreshListener(listener);
    }

    /** Starts a refresh as if pulled; false when refresh is off or one is running. */
    public boolean autoRefresh() {
        if (!refreshEnabled || refreshing) {
            return false;
        }
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        return true;
    }

    public boolean startRefresh() {
        return autoRefresh();
    }

    @Override
    public void finishRefresh() {
        refreshing = false;
        resetContent();
    }

    public SmartRefreshLayout d(boolean enabled) {
        refreshEnabled = enabled;
        return this;
    }

    public void setRefreshEnabled(boolean enabled) {
        d(enabled);
    }

    public void setRefreshEnable(boolean enabled) {
        d(enabled);
    }

    public void setPullEnabled(boolean enabled) {
        d(enabled);
    }

    /** Whether the content follows the pull (the header's translation of the content), not the refresh itself. */
    public void setHeaderEnabled(boolean enabled) {
        f(enabled);
    }

    public SmartRefreshLayout c(boolean enabled) {
        loadMoreEnabled = enabled;
        return this;
    }

    public SmartRefreshLayout e(boolean enabled) {
        return c(enabled);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        c(enabled);
    }

    public void setLoadMoreEnable(boolean enabled) {
        c(enabled);
    }

    public void setFooterEnabled(boolean enabled) {
        c(enabled);
    }

    public SmartRefreshLayout f(boolean enabled) {
        overScrollEnabled = enabled;
        return this;
    }

    public SmartRefreshLayout g(boolean enabled) {
        return f(enabled);
    }

    public void setOverScrollEnabled(boolean enabled) {
        f(enabled);
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void resetContent() {
        View content = content();
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    /**
     * As the library does, the pull is watched here rather than in onInterceptTouchEvent, so that a
     * child that forbids its parents to intercept (a pager) still lets the pull through; a pull
     * over a view that can still scroll up scrolls that view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && refreshEnabled && !refreshing && ev.getY() - downY > touchSlop
                        && !canScrollUp(this, downX, downY)) {
                    dragging = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                break;
            default:
                break;
        }
        return dragging ? onTouchEvent(ev) : super.dispatchTouchEvent(ev);
    }

    /** Whether a shown view under the point (in view's coordinates) can still scroll up. */
    private static boolean canScrollUp(View view, float x, float y) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft(), cy = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth()
                        && cy < child.getHeight() && canScrollUp(child, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        float pulled = (ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                View content = content();
                if (content != null && overScrollEnabled) {
                    content.setTranslationY(Math.max(0, pulled));
                }
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                resetContent();
                if (pulled >= getResources().getDisplayMetrics().density * 40) {
                    autoRefresh();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                resetContent();
                return true;
            default:
                return true;
        }
    }
}
