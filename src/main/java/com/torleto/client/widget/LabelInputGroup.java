/*
 * Collects labelled inputs under string keys and reads them all at once: getInputContentList walks
 * the map in insertion order and asks each LabelInput for its getTextValue result.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torleto.client.uiBase.ScreenUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个由 LabelInput 组成的输入区，可以统一获取所有控件的内容
 */
public class LabelInputGroup extends LinearLayout {
    /**
     * LinkedHashMap keeps entries in insertion order, and getInputContentList carries that order
     * into its result.
     */
    LinkedHashMap<String, LabelInput> inputs = new LinkedHashMap<>(3);

    public LabelInputGroup(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        applyDefaultStyle();
    }

    /**
     * Applied only by the one-argument constructor: a white background and ScreenUtils.scale(4)
     * padding on the left and right. The XML constructor leaves these to the layout attributes.
     */
    void applyDefaultStyle() {
        setBackgroundColor(Color.WHITE);
        int padding = ScreenUtils.scale(4);
        setPadding(padding, 0, padding, 0);
    }

    public LabelInputGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
       }

    /**
     * 设置字符输入最大长度，目前暂时不可用
     *
     * @param max int
     */
    public void setInputMaxLength(int max) {
    }

    /**
     * 设置输入区的标签文本最大长度，目前暂时不可用
     *
     * @param labelMax int
     */
    public void setLabelMaxLength(int labelMax) {
    }

    /**
     * 获取各输入项的输入内容
     *
     * @return LinkedHashMap<String, String>
     */
    public LinkedHashMap<String, String> getInputContentList() {
        // Entries whose LabelInput is null are skipped; a stored value can itself be null when
        // that input has no widget for its type.
        LinkedHashMap<String, String> result = new LinkedHashMap<>(inputs.size());
        for (Iterator<Map.Entry<String, LabelInput>> it = inputs.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, LabelInput> item = it.next();
            if (item.getValue() == null) continue;
            result.put(item.getKey(), item.getValue().getTextValue());
        }
        return result;
    }

}
