/*
 * Shows a vertical list of label-and-content rows built from MessageTip items. setItems removes
 * the existing rows and calls addItem for each item; addItem inflates one row, fills in its label,
 * content and icon, and appends it. The row count is then cached in count. Colors and iconEnabled
 * are read inside addItem, so they must be set before setItems for them to affect the rows.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.list.MessageTip;
import com.torleto.client.tools.face.FaceHelper;

import java.util.ArrayList;

/**
 * 以标签+内容的形式纵向显示一组消息提示
 */
public class LabelTextViewGoup extends LinearLayout {
    LayoutParams itemParams;
    LayoutInflater inflater = null;
    /**
     * Holds only the most recently inflated row.
     */
    View itemView = null;
    /**当前数据的布局数量*/
    public int count = 0;
    /**是否可以使用图标*/
    public boolean iconEnabled = true;


    /**
     * A value of 0 means the color from the row layout is kept.
     */
    int labelTextColor = 0;
    int contentTextColor = 0;
    private Context context;

    public LabelTextViewGoup(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public LabelTextViewGoup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);

    }

    /**
     * 设置数据
     *
     * @param items 消息tip提示
     */
    public void setItems(ArrayList<MessageTip> items) {
        // 清空数据
        this.removeAllViews();

        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                addItem(items.get(i), true);
            }
        }

        // count is refreshed only here, so views added or removed by other means are not reflected
        // in it.
        count = this.getChildCount();
    }

    public int getCount() {
        return count;
    }

    public void setContextColor(int color) {
        contentTextColor = color;
    }

    public void setLabelTextColor(int color) {
        labelTextColor = color;
    }

    /**
     * 添加一条提示内容
     *
     * @param item        MessageTip
     * @param needClient 是否显示图标
     */
    private void addItem(MessageTip item, boolean needClient) {
        // The inflater and the shared layout params are created once, on the first row, and reused
        // for every later row.
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 设定布局
            itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 重新设置每个条目的小距离
            itemParams.setMargins(0, 0, 0, 0);
        }

        // The row is inflated with no parent, so it takes the params passed to addView below: full
        // width, wrap height and zero margins.
        itemView = inflater.inflate(R.layout.logical_view_item, null);
        final TextView label = (TextView) itemView.findViewById(R.id.label_text);
        final TextView content = (TextView) itemView.findViewById(R.id.content_text);
        final ImageView icon = (ImageView) itemView.findViewById(R.id.left_icon);

        // setItems always passes true, so in practice iconEnabled alone decides whether the icon
        // is hidden.
        if (!needClient || !iconEnabled) {
            icon.setVisibility(View.GONE);
        }

        // label
        label.setTag(item.type);
        if (labelTextColor != 0) {
            label.setTextColor(labelTextColor);
        }

        // content
        if (contentTextColor != 0) {
            content.setTextColor(contentTextColor);
        }

        // itemView的tag
        itemView.setTag(item.state);

        label.setText(item.text);

        // title
        String title = item.origin;
        // A null or empty origin shows the text_undefined string; type 1 renders origin through
        // FaceHelper, and other types show it as plain text.
        if (title == null || StringUtils.isEmpty(title)) {
            // set text
            content.setText(R.string.text_undefined);
        } else {
            if (item.type == 1) {
                // make picture (smily)
                FaceHelper.setDefaultFaceText(content, item.origin);
            } else {
                // set text
                content.setText(item.origin);

            }
        }

        addView(itemView, itemParams);
    }
}
