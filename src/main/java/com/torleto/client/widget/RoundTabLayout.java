/*
 * A TabLayout that gives each added tab an inflated custom view whose name label switches between
 * two background drawables as tabs are selected and unselected. It also resizes each tab to fit
 * its text after measuring. addTab attaches the custom view right after the superclass adds the
 * tab, so the listener that every constructor installs finds a label to restyle. A tab that is
 * already selected when it is added gets the selected background at once. onMeasure reads each
 * tab's internal text view by reflection and gives the tab a fixed width based on its character
 * count.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.torleto.client.uiBase.ScreenUtils;
import com.dravirix.packet.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class RoundTabLayout extends TabLayout {

    public RoundTabLayout(Context context) {
        super(context);
        setupTabListener();
    }

    public RoundTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTabListener();
    }

    public RoundTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTabListener();
    }

    /**
     * Every constructor calls this, so selection styling works however the view is created. Tabs
     * without a custom view are skipped because there is no label to restyle.
     */
    private void setupTabListener() {
        this.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == null || tab.getCustomView() == null)
                    return;
                ((TextView) tab.getCustomView().findViewById(R.id.name)).setBackgroundResource(R.drawable.shape_gradient_selection_tier);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab == null || tab.getCustomView() == null)
                    return;
                ((TextView) tab.getCustomView().findViewById(R.id.name)).setBackgroundResource(R.drawable.shape_selection_tier);
            }

            // Reselecting a tab keeps its selected background, so nothing needs to change.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Builds the view for one tab with the unselected background. Empty tab text hides the label
     * entirely (GONE) instead of showing an empty box.
     */
    private View createTabView(TabLayout.Tab tab) {
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab, null, false);
        TextView title = tabView.findViewById(R.id.name);
        title.setTextColor(Color.WHITE);
        title.setBackgroundResource(R.drawable.shape_selection_tier);
        if (TextUtils.isEmpty(tab.getText())) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(tab.getText());
        }

        return tabView;
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        // The superclass may select the tab during this call, which fires onTabSelected before the
        // custom view exists; the check below applies the selected background afterwards.
        super.addTab(tab, position, setSelected);
        setCustomTabView(tab);
        if (tab.isSelected() && tab.getCustomView() != null) {
            ((TextView) tab.getCustomView().findViewById(R.id.name)).setBackgroundResource(R.drawable.shape_gradient_selection_tier);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes each TabView from the tab strip and reads its textView field by name. Any lookup
        // or cast failure lands in the catch, and the default tab widths stay.
        LinearLayout linearLayout = (LinearLayout) getChildAt(0);
        try {
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                Object object = linearLayout.getChildAt(i);
                Field textViewField = getContext().getClassLoader().
                        loadClass("com.google.android.material.tabs.TabLayout$TabView").
                        getDeclaredField("textView");
                textViewField.setAccessible(true);
                TextView textView = (TextView) textViewField.get(object);
                // Width grows linearly with the text length: a 4-character title gives 4*19+12 =
                // 88 before ScreenUtils.scale is applied.
                float textLength = ScreenUtils.scale(textView.getText().length() * 19 + 12);
                View child = linearLayout.getChildAt(i);
                // Padding is cleared and the layout params are replaced, so the computed width is
                // the tab's whole width, with a scaled 2-unit margin on each side.
                child.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) textLength, ViewGroup.LayoutParams.MATCH_PARENT);
                params.leftMargin = ScreenUtils.scale(2);
                params.rightMargin = ScreenUtils.scale(2);
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any custom view the tab already had; a null tab is ignored.
     */
    public void setCustomTabView(Tab tab) {
        if (null == tab) {
            return;
        }
        tab.setCustomView(createTabView(tab));
    }
}
