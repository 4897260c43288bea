package com.torleto.client.widget.DraggableLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** Scroll view that tells its listener whether it stands at the top. */
public class DraggableScrollView extends ScrollView {
    public interface ScrollListener {
        /** True while the content is scrolled to its top, so the layout around it may drag. */
        void setScrollToTop(boolean top);

        /** True once the content is scrolled away from its top. */
        void setLocked(boolean locked);
    }

    private ScrollListener listener;

    public DraggableScrollView(Context context) {
        super(context);
    }

    public DraggableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.setScrollToTop(t <= 0);
            listener.setLocked(t > 0);
        }
    }
}
