/*
 * A single-line TextView whose text scrolls as a marquee without end.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 继承TextView，只是对其的一些选择样式等属性进行设置
 */
public class MarqueeTextView extends AppCompatTextView {
    public MarqueeTextView(Context context) {
        super(context);
        setupMarquee();
    }

    private void setupMarquee() {
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1); // 无限循环
        setSingleLine(true);       // 单行显示
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupMarquee();
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupMarquee();
    }

    /**
     * TextView runs a marquee only while it is selected or focused, so always reporting selected
     * keeps the text scrolling without focus.
     */
    @Override
    public boolean isSelected() {
        return true;  // 始终返回选中状态
    }
}
