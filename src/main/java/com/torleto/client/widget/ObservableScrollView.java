/*
 * A scroll view that decides, for each drag, whether it takes the gesture or lets an inner view
 * scroll. onScrollChanged keeps the current scroll offset and forwards it to a listener. A
 * threshold distance is grown and shrunk through addScrollDistance, subtractScrollDistance and the
 * recycler view sizing helpers. onInterceptTouchEvent compares the offset with that threshold,
 * with the bound switch view's height and with whether an inner scrolling group is at its top. The
 * switch view must be bound with bindEventSwitchView or setEventSwitchView before drags can pass
 * to children.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.callback.OnScrollChangedListener;
import com.torleto.client.ui.RecyclerViewUtils;
import com.torleto.client.uiBase.ScreenUtils;

/**
 * 带滚动监听的ScrollView
 */
public class ObservableScrollView extends ScrollView {
    /**
     * Raw screen Y of the last ACTION_DOWN; moves are measured against it.
     */
    private int lastTouchY;
    /**
     * Scroll offset at which the gesture passes to the inner content; callers adjust it by adding
     * and subtracting.
     */
    private int scrollDistance = 0;
    /**
     * checkHeight starts at the screen height and is replaced, together with baseCheckHeight, by
     * setSmallCheckHeight. baseCheckHeight stays 0 until then.
     */
    private int baseCheckHeight, currentScrollY, checkHeight = 0;
    private View eventSwitchView = null;
    private ViewGroup childViewGroup=null;
    private boolean childIsRecyclerViewExt = false;
    private OnScrollChangedListener scrollViewChangeListener = null;

    public ObservableScrollView(Context context) {
        super(context);
        initCheckHeight();
    }

    public void subtractScrollDistance(int distance) {
        scrollDistance -= distance;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int rawX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();//获得y轴坐标
                break;
            case MotionEvent.ACTION_MOVE:
                int currentY = (int) event.getRawY();//获得y轴坐标
                if (currentY != lastTouchY) {
                    // Moves of 5 px or less from the down point are never intercepted.
                    if (Math.abs(currentY - lastTouchY) <= 5) {
                        return false;
                    }
                    if (eventSwitchView == null) {
                        return true;
                    }
                    int switchViewHeight = eventSwitchView.getHeight();
                    // Example with a threshold of 1000, a switch view 600 high and checkHeight
                    // above 600. Dragging up at offset 300 gives 900, so this view keeps
                    // scrolling. At offset 500 it gives 1100, and the move goes to the child.
                    if ((currentY - lastTouchY) < 0) {//手指向上滑动
                        if ((checkHeight > switchViewHeight)) {
                            return (currentScrollY + switchViewHeight) <= scrollDistance;
                        }
                        return currentScrollY <= scrollDistance;
                    } else if ((checkHeight > switchViewHeight)) {
                        if (currentScrollY > (scrollDistance - switchViewHeight)) {
                            if (isChildAtTop()) {
                                return true;
                            }
                            return false;
                        }
                    } else if (currentScrollY > (scrollDistance)) {
                        if (isChildAtTop()) {
                            return true;
                        }
                        return false;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Returns true only for an inner offset of 0 to 2 px. No child group gives
     * false.
     */
    private boolean isChildAtTop() {
        if (childViewGroup != null) {
            int childSY = 0;
            // The offset comes from RecyclerViewExt.getScrollOffsetY when the group is that type,
            // and from getScrollY otherwise.
            if (childIsRecyclerViewExt) {
                RecyclerViewExt cl = (RecyclerViewExt) childViewGroup;
                childSY = cl.getScrollOffsetY();
            }else{
                childSY = childViewGroup.getScrollY();
            }
            if (childSY >= 0) {
                if (childSY <= 2) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Kept for the intercept checks.
        currentScrollY = t;
        if (scrollViewChangeListener != null) {
            scrollViewChangeListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    void initCheckHeight() {
        checkHeight = ScreenUtils.getScreenSize().height;
    }

    public void setChildEventSwitchViewGroup(int identity) {
        // Needs the switch view already bound. An id of 0 or less clears the inner group, while an
        // id that is missing or not a ViewGroup leaves the previous group in place.
        if (this.eventSwitchView==null||identity<=0){
            this.childViewGroup=null;
        }else {
            View view = this.eventSwitchView.findViewById(identity);
            if (view!=null){
                if (view instanceof ViewGroup){
                    ViewGroup vg = (ViewGroup) view;
                    setChildEventSwitchViewGroup(vg);
                }
            }
        }
    }

    public void setChildEventSwitchViewGroup(ViewGroup vg) {
        this.childViewGroup = vg;
        if (vg != null && vg instanceof RecyclerViewExt) {
            childIsRecyclerViewExt = true;
        }else {
            childIsRecyclerViewExt = false;
        }
    }

    public void handleRecyclerView(final RecyclerView recyclerView, final boolean withAnim) {
        int viewSort = RecyclerViewUtils.getEmptyState(recyclerView);
        // Empty state 1 waits 800 ms before measuring the visible items, state 0 measures at once,
        // and any other state changes nothing.
        if (viewSort == 1) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    int rvHeight = RecyclerViewUtils.getVisibleItemsHeight(recyclerView);
                    adjustRecyclerView(rvHeight, recyclerView, withAnim);
                }
            }, 800);
        } else if (viewSort == 0) {
            int rvHeight = RecyclerViewUtils.getVisibleItemsHeight(recyclerView);
            adjustRecyclerView(rvHeight, recyclerView, withAnim);
        }
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCheckHeight();
    }

    public void bindEventSwitchView(View ev, int groupIdentity) {
        this.eventSwitchView = ev;
        setChildEventSwitchViewGroup(groupIdentity);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCheckHeight();
    }

    public void addScrollDistance(int distance) {
        scrollDistance += distance;
    }

    private void adjustRecyclerView(int rvHeight, RecyclerView recyclerView, boolean withAnimation) {
        if (rvHeight > -1) {
            if (withAnimation) {
                ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                recyclerView.setLayoutParams(lp);
            }
            // Shrinks the threshold by the gap between the base height and the items' height: a
            // base of 800 and items of 500 subtract 300. A height below 0 skips this.
            int sbuf = baseCheckHeight - rvHeight;
            subtractScrollDistance(sbuf);
        }
    }

    public void setEventSwitchView(View eventSwitchView) {
        // Passing 0 binds the view and clears any inner group.
        bindEventSwitchView(eventSwitchView, 0);
    }

    public void setOnScrollViewChangeListener(OnScrollChangedListener onScrollViewChangeListener) {
        scrollViewChangeListener = onScrollViewChangeListener;
    }

    public void setSmallCheckHeight(int height) {
        checkHeight = height;
        baseCheckHeight = height;
    }
}
