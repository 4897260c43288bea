/*
 * Gives every RecyclerView item fixed left, right and bottom offsets and decides per item whether
 * it gets the top offset. By default only adapter position 0 goes without a top offset.
 * setFirstRowCount instead skips the first count positions, and setTopForAll gives the top offset
 * to every item, overriding both.
 */
package com.torleto.client.widget.layout;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Properties
     */
    int left = 0;
    int right = 0;
    int top = 0;
    int bottom = 0;
    boolean useFirstRowSpacing = false;
    int firstRowCount = 0;
    boolean topForAll = false;

    /**
     * Constructor
     */
    public SpacesItemDecoration() {

    }
    public SpacesItemDecoration(int space) {
        this.bottom = space;
        this.top = space;
        this.right = space;
        this.left = space;
    }
    public SpacesItemDecoration(int left, int right, int top, int bottom) {
        this.left = left; this.right = right;
        this.top = top; this.bottom = bottom;
    }

    /**
     * Getter & Setter
     */
    public void setFirstRowCount(int count) {
        // 前count项不加顶部间距
        useFirstRowSpacing = true;
        firstRowCount = count;
    }

    public void setTopSpacing(int top) {
        this.top = top;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.left = left;
        outRect.right = right;
        outRect.bottom = bottom;
        // Example: after setFirstRowCount(3), positions 0 to 2 get no top offset and position 3
        // onward get top; a skipped item keeps whatever top the superclass set.
        if (topForAll)   {
            outRect.top = top;
        }
        else if (useFirstRowSpacing) {
            if (parent.getChildAdapterPosition(view) >= firstRowCount)
                outRect.top = top;
        } else
            if (parent.getChildAdapterPosition(view) != 0)
            outRect.top = top;
    }

    public void setTopForAll(boolean topForAll) {
        this.topForAll = topForAll;
    }
}
