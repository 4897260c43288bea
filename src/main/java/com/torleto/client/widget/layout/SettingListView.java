/*
 * Builds a vertical stack of setting rows from a list of ItemViewInfo entries. It creates one
 * SettingListViewItem per entry and copies the list-wide display settings (background style,
 * arrow, paddings, click callback) onto each row before binding it. Rows are kept in itemMap by
 * their code, in insertion order. The per-item setters use that map to find a row by id and change
 * its new-tip marker, context text or context color. Those setters do nothing before setItems has
 * run or when the id is absent.
 */
package com.torleto.client.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import app.callback.CodeCallback;

import com.torleto.client.list.ItemViewInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SettingListView extends TableLayout {
    // 列表项点击接口
    public CodeCallback clickListener = null;

    /**
     * Properties
     */
    public boolean flatBackground = true;
    /**
     * Like flatBackground above, these list-wide values are only copied into rows inside setItems,
     * so a change shows up on the next setItems call.
     */
    public boolean arrowVisible = true;
    public int itemPaddingLeft = 10;
    public int itemPaddingRight = 10;
    public int iconPaddingLeft = 0;
    public int iconPaddingRight = 0;

    /**
     * Fields
     */
    public Context context;

    /**
     * Cache
     */
    // 列表条目
    LinkedHashMap<Integer, SettingListViewItem> itemMap = null;

    /**
     * Constructor
     */
    public SettingListView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public SettingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Getter & Setter
     */
    // 显示隐藏条目新信息状态
    public void setItemNewTipVisible(int id, Boolean visible) {
        // Before the first setItems, itemMap is null and the call is ignored; any exception thrown
        // by the row is swallowed.
        if (itemMap == null) return;
        try {
            if (itemMap.containsKey(id)) {
                itemMap.get(id).setNewTipVisible(visible);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Only stores the values; each row receives them in setItems and applies them to its divider
     * when it first inflates.
     */
    public void setIconPadding(int left, int right) {
        iconPaddingLeft = left; iconPaddingRight = right;
    }

    public void setItemContext(int id, String context) {
        if (itemMap == null) return;
        try {
            if (itemMap.containsKey(id)) {
                itemMap.get(id).setContext(context);
            }
        } catch (Exception ex) {

        }
    }

    public void setItemContextColor(int id, int color) {
        if (itemMap == null) return;
        try {
            if (itemMap.containsKey(id)) {
                itemMap.get(id).setContextColor(color);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Functions
     */
    // 设定菜单项目
    public void setItems(ArrayList<ItemViewInfo> items, int bindType) {
        // Old rows are removed first, so a null list leaves the view empty.
        removeAllViews();
        if (items == null) return;
        itemMap = new LinkedHashMap<Integer, SettingListViewItem>(items.size());
        for (int i = 0; i < items.size(); i++) {
            ItemViewInfo iv = items.get(i);

            SettingListViewItem row = new SettingListViewItem(context);
            row.setAttchView(iv.view);
            row.setModel(iv.mode);
            // 边框
            row.flatBackground = flatBackground;
            // The arrow shows only when both the list-wide flag and the entry's own visible flag
            // are true.
            row.arrowVisible = arrowVisible ? iv.visible : false;
            row.setRowPadding(itemPaddingLeft, itemPaddingRight);
            row.setIconPadding(iconPaddingLeft, iconPaddingRight);
            row.itemId = iv.code;
            row.titleColors = iv.textColor;
            row.contextColors = iv.bgColor;
            row.rightContextColors = iv.iconColor;
            row.clickListener = clickListener;
            // These two flags choose the row background in updateBackground; a single-item list
            // sets both to true.
            row.firstItem = (i == 0);
            row.lastItem = (i == items.size() - 1);
            // bindType 1 passes the entry's gravity value as the icon object and 2 passes its tag;
            // the row's bind treats an Integer as a drawable resource and a String as a file path.
            // Any other bindType skips bind, so the row never inflates and the setRightContext and
            // setContext calls below return without effect.
            switch (bindType) {
                case 1: // 绑定显示图标
                    row.bind(iv.title, iv.gravity, iv.checked);
                    break;
                case 2: // 绑定显示Bitmap
                    row.bind(iv.title, iv.tag, iv.checked);
                    break;
            }
            row.setRightContext(iv.subtitle);
            row.setContext(iv.text);
            // A duplicate code replaces the earlier map entry, while both rows stay in the layout.
            itemMap.put(row.itemId, row);
            addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
