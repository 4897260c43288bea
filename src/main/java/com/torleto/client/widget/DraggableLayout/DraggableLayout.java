package com.torleto.client.widget.DraggableLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.torleto.client.widget.DraggableLayout.interfaces.DraggableLayoutListener;

/**
 * Holds a page that the user drags vertically while its content stands at the top: a drag down of
 * a quarter of the height shows the previous item, a drag up the next one; otherwise the page
 * springs back. closeWithAnimation slides the page out and closes it.
 */
public class DraggableLayout extends FrameLayout {
    private DraggableLayoutListener listener;
    private boolean scrollToTop = true;
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public DraggableLayout(Context context) {
        this(context, null);
    }

    public DraggableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDraggableListener(DraggableLayoutListener listener) {
        this.listener = listener;
    }

    public void setScrollToTop(boolean top) {
        this.scrollToTop = top;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : this;
    }

    private void moveTo(float offset) {
        content().setTranslationY(offset);
        if (listener != null)
            listener.onDragStateChanged((int) Math.abs(offset));
    }

    public void reset() {
        dragging = false;
        moveTo(0);
    }

    public void closeWithAnimation(boolean animate) {
        if (!animate) {
            if (listener != null)
                listener.close();
            return;
        }
        content().animate().translationY(getHeight()).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.close();
            }
        }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollToTop && Math.abs(ev.getY() - downY) > touchSlop)
                    dragging = true;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(ev.getY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float offset = ev.getY() - downY;
                reset();
                if (listener != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (offset > getHeight() / 4f)
                        listener.showPrevious();
                    else if (offset < -getHeight() / 4f)
                        listener.hide();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
