package com.torleto.client.widget.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.uiBase.ScreenUtils;

/**
 * One-pixel line between the items of a vertical (1) or horizontal (0) list. The last item gets
 * no line unless asked for; leftMargin indents the lines; the first and edge options add a line
 * before the first item.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final Paint paint = new Paint();
    private final int size = 1;
    private boolean drawLast;
    private boolean drawFirst;
    private boolean leftMargin;

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        paint.setColor(context.getResources().getColor(R.color.divider_line_color));
    }

    public void setDrawLastDivider(boolean draw) {
        drawLast = draw;
    }

    public void setShowLastDivider(boolean show) {
        drawLast = show;
    }

    public void setShowLast(boolean show) {
        drawLast = show;
    }

    public void setDrawLast(boolean draw) {
        drawLast = draw;
    }

    public void setLastDividerVisible(boolean visible) {
        drawLast = visible;
    }

    public void setHideLastDivider(boolean hide) {
        drawLast = !hide;
    }

    public void setDrawFirstDivider(boolean draw) {
        drawFirst = draw;
    }

    public void setDrawEdge(boolean draw) {
        drawFirst = draw;
        drawLast = draw;
    }

    public void setShowDivider(boolean show) {
        paint.setAlpha(show ? 255 : 0);
    }

    public void setDividerOption(boolean leftMargin) {
        this.leftMargin = leftMargin;
    }

    private boolean hasLineAfter(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        return position != RecyclerView.NO_POSITION && (drawLast || position < count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean first = drawFirst && parent.getChildAdapterPosition(view) == 0;
        int after = hasLineAfter(view, parent) ? size : 0;
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.set(first ? size : 0, 0, after, 0);
        } else {
            outRect.set(0, first ? size : 0, 0, after);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int indent = leftMargin ? ScreenUtils.scale(15) : 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            boolean first = drawFirst && parent.getChildAdapterPosition(child) == 0;
            boolean after = hasLineAfter(child, parent);
            if (orientation == RecyclerView.HORIZONTAL) {
                if (after) {
                    c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
                }
                if (first) {
                    c.drawRect(child.getLeft() - size, child.getTop(), child.getLeft(), child.getBottom(), paint);
                }
            } else {
                int left = parent.getPaddingLeft() + indent;
                int right = parent.getWidth() - parent.getPaddingRight();
                if (after) {
                    c.drawRect(left, child.getBottom(), right, child.getBottom() + size, paint);
                }
                if (first) {
                    c.drawRect(left, child.getTop() - size, right, child.getTop(), paint);
                }
            }
        }
    }
}
