/*
 * A ScrollView that reports each scroll position change to one optional listener, after the base
 * class has handled the change.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ListenerScrollView extends ScrollView {

    public ListenerScrollView(Context context) {
        super(context);
    }

    public ListenerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (listener != null) {
            listener.onScrolled(x, y, oldx, oldy);
        }
    }

    /**
     * 设置滑动监听器
     *
     * @param listener OnScrollChangedListener
     */
    public void setOnScrollChanged(OnScrollChangedListener listener) {
        // Only one listener is kept: a new call replaces the old one, and null stops the reports.
        this.listener = listener;
    }

    public interface OnScrollChangedListener {
        void onScrolled(int x, int y, int oldx, int oldy);
    }

    private OnScrollChangedListener listener;
}
