/*
 * A horizontally scrolling strip of tab titles kept in step with a ViewPager. setViewPager builds
 * one tab per adapter page inside a TabStrip child and installs a PageChangeForwarder as the
 * pager's listener. As pages move, the forwarder moves the strip's selection marker and scrolls
 * the strip, then passes each event on to the listener given to setOnPageChangeListener. Tapping a
 * tab reports its index through the CodeCallback from setOnClickListener and switches the pager to
 * that page. Indicator and divider colors go straight to the TabStrip.
 */
package com.torleto.client.widget.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.callback.CodeCallback;

import com.torleto.client.R;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.ResUtils;

/**
 * 自定义TabHost
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Loaded once in the constructor and drawn at the right end of every tab title.
     */
    Drawable indicatorDrawable = null;
    /**
     * 24dp in pixels; scrollToTab keeps this much content to the left of the selected tab in view.
     */
    private int tabScrollOffset;
    /**
     * While tabLayoutResId is 0, populateTabs builds every tab with createDefaultTabView.
     */
    private int tabLayoutResId;
    private int tabTitleResId;
    private final TabStrip tabStrip;
    private CodeCallback tabSelectListener;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Scrolls to the pager's current page on attach, so the strip opens on the selected tab.
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setDividerColors(int... colors) {
        tabStrip.setDividerColors(colors);
    }

    /**
     * This overload takes a CodeCallback, not a View listener; it is called with code 1 and the
     * tapped index.
     */
    public void setOnClickListener(CodeCallback tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }

    /**
     * Kept here instead of on the pager, because setViewPager replaces the pager's listener with
     * the forwarder, which relays to this one.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setIndicatorColors(colors);
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first; with a null pager the strip stays empty and scrollToTab does
        // nothing.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // The single-listener setter replaces any listener already on the pager.
            viewPager.setOnPageChangeListener(new PageChangeForwarder());
            populateTabs();
        }
    }

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void populateTabs() {
        // The pager's adapter must already be set. The tab count is the adapter's count at this
        // moment, so later page changes need refreshTabs.
        PagerAdapter adapter = this.viewPager.getAdapter();
        // One listener is shared by all tabs; it finds the tapped tab's index by searching the
        // strip.
        SlidingTabLayout.TabClickListener tabClickListener = new SlidingTabLayout.TabClickListener();
        for (int index = 0; index < adapter.getCount(); index++) {
            View tabView = null;
            TextView title = null;

            if (this.tabLayoutResId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip, false);
                title = (TextView) tabView.findViewById(tabTitleResId);
            }
            if (tabView == null) {
                tabView = this.createDefaultTabView(this.getContext());
            }

            // When the custom layout has no title id, a tab that is itself a TextView serves as
            // the title.
            if (title == null && TextView.class.isInstance(tabView)) {
                title = (TextView) tabView;
            }

            title.setText(adapter.getPageTitle(index));
            // The indicator goes on the right side; setCompoundDrawables draws it only because
            // initIndicatorDrawable already set its bounds.
            title.setCompoundDrawables(null, null, indicatorDrawable, null);

            tabView.setOnClickListener(tabClickListener);
            tabStrip.addView(tabView);
        }

    }

    public void refreshTabs() {
        this.tabStrip.removeAllViews();
        if (this.viewPager != null) {
            this.populateTabs();
        }
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initIndicatorDrawable();
        this.setHorizontalScrollBarEnabled(false);
        this.setFillViewport(true);
        // 24dp converted to pixels with the screen density, e.g. 72 px at density 3.0.
        this.tabScrollOffset = (int) (24.0F * getResources().getDisplayMetrics().density);
        this.tabStrip = new TabStrip(context);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        this.addView(this.tabStrip, -1, -2);
    }

    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        // 17 is Gravity.CENTER.
        textView.setGravity(17);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        textView.setBackgroundResource(R.drawable.main_tabbar_item_bg);
        if (Build.VERSION.SDK_INT >= 14) {
            textView.setAllCaps(true);
        }
        // 16dp on all four sides, in pixels.
        int padding = (int) (16.0F * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = this.tabStrip.getChildCount();
        // Indices outside the current tabs are ignored.
        if (tabStripChildCount != 0 && tabIndex >= 0 && tabIndex < tabStripChildCount) {
            View selectedChild = this.tabStrip.getChildAt(tabIndex);
            if (selectedChild != null) {
                // Example: tab left 300 px, positionOffset 50, scroll offset 72 gives scrollX 278.
                // Only the first tab with no offset skips the gap and scrolls to its own left
                // edge.
                int targetScrollX = selectedChild.getLeft() + positionOffset;
                if (tabIndex > 0 || positionOffset > 0) {
                    targetScrollX -= this.tabScrollOffset;
                }
                this.scrollTo(targetScrollX, 0);
            }
        }
    }

    /**
     * 初始化标签右侧图标
     */
    public void initIndicatorDrawable() {
        // The null check loads and bounds the drawable only once; the bounds are 12 by 14 units
        // scaled by ScreenUtils.
        if (indicatorDrawable == null) {
            indicatorDrawable = ResUtils.getDrawable(R.drawable.vip_indicator);
            indicatorDrawable.setBounds(0, 0, ScreenUtils.scale(12), ScreenUtils.scale(14));
        }

    }

    // Tab点击事件
    private class TabClickListener implements OnClickListener {
        private TabClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Finds the tapped tab by identity; the callback fires before the pager moves.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    if (tabSelectListener != null) {
                        tabSelectListener.onCode(1, i);
                    }
                    viewPager.setCurrentItem(i);
                    return;
                }
            }

        }
    }

    private class PageChangeForwarder implements ViewPager.OnPageChangeListener {
        /**
         * Last state from onPageScrollStateChanged; 0 is the pager's idle state.
         */
        private int scrollState;

        private PageChangeForwarder() {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabCount = tabStrip.getChildCount();
            if (tabCount != 0 && position >= 0 && position < tabCount) {
                tabStrip.setSelectionOffset(position, positionOffset);
                View selectedTitle = tabStrip.getChildAt(position);
                // The strip scrolls by the share of the current tab's width already swiped, e.g.
                // offset 0.5 on a 200 px tab adds 100 px.
                int extraOffset = selectedTitle != null ? (int) (positionOffset * (float) selectedTitle.getWidth()) : 0;
                SlidingTabLayout.this.scrollToTab(position, extraOffset);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

            }
        }

        public void onPageSelected(int position) {
            // Jumps to the page only while idle, as for a selection made without a swipe; during a
            // swipe onPageScrolled already moves the strip.
            if (this.scrollState == 0) {
                tabStrip.setSelectionOffset(position, 0.0F);
                SlidingTabLayout.this.scrollToTab(position, 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }

        }

        public void onPageScrollStateChanged(int state) {
            this.scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }

        }
    }
}
