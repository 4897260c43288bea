package com.torleto.client.widget.layout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.torleto.client.R;
import com.torleto.client.uiBase.ScreenUtils;

/**
 * Row of dots under a pager, the current page's dot highlighted. A looping pager (the default)
 * holds one extra page at each end, so it shows num - 2 dots and page p is dot p - 1.
 */
public class DotdotdotLayout extends LinearLayout {
    private boolean loopPager = true;
    private int num = -1;
    private ViewPager.OnPageChangeListener pageListener;

    public DotdotdotLayout(Context context) {
        this(context, null);
    }

    public DotdotdotLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setLoopPager(boolean loop) {
        loopPager = loop;
    }

    /** Number of pages in the pager (with the loop's two extra pages). */
    public void setNum(int num) {
        this.num = num;
    }

    public void setupWithViewPager(ViewPager pager) {
        int pages = num >= 0 ? num : (pager.getAdapter() == null ? 0 : pager.getAdapter().getCount());
        int dots = loopPager ? Math.max(0, pages - 2) : pages;
        removeAllViews();
        int size = ScreenUtils.scale(6);
        for (int i = 0; i < dots; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = params.rightMargin = size / 2;
            addView(dot, params);
        }
        if (pageListener != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        };
        pager.addOnPageChangeListener(pageListener);
        select(pager.getCurrentItem());
    }

    private void select(int page) {
        int dots = getChildCount();
        if (dots == 0) {
            return;
        }
        int current = loopPager ? ((page - 1) % dots + dots) % dots : page;
        for (int i = 0; i < dots; i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(getResources().getColor(i == current ? R.color.dot_selected : R.color.dot_normal));
            getChildAt(i).setBackground(shape);
            getChildAt(i).setSelected(i == current);
        }
    }
}
