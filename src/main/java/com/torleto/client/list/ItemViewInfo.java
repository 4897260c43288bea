package com.torleto.client.list;

import android.content.res.ColorStateList;
import android.view.View;

/**
 * One settings row (SettingListView, SettingItemView): code is the row id, gravity the icon resource
 * (0 for none), checked the new-item dot, flag no padding, text the value, subtitle the right-hand
 * text, mode the row model, tag an icon path, view an attached view, visible the arrow.
 */
public class ItemViewInfo {

    public String title = "";
    public String tag;
    public String subtitle = null;
    public String text = null;
    public int code;
    public int mode = 0;

    public View view;
    public int gravity = 0;
    /**
     * This is a boxed Boolean, so unboxing it after a null assignment throws.
     */
    public Boolean checked = false;
    public boolean visible = true;

    public ColorStateList textColor = null;
    public ColorStateList bgColor = null;
    public ColorStateList iconColor = null;

    public boolean flag = false;

    public ItemViewInfo() {}

    /**
     * Only this constructor sets mode to 1. All others leave it at 0.
     */
    public ItemViewInfo(int code, String title, String text) {
        this.code = code;
        this.title = title;
        this.text = text;
        this.mode = 1;
    }

    public ItemViewInfo(int code, String title, int gravity, boolean checked) {
        this(code, title, gravity, checked, false);
    }

    public ItemViewInfo(int code, String title, int gravity, boolean checked, boolean flag) {
        this(code, title, null, gravity, checked, flag);
    }

    /**
     * The shorter forms pass null for subTitle, and flag defaults to false.
     */
    public ItemViewInfo(int code, String title, String subTitle, int gravity, boolean checked, boolean flag) {
        this.code = code;
        this.title = title;
        this.subtitle = subTitle;
        this.gravity = gravity;
        this.checked = checked;
        this.flag = flag;
    }

}
