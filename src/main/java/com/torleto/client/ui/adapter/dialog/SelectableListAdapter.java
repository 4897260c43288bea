/*
 * Binds a list of TipDialogInfo entries to rows inflated from item_selectable_tip. Each row shows
 * a title, an optional summary, an optional detail line, an icon, a new-tip badge and, when
 * selection is enabled, a radio-style check image. Selection is held as a list of item type values
 * rather than positions. toggleAt and toggleItem add or remove a type, clearing the others first
 * in single mode, then call notifyDataSetChanged so getView redraws every check image from that
 * list. getView reads the styling fields on each call, and it reassigns the per-row view fields
 * every time, so they refer to the most recently built row.
 */
package com.torleto.client.ui.adapter.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.CodeCallback;

import com.torleto.client.R;
import com.torleto.client.list.TipDialogInfo;
import com.torleto.client.tools.appNewTip.AppNewTipManager;
import com.torleto.client.tools.appNewTip.AppNewTipType;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

/**
 * 可选择的列表
 */
public class SelectableListAdapter extends BaseAdapter {
    // 上下文
    private Context context;
    // 数据项
    private ArrayList<TipDialogInfo> items;

    /**
     * Fetched again from the context on every getView call, so it is null until the first row is
     * built.
     */
    private LayoutInflater inflater;

    // 布局resId
    private int layoutRes;
    // item的backgroundResId
    private int backgroundRes = R.drawable.selector_bg_trans;
    // item的文字颜色
    private int textColorRes = R.color.color_text;

    public CodeCallback selectionListener;
    // item里面的子View
    LinearLayout itemLayout;
    TextView titleView;
    TextView detailView;
    TextView summaryView;
    // "被选择"的item
    private ArrayList<Integer> selectedIds = null;
    // 选择模式: 0 不可选, 1 单选, 其他为多选
    private int selectionMode = 0;

    /**
     * item是否整体垂直居中
     */
    boolean verticalCenter = false;
    /**
     * item是否有margin栏
     */
    boolean marginEnabled = false;
    ImageView iconView;
    ImageView checkView;
    ImageView newTipView;

    /**
     * Applied to each row root in getView, so a change shows on rows built after the next redraw,
     * for example after notifyDataSetChanged.
     */
    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    /**
     * Applied to the title first. A positive info.color or a false keepTextColor then overrides
     * it, so it only shows for items with keepTextColor set and no custom colour.
     */
    public void setTextColorRes(int textColorRes) {
        this.textColorRes = textColorRes;
    }

    /**
     * The list is stored by reference, so later changes to it show once notifyDataSetChanged runs.
     * selectionMode starts at 0, so rows start without a check image.
     */
    public SelectableListAdapter(Context context, ArrayList<TipDialogInfo> items) {
        // 创建的点击监听未被保存使用
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                boolean checked = toggleAt(position);
                CodeCallback listener = selectionListener;
                if (listener != null) {
                    listener.onCode(position, checked);
                }
            }
        };
        this.context = context;
        this.items = items;
        this.layoutRes = R.layout.item_selectable_tip;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view asks for no rows.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position yields null instead of throwing. getItemAt, getView and
        // toggleAt all rely on this to skip missing items.
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * 得到指定位置的item信息
     */
    public TipDialogInfo getItemAt(int position) {
        Object item = getItem(position);
        if (item != null) {
            return (TipDialogInfo) item;
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A position with no item returns the given convertView unchanged, which may be null.
        TipDialogInfo info = getItemAt(position);
        if (info == null) {
            return convertView;
        }
        // 当前item已经"缓存"了view了, 直接返回
        if (info.hasCustomView && info.view != null) {
            return info.view;
        }

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call without attaching it to the parent, and the passed
        // convertView is not reused. The view fields assigned below therefore all point at this
        // new row.
        convertView = inflater.inflate(layoutRes, null);

        itemLayout = convertView.findViewById(R.id.item_layout);
        if (marginEnabled) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in raw pixels, 20 above and 20 below. The new params replace whatever
            // the layout declared for item_layout.
            lp.topMargin = 20;
            lp.bottomMargin = 20;
            itemLayout.setLayoutParams(lp);
        }
        titleView = (TextView) convertView.findViewById(R.id.tip);
        detailView = convertView.findViewById(R.id.detail);
        summaryView = convertView.findViewById(R.id.summary);
        iconView = convertView.findViewById(R.id.iconImage);
        newTipView = convertView.findViewById(R.id.received);
        if (verticalCenter) {
            LinearLayout ll = convertView.findViewById(R.id.vertical_layout);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
            // Changes the existing params object in place. The row has not been laid out yet, so
            // the new gravity is used at its first layout.
            lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
        // checkView is looked up only here. The check image update further down uses the same
        // selectionMode test, so it always works on the view found in this call.
        if (selectionMode != 0) {
            checkView = (ImageView) convertView.findViewById(R.id.checked);
            checkView.setVisibility(View.VISIBLE);
        }
        // 支持resId设置
        convertView.setBackgroundResource(backgroundRes);
        titleView.setTextColor(ResUtils.getColor(textColorRes));
        titleView.setText(info.text == null ? "" : info.text);

        // The row's position is stored as an Integer tag on the row root.
        convertView.setTag(position);
        // 按钮状态
        if (selectedIds != null && selectionMode != 0) {
            // Matching is by info.type, not position. With selectedIds holding [3], every row
            // whose type is 3 shows radio_checked and the others show radio_unchecked.
            checkView.setImageResource(selectedIds.contains(info.type) ? R.drawable.radio_checked : R.drawable.radio_unchecked);
        }
        // A positive info.color is read as a colour state list resource. Zero or a negative value
        // falls back to gray, unless keepTextColor is true, which leaves the textColorRes set
        // above.
        if (info.color > 0) {
            // 自定义颜色
            titleView.setTextColor(ResUtils.getColorStateList(info.color));
        } else if (!info.keepTextColor) {
            // 默认颜色
            titleView.setTextColor(ResUtils.getColor(R.color.color_primary_gray));
        }
        if (!TextUtils.isEmpty(info.subtitle)) {
            summaryView.setText(info.subtitle);
            summaryView.setVisibility(View.VISIBLE);
            // The summary colour is only overridden when positive; otherwise the layout's colour
            // stays.
            if (info.summaryColor > 0) {
                summaryView.setTextColor(ResUtils.getColor(info.summaryColor));
            }
        } else {
            summaryView.setVisibility(View.GONE);
        }
        // The detail line depends on info.checked, which setAllChecked changes, not on
        // selectedIds. Its colour comes from info.code when that is positive.
        if (info.title != null && info.checked) {
            detailView.setText(info.title);
            detailView.setVisibility(View.VISIBLE);
            if (info.code > 0) {
                detailView.setTextColor(ResUtils.getColorStateList(info.code));
            }
        } else {
            detailView.setVisibility(View.GONE);
        }
        // icon
        // the icon that the (type, text, icon) constructor keeps in gravity
        if (info.gravity > 0) {
            iconView.setImageResource(info.gravity);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        // The badge needs both a tip type other than NONE and the manager reporting that tip as
        // shown.
        if (info.newTip != AppNewTipType.NONE && AppNewTipManager.isTipShown(info.newTip)) {
            newTipView.setVisibility(View.VISIBLE);
        } else {
            newTipView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 选中指定item
     *
     * @return 状态
     */
    public boolean toggleAt(int position) {
        // An out-of-range position gives a null item, so this returns false and leaves the
        // selection unchanged.
        TipDialogInfo item = getItemAt(position);
        return toggleItem(item);
    }

    /**
     * 选中item
     *
     * @return 状态
     */
    public boolean toggleItem(TipDialogInfo item) {
        // A null item changes nothing and triggers no redraw.
        if (item == null) {
            return false;
        }
        boolean checked = true;
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        if (selectedIds.contains(item.type)) {
            // Integer.valueOf makes this call remove(Object). Passing the raw int would instead
            // remove the element at that index.
            selectedIds.remove(Integer.valueOf(item.type));
            checked = false;
        } else {
            // In single mode (1), selecting type 5 while [3] is selected clears the list and
            // leaves [5], returning true. Toggling 5 again removes it and returns false. In mode 0
            // types are still recorded, but getView draws no check image.
            if (selectionMode == 1) {
                // 清空已经选择的
                selectedIds.clear();
            }
            selectedIds.add(item.type);
        }
        // Redraws every row so that all check images reflect the new selection.
        notifyDataSetChanged();
        return checked;
    }

    /**
     * The selection is kept across the swap, so a type selected before stays checked on any row of
     * the new list with the same type.
     */
    public void setItems(ArrayList<TipDialogInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 全选/全不选
     */
    public void setAllChecked(boolean checked) {
        // A null or empty list is ignored and causes no redraw.
        if (items != null && items.size() > 0) {
            for (TipDialogInfo info : items) {
                info.checked = checked;
            }
            notifyDataSetChanged();
        }
    }

}
