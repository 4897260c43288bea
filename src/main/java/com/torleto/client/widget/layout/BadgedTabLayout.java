package com.torleto.client.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab strip for a pager whose tabs can carry a badge (a count after the title; null clears it).
 * The selected tab's title is drawn at the selected text size, the others at the normal size.
 */
public class BadgedTabLayout extends TabLayout {
    private final SparseArray<String> badges = new SparseArray<>();
    private float selectedTextSize = 16f;
    private float normalTextSize = 14f;
    private int minItemTextCount;
    private boolean indicator = true;
    private boolean msgTab;
    private boolean leftShow;
    private int indicatorDrawType;

    public BadgedTabLayout(Context context) {
        this(context, null);
    }

    public BadgedTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                applyTextSizes();
            }

            @Override
            public void onTabUnselected(Tab tab) {
                applyTextSizes();
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
        applyTextSizes();
    }

    /** The pager's tabs are added again whenever its adapter is set or changes: each keeps its badge. */
    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        showBadge(position);
    }

    public void setBadge(int index, String badge) {
        if (badge == null) {
            badges.remove(index);
        } else {
            badges.put(index, badge);
        }
        showBadge(index);
    }

    private void showBadge(int index) {
        Tab tab = getTabAt(index);
        if (tab == null) {
            return;
        }
        CharSequence title = tab.getText();
        Object base = tab.getTag();
        if (base == null) {
            base = title == null ? "" : title.toString();
            tab.setTag(base);
        }
        String badge = badges.get(index);
        tab.setText(badge == null ? (String) base : base + " " + badge);
    }

    public void setTextSizes(float selected, float normal) {
        selectedTextSize = selected;
        normalTextSize = normal;
        applyTextSizes();
    }

    public void setTextSizeRange(int normal, int selected) {
        setTextSizes(selected, normal);
    }

    public void setMinItemTextCount(int count) {
        minItemTextCount = count;
    }

    public void setIndicator(boolean show) {
        indicator = show;
        setSelectedTabIndicatorHeight(show ? (int) (2 * getResources().getDisplayMetrics().density) : 0);
    }

    public void setMsgTab(boolean msgTab) {
        this.msgTab = msgTab;
    }

    public void setisLeftShow(boolean leftShow) {
        this.leftShow = leftShow;
    }

    public void setndIcatorDrawType(int type) {
        indicatorDrawType = type;
    }

    private void applyTextSizes() {
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            TextView text = findText(tab.view);
            if (text != null) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, tab.isSelected() ? selectedTextSize : normalTextSize);
                if (minItemTextCount > 0) {
                    text.setMinEms(minItemTextCount);
                }
            }
        }
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
