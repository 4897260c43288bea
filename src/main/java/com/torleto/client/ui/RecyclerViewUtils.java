/*
 * Inspects a RecyclerView's layout manager to tell whether any item is visible and how tall the
 * visible items are. Both methods handle only LinearLayoutManager and its subclasses and return
 * negative codes for anything else.
 */
package com.torleto.client.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewUtils {
    /**
     * Returns 1 when there is no first visible position, 0 when there is one, and -1 for a null
     * view, a missing layout manager or a non-linear one.
     */
    public static int getEmptyState(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return -1;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return -1;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            //获取第一个可见view的位置
            int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

            if (firstItemPosition == RecyclerView.NO_POSITION) {//说明RecyclerView 空数据或者第一个未加载到
                return 1;
            } else {
                return 0;
            }
        }
        return -1;
    }

    /**
     * The view must not be null. Returns -2 without a linear layout manager and -1 when either
     * visible position is unknown.
     */
    public static int getVisibleItemsHeight(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return -2;
        }

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            //获取第一个可见view的位置
            int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            //获取最后一个可见View的位置
            int endItemPosition = linearLayoutManager.findLastVisibleItemPosition();

            if (firstItemPosition == -1
                    || endItemPosition == -1) {
                return -1;
            }

            int totalHeight = 0;
            // The last visible item is excluded: with positions 3 to 6 visible, only items 3, 4
            // and 5 are summed. Each item is measured without constraints, so the sum uses its
            // wanted height rather than its on-screen height.
            for (int i = firstItemPosition; i < endItemPosition; i++) {
                //获取对应Position的View
                View view = layoutManager.findViewByPosition(i);
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += view.getMeasuredHeight();
            }

            return totalHeight;
        }

        return -2;
    }
}
