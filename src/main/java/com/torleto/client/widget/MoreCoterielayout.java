/*
 * Arranges its children in wrapping rows. onMeasure measures each child and packs children left to
 * right into rows until the next one would pass the content width, then sizes itself from the row
 * heights. onLayout walks the same row list, placing each row's children side by side from the
 * left padding and stacking the rows downward. The rows, the open row and the content width are
 * shared fields that onMeasure fills, so onLayout relies on a measure pass having run first.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torleto.client.uiBase.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreCoterielayout extends ViewGroup {
    /**
     * Rebuilt on every onMeasure and read by onLayout in order, top row first.
     */
    private List<FlowRow> rows = new ArrayList<FlowRow>();
    private int horizontalSpacing = ScreenUtils.scale(13);
    private int verticalSpacing = ScreenUtils.scale(13);
    private FlowRow currentRow;
    /**
     * Content width: the spec size minus horizontal padding. Set in onMeasure, used for the
     * wrapping decisions and by FlowRow.layoutViews.
     */
    private int availableWidth;
    /**
     * Running width of the open row, counting each placed child plus one spacing after it.
     */
    private int currentRowWidth = 0;

    /**
     * One line of children. It keeps the tallest measured height, which onLayout uses to step to
     * the next row, and the sum of the measured widths.
     */
    private class FlowRow {
        private List<View> views;
        int maxHeight;
        int totalWidth;//一行中View的总宽度(View.getMeasuredWidth之和)

        /**
         * Reads measured sizes, so the child must already be measured.
         */
        public void addView(View view) {
            this.views.add(view);
            if (view.getMeasuredHeight() > maxHeight) {
                maxHeight = view.getMeasuredHeight();
            }
            totalWidth += view.getMeasuredWidth();
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public int getViewCount() {
            return views.size();
        }

        /**
         * 确定行内所有View的水平偏移量
         */
        public void layoutViews(int offsetLeft, int offsetTop) {
            // Adds the gaps between children: a row of three views gains two spacings.
            totalWidth += (views.size() - 1) * horizontalSpacing;

            int remainsWidth = availableWidth - totalWidth;
            int addedWidth = 0;
            if (remainsWidth > 0 && views.size() > 0) {
                addedWidth = remainsWidth / views.size();
            }

            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);

                // Each child gets its measured size and is top-aligned at the row's top edge, so
                // shorter children sit at the top of a taller row.
                view.layout(offsetLeft, offsetTop, offsetLeft + view.getMeasuredWidth(), offsetTop + view.getMeasuredHeight());
                offsetLeft += view.getMeasuredWidth() + horizontalSpacing;
            }
        }

        public FlowRow() {
            this.views = new ArrayList<View>();
            this.maxHeight = 0;
            this.totalWidth = 0;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offsetX = getPaddingLeft();
        int offsetY = getPaddingTop();
        for (int i = 0; i < rows.size(); i++) {
            FlowRow row = rows.get(i);
            row.layoutViews(offsetX, offsetY);
            // Rows stack by the tallest child of each row plus the vertical spacing.
            offsetY += row.getMaxHeight() + verticalSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Clears state from any earlier pass so that repeated measures do not pile up rows.
        rows.clear();
        currentRow = null;
        currentRowWidth = 0;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();

        //权衡子View与ViewGroup二者的测量模式
        if (heightMode == MeasureSpec.EXACTLY) {
            // An exact parent size becomes a cap for the children, so each child can measure
            // smaller than the content area instead of being forced to fill it.
            heightMode = MeasureSpec.AT_MOST;
        }

        if (widthMode == MeasureSpec.EXACTLY) {
            widthMode = MeasureSpec.AT_MOST;
        }

        //确定子View的测量标准
        int widthMeasureSpecChild = MeasureSpec.makeMeasureSpec(availableWidth, widthMode);
        int heightMeasureSpecChild = MeasureSpec.makeMeasureSpec(availableHeight, heightMode);

        currentRow = new FlowRow();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Wrapping trace with a content width of 300 and a spacing of 13. A 140 px child
            // brings the running width to 140 and is placed, and its spacing makes 153. A second
            // 140 px child makes 293, which still fits. Its spacing pushes the width to 306, which
            // closes the row, so the next child starts a new one.
            child.measure(widthMeasureSpecChild, heightMeasureSpecChild);//测量子视图

            int childWidth = child.getMeasuredWidth();
            currentRowWidth += childWidth;
            if (currentRowWidth <= availableWidth) {//若当前行能容下则添加到本行
                currentRow.addView(child);
                currentRowWidth += horizontalSpacing;
                if (currentRowWidth > availableWidth) {//添加spacing后超出范围，则新起一行
                    finishRow();
                }
            } else {//当前行容不下该子View
                // A child wider than the content width, with nothing before it in the row, still
                // gets the row to itself, and the row is closed at once.
                if (currentRow.getViewCount() < 1) {
                    currentRow.addView(child); //该种情况无法再添加一个子View了，不管超没超出范围，只能在本行添加
                    finishRow();
                } else {
                    finishRow();
                    currentRow.addView(child);//放到新起的一行
                    // The new row's running width starts with this child and its trailing spacing,
                    // matching the accounting for placed children above.
                    currentRowWidth = childWidth + horizontalSpacing;
                }
            }
        }
        // The open row is appended when it holds children, or when no row exists yet. With no
        // children, height comes only from the padding.
        if (!rows.contains(currentRow) && (currentRow.getViewCount() > 0 || rows.isEmpty())) {
            rows.add(currentRow);
        }

        int totalHeight = 0;

        for (FlowRow r : rows) {
            totalHeight += r.getMaxHeight();
        }

        // Rows of 40 and 50 with a spacing of 13 give 103 plus padding, before resolveSize applies
        // the parent's limit.
        totalHeight += (rows.size() - 1) * verticalSpacing + getPaddingTop() + getPaddingBottom();
        // The width always reports the full spec size, whatever the children need.
        setMeasuredDimension(availableWidth + getPaddingLeft() + getPaddingRight(),
                ViewGroup.resolveSize(totalHeight, heightMeasureSpec));
    }

    /*** 结束本行的即时工作 */
    private void finishRow() {
        // Moves the open row into the list and starts an empty one with zero running width.
        rows.add(currentRow);
        currentRow = new FlowRow();
        currentRowWidth = 0;
    }

    public MoreCoterielayout(Context context) {
        super(context);
    }

    public MoreCoterielayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreCoterielayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
