/*
 * A horizontal strip of up to three small label tags, each created on first request and reused
 * afterward. Each show method either makes its existing tag visible or builds and appends a new
 * one, then shows the whole strip. hide only hides the strip, so tags shown earlier reappear with
 * it.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.ResUtils;

public class PaperTitleFlagList extends LinearLayout {
    Context context;

    /**
     * Null until their show method first runs; tags appear left to right in the order they were
     * first requested.
     */
    TextView firstTag = null, secondTag = null, thirdTag = null;

    public PaperTitleFlagList(Context context) {
        super(context);
        setupLayout(context);
    }

    private void setupLayout(Context context) {
        setOrientation(HORIZONTAL);
        this.context = context;
    }

    /**
     * Calling this again after the tag exists does not add a second copy.
     */
    public void showSecondTag() {
        if (secondTag != null) {
            secondTag.setVisibility(VISIBLE);
        } else {
            secondTag = createTag(ResUtils.getString(R.string.my_voted), R.drawable.flag_gray_small_bg);
        }
        setVisibility(VISIBLE);
    }

    public void showFirstTag() {
        if (firstTag != null) {
            firstTag.setVisibility(VISIBLE);
        } else {
            firstTag = createTag(ResUtils.getString(R.string.free), R.drawable.edit_bg_red);
        }
        setVisibility(VISIBLE);
    }

    public void showThirdTag() {
        if (thirdTag != null) {
            thirdTag.setVisibility(VISIBLE);
        } else {
            thirdTag = createTag(ResUtils.getString(R.string.top), R.drawable.edit_bg_red);
        }
        setVisibility(VISIBLE);
    }

    /**
     * 创建标签
     */
    private TextView createTag(String tagS, int edit_bg_red) {
        // Builds a white 11sp label with the given background and a small right margin, and
        // appends it as the last child.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        //设置右边距
        lp.rightMargin = ScreenUtils.scale(2);

        TextView tag_free = new TextView(context);
        tag_free.setText(tagS);
        tag_free.setTextSize(11);
        int a = ScreenUtils.scale(3);
        int b = ScreenUtils.scale(2);
        tag_free.setPadding(a, b, a, b);
        tag_free.setBackgroundResource(edit_bg_red);
        tag_free.setTextColor(ResUtils.getColor(R.color.white));
        tag_free.setLayoutParams(lp);
        addView(tag_free);
        return tag_free;
    }

    public PaperTitleFlagList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setupLayout(context);
    }

    public PaperTitleFlagList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupLayout(context);
    }

    /**
     * Hides the strip only; each tag keeps its own visibility.
     */
    public void hide() {
        this.setVisibility(GONE);
    }
}
