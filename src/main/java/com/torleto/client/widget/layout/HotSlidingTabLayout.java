/*
 * Horizontally scrolling row of tabs kept in step with a ViewPager. setViewPager fills the
 * TabStrip child with one view per adapter page, adds a shared hot icon to pages the adapter
 * reports as isSelfOnly, and installs a TabPageListener on the pager. That listener moves the
 * strip's selection indicator and scroll position as pages scroll, then forwards each event to the
 * listener given through setOnPageChangeListener. Tapping a tab reports its index to the
 * CodeCallback and then switches the pager, which drives the same scrolling path.
 */
package com.torleto.client.widget.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.callback.CodeCallback;

import com.torleto.client.ui.adapter.social.HomeChildrenViewAdapter;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.ResUtils;

public class HotSlidingTabLayout extends HorizontalScrollView {

    /**
     * Only child of this scroll view; holds one tab view per page in page order, so child index
     * equals page index everywhere below.
     */
    private final TabStrip tabStrip;
    /**
     * When nonzero, this layout is inflated for each tab; zero means the default TextView from
     * createDefaultTabView is used.
     */
    private int tabLayoutResId;
    private int tabTitleId;
    /**
     * Pixel gap left before the selected tab when scrolling to it: 20dp converted with the screen
     * density, so 40 pixels at density 2.0.
     */
    private int scrollOffset;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Receives code 1 and the tab index when a tab is tapped, before the pager changes page.
     */
    private CodeCallback tabSelectListener;
    private ViewPager viewPager;
    /**
     * Created once by initHotIcon and shared by every hot tab's title.
     */
    Drawable hotDrawable = null;

    public HotSlidingTabLayout(Context context) {
        this(context, (AttributeSet) null);
    }

    public HotSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHotIcon();
        this.setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs together are narrower than the
        // view.
        this.setFillViewport(true);
        this.scrollOffset = (int)(20.0F * this.getResources().getDisplayMetrics().density);
        this.tabStrip = new TabStrip(context);
        // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT.
        this.addView(this.tabStrip, -1, -2);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Brings the current page's tab into view, with no partial offset, each time the layout is
        // attached.
        if (this.viewPager != null) {
            this.scrollToTab(this.viewPager.getCurrentItem(), 0);
        }

    }

    public void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        this.tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setDividerColors(int... colors) {
        this.tabStrip.setDividerColors(colors);
    }

    public void setOnClickListener(CodeCallback listener) {
        this.tabSelectListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setSelectedIndicatorColors(int... colors) {
        this.tabStrip.setIndicatorColors(colors);
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are cleared first so repeated calls don't pile up views; passing null leaves
        // the strip empty.
        this.tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if(viewPager != null) {
            // Replaces the pager's listener, so outside code gets page events only through this
            // layout's setOnPageChangeListener.
            viewPager.setOnPageChangeListener(new TabPageListener());
            this.populateTabStrip();
        }

    }

    private void populateTabStrip() {
        // The adapter must be a HomeChildrenViewAdapter, since its isSelfOnly decides which tabs
        // get the hot icon.
        HomeChildrenViewAdapter adapter = (HomeChildrenViewAdapter)this.viewPager.getAdapter();
        HotSlidingTabLayout.TabClickListener tabClickListener = new HotSlidingTabLayout.TabClickListener();
        for(int i = 0; i < adapter.getCount(); ++i) {
            TextView tabTitleView = null;
            View tabView;
            if(this.tabLayoutResId != 0) {
                tabView = LayoutInflater.from(this.getContext()).inflate(this.tabLayoutResId, this.tabStrip, false);
                tabTitleView = (TextView)tabView.findViewById(this.tabTitleId);
            } else {
                tabView = null;
            }

            if(tabView == null) {
                tabView = this.createDefaultTabView(this.getContext());
            }

            // When the custom layout has no view with tabTitleId, the tab view itself serves as
            // the title if it is a TextView.
            if(tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView)tabView;
            }

            tabTitleView.setText(adapter.getPageTitle(i));
            if (adapter.isSelfOnly(i)) {
                // setCompoundDrawables uses the bounds already set on the drawable, which
                // initHotIcon sets once in the constructor.
                tabTitleView.setCompoundDrawables(null, null, hotDrawable, null);
            }

            tabView.setOnClickListener(tabClickListener);
            this.tabStrip.addView(tabView);
        }

    }

    /**
     * Rebuilds every tab from the current adapter without touching the pager's listener, for use
     * after titles or hot flags change.
     */
    public void refreshTabs() {
        this.tabStrip.removeAllViews();
        if(this.viewPager != null) {
            this.populateTabStrip();
        }

    }


    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(17);
        textView.setTextSize(2, 13.0F);
        if(Build.VERSION.SDK_INT >= 14) {
            textView.setAllCaps(true);
        }

        // 9dp of padding on every side; at density 3.0 that is 27 pixels.
        int padding = (int)(this.getResources().getDisplayMetrics().density * 9.0F);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * Out-of-range indexes and an empty strip are ignored.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = this.tabStrip.getChildCount();
        if(tabStripChildCount != 0 && tabIndex >= 0 && tabIndex < tabStripChildCount) {
            View selectedChild = this.tabStrip.getChildAt(tabIndex);
            if(selectedChild != null) {
                int targetScrollX = selectedChild.getLeft() + positionOffset;
                // Only the first tab at rest keeps no margin. Example with scrollOffset 40: tab 3
                // whose left is 300 at offset 0 scrolls to 260, while tab 0 at rest scrolls to 0.
                if(tabIndex > 0 || positionOffset > 0) {
                    targetScrollX -= this.scrollOffset;
                }

                this.scrollTo(targetScrollX, 0);
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {
        private TabClickListener() {
        }

        public void onClick(View v) {
            // Linear search by reference; a view not in the strip does nothing.
            for(int i = 0; i < HotSlidingTabLayout.this.tabStrip.getChildCount(); ++i) {
                if(v == HotSlidingTabLayout.this.tabStrip.getChildAt(i)) {
                    HotSlidingTabLayout.this.tabSelectListener.onCode(1, i);
                    // The page change then reaches TabPageListener, which scrolls the strip.
                    HotSlidingTabLayout.this.viewPager.setCurrentItem(i);
                    return;
                }
            }

        }
    }

    private class TabPageListener implements ViewPager.OnPageChangeListener {
        /**
         * Latest pager scroll state, read by onPageSelected.
         */
        private int scrollState;

        private TabPageListener() {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = HotSlidingTabLayout.this.tabStrip.getChildCount();
            if(tabStripChildCount != 0 && position >= 0 && position < tabStripChildCount) {
                HotSlidingTabLayout.this.tabStrip.setSelectionOffset(position, positionOffset);
                View selectedTitle = HotSlidingTabLayout.this.tabStrip.getChildAt(position);
                // Moves part of the way toward the next tab: a tab 200 pixels wide at
                // positionOffset 0.5 adds 100 pixels.
                int extraOffset = selectedTitle != null?(int)((float)selectedTitle.getWidth() * positionOffset):0;
                HotSlidingTabLayout.this.scrollToTab(position, extraOffset);
                if(HotSlidingTabLayout.this.pageChangeListener != null) {
                    HotSlidingTabLayout.this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

        }

        public void onPageScrollStateChanged(int state) {
            this.scrollState = state;
            if(HotSlidingTabLayout.this.pageChangeListener != null) {
                HotSlidingTabLayout.this.pageChangeListener.onPageScrollStateChanged(state);
            }

        }

        public void onPageSelected(int position) {
            // State 0 is ViewPager's idle state; only then are the indicator and scroll snapped
            // straight to the page, while during a drag or settle onPageScrolled moves them.
            if(this.scrollState == 0) {
                HotSlidingTabLayout.this.tabStrip.setSelectionOffset(position, 0.0F);
                HotSlidingTabLayout.this.scrollToTab(position, 0);
            }

            if(HotSlidingTabLayout.this.pageChangeListener != null) {
                HotSlidingTabLayout.this.pageChangeListener.onPageSelected(position);
            }

        }
    }

    /**
     * Loads the hot icon once; later calls keep the same drawable.
     */
    public void initHotIcon() {
        if (null == hotDrawable) {
            // icon drawn to the right of hot tab titles
            hotDrawable = ResUtils.getDrawable(2131231714);
            // The bounds make the icon 12 scaled units wide and 15 tall, shifted up by 5 from the
            // text baseline box.
            hotDrawable.setBounds(0, - ScreenUtils.scale(5), ScreenUtils.scale(12), ScreenUtils.scale(10));
        }
    }

}
