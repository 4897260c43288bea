package com.torleto.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * List of couple cards; its items can be shown greyed out, and clearItems empties its adapter.
 */
public class CpInfoRecyclerView extends RecyclerView {
    private boolean greyItem;
    private final Paint greyPaint = new Paint();

    public CpInfoRecyclerView(Context context) {
        this(context, null);
    }

    public CpInfoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        greyPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public void setGreyItem(boolean grey) {
        greyItem = grey;
        invalidate();
    }

    public void clearItems() {
        Adapter adapter = getAdapter();
        if (adapter instanceof BaseQuickAdapter) {
            ((BaseQuickAdapter) adapter).getData().clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (greyItem) {
            canvas.saveLayer(null, greyPaint);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }
}
