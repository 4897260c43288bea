package com.torleto.client.widget.slidingUpPanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Two children: the main content, and a panel over it whose top panelHeight pixels show when it is
 * collapsed. Dragging the panel up expands it over the whole layout, dragging it down collapses it;
 * on release it settles at the nearer end. While expanded, a drag that the scrollable view can take
 * (it is not at its top) stays with that view.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    public enum PanelState {
        EXPANDED, COLLAPSED, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private int panelHeight = 0;
    private int shadowHeight = 0;
    private float slideOffset = 0f;
    private PanelState state = PanelState.COLLAPSED;
    private boolean touchEnabled = true;
    private View scrollableView;
    private float downY, downOffset;
    private boolean dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public void setPanelHeight(int height) {
        // Asks for a layout only on a change: a caller sets it from a global layout listener.
        if (panelHeight != Math.max(0, height)) {
            panelHeight = Math.max(0, height);
            requestLayout();
        }
    }

    public void setShadowHeight(int height) {
        shadowHeight = height;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setScrollableView(View view) {
        scrollableView = view;
    }

    public PanelState getPanelState() {
        return state;
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int range() {
        return Math.max(1, getHeight() - panelHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = i == 1 ? panelTop(height) : 0;
            child.layout(0, top, width, top + height);
        }
    }

    private int panelTop(int height) {
        return (int) (height - panelHeight - slideOffset * (height - panelHeight));
    }

    private void setSlideOffset(float offset) {
        slideOffset = Math.max(0f, Math.min(1f, offset));
        View panel = panel();
        if (panel != null)
            panel.offsetTopAndBottom(panelTop(getHeight()) - panel.getTop());
        for (PanelSlideListener listener : listeners)
            listener.onPanelSlide(panel, slideOffset);
    }

    private void setState(PanelState newState) {
        if (newState == state)
            return;
        PanelState previous = state;
        state = newState;
        for (PanelSlideListener listener : listeners)
            listener.onPanelStateChanged(panel(), previous, newState);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View panel = panel();
        if (!touchEnabled || panel == null)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downOffset = slideOffset;
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) <= touchSlop || downY < panel.getTop())
                    return false;
                if (state == PanelState.EXPANDED && dy > 0 && scrollableView != null && scrollableView.canScrollVertically(-1))
                    return false;
                if ((dy < 0 && slideOffset >= 1f) || (dy > 0 && slideOffset <= 0f))
                    return false;
                dragging = true;
                return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled || panel() == null)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downOffset = slideOffset;
                return downY >= panel().getTop();
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                setState(PanelState.DRAGGING);
                setSlideOffset(downOffset - (ev.getY() - downY) / range());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    boolean expand = slideOffset >= 0.5f;
                    setSlideOffset(expand ? 1f : 0f);
                    setState(expand ? PanelState.EXPANDED : PanelState.COLLAPSED);
                }
                dragging = false;
                return true;
        }
        return false;
    }
}
