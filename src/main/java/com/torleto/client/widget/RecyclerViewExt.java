/*
 * Keeps a running total of the dx and dy that RecyclerView passes to onScrolled and exposes the
 * sums as horizontal and vertical scroll offsets.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewExt extends RecyclerView {

    int scrollOffsetX = 0, scrollOffsetY = 0;
    public RecyclerViewExt(Context context) {
        super(context);
    }

    public RecyclerViewExt(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewExt(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getScrollOffsetX() {
        return scrollOffsetX;
    }

    public int getScrollOffsetY() {
        return scrollOffsetY;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // The totals start at 0 and change only here, so they reflect scroll events received, not
        // a position recomputed from the layout.
        scrollOffsetX += dx;
        scrollOffsetY += dy;
    }
}
