package com.torleto.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torleto.client.uiBase.ScreenUtils;

/**
 * Frame with a white rounded background and a raised look (elevation) for a button group.
 */
public class ShadowRoundLayout extends FrameLayout {

    public ShadowRoundLayout(Context context) {
        this(context, null);
    }

    public ShadowRoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(ScreenUtils.scale(20));
            setBackground(bg);
        }
        setElevation(ScreenUtils.scale(3));
    }
}
