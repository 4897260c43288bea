/*
 * A ListView BaseAdapter that shows CourseItem options as item_rent_model rows and highlights one
 * selected index. Each row shows the item's remark in the configured color, an icon and subtitle
 * chosen by the public mode field, and an optional label driven by coverUrl and shareUrl. Child
 * views are looked up once per inflated row and kept in an OptionViewHolder stored as the view
 * tag. setSelectedIndex moves the highlight and redraws every row.
 */
package com.torleto.client.ui.adapter.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.entity.course.CourseItem;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

public class OptionListAdapter extends BaseAdapter {
    /**
     * May be null: getCount then returns 0 and getItem returns null.
     */
    private ArrayList<CourseItem> items = null;
    private LayoutInflater inflater = null;
    private Context context = null;
    private int layoutRes = 0;
    /**
     * Holds a color resource id, not a color value; it is resolved through ResUtils.getColor on
     * each bind.
     */
    private int textColor = R.color.text_white;
    public int mode = 0;//2 使用固定图标, 其他加载图片
    private int selectedIndex = -1;//默认不选中

    private class OptionViewHolder {
        public ImageView iconView;
        public TextView priceView;
        public TextView subtitleView;
        public TextView titleView;
        public ImageView checkIcon;
    }

    public OptionListAdapter(Context context, ArrayList<CourseItem> items) {
        this.context = context;
        this.items = items;
        this.layoutRes = R.layout.item_rent_model;
    }

    /**
     * color must be a color resource id such as R.color.text_white, because it is later passed to
     * ResUtils.getColor.
     */
    public OptionListAdapter(Context context, ArrayList<CourseItem> items,int color) {
        this.context = context;
        this.items = items;
        this.layoutRes = R.layout.item_rent_model;
        this.textColor = color;
    }

    /**
     * Always notifies, so all visible rows rebind. An index that matches no position, such as -1,
     * leaves every row unhighlighted.
     */
    public void setSelectedIndex(int index, boolean update) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }

    }

    @Override
    public CourseItem getItem(int index) {
        // Out-of-range indexes return null instead of throwing. For example, with 3 items, index 3
        // gives null.
        if (items == null || index < 0 || index >= items.size()) {
            return null;
        }

        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseItem item = getItem(position);
        if (item == null) {
            // With no item, the recycled view is handed back as it is, without being rebound.
            return convertView;
        }

        OptionViewHolder holder;
        if (convertView == null) {
            holder = new OptionViewHolder();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated with no root, and the holder is stored in its tag so that
            // recycled rows skip the view lookups.
            convertView = inflater.inflate(this.layoutRes, null, false);

            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.tvSubTitle);
            holder.iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
            convertView.setTag(holder);

        } else {
            holder = (OptionViewHolder) convertView.getTag();
        }
        // Both backgrounds are set because recycled rows may have been selected before.
        if (position == selectedIndex) {
            convertView.setBackgroundResource(R.drawable.bg_rent_item_selected);
        } else {
            convertView.setBackgroundResource(R.drawable.bg_rent_item_normal);
        }

        holder.priceView.setText(item.remark);
        holder.priceView.setTextColor(ResUtils.getColor(textColor));
        holder.priceView.setTag(position);

        // Mode 0 loads the icon from a URL and suffixes the stock with the updated string when
        // sold is 2, otherwise with the stock string. For example, stock 5 with sold 2 gives "5"
        // plus the updated text. Mode 2 uses a fixed icon, and any other mode shows the unit text
        // instead of the stock.
        if (mode == 0) {
            int width = 0;
            int height = 0;
            ImageLoadHelper.loadSizedObject(context, holder.iconView, item.iconUrl, width, height);
            if (item.sold == 2) {
                holder.subtitleView.setText(item.stock + ResUtils.getString(R.string.item_updated));
            } else {
                holder.subtitleView.setText(item.stock + ResUtils.getString(R.string.item_stock));
            }
        } else if (mode == 2) {
            holder.iconView.setImageResource(R.drawable.ic_exam);
            holder.subtitleView.setText(item.stock + ResUtils.getString(R.string.item_stock));
        } else {
            int width = 0;
            int height = 0;
            ImageLoadHelper.loadSizedObject(context, holder.iconView,item.iconUrl, width, height);
            holder.subtitleView.setText(ResUtils.formatResString(R.string.text_unit, new Object[]{}));
        }

        //标签
       if (StringUtils.isEmpty(item.coverUrl) || "0".equals(item.shareUrl)) {
            holder.checkIcon.setVisibility(View.INVISIBLE);
            holder.titleView.setVisibility(View.GONE);
        }else {
           holder.titleView.setText(item.coverUrl);
           if ("1".equals(item.shareUrl)) {
               holder.checkIcon.setVisibility(View.VISIBLE);
           }else {
               // A rounded rectangle filled with the shareUrl color becomes the label's
               // background.
               GradientDrawable myGrad = new GradientDrawable();

               myGrad.setShape(GradientDrawable.RECTANGLE);
               myGrad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
               myGrad.setCornerRadius(20);//圆角
               int color = Color.parseColor("#" + item.shareUrl);
               myGrad.setColor(color);
               holder.titleView.setBackground(myGrad);
               holder.checkIcon.setVisibility(View.INVISIBLE);
           }
           // Visible in both label cases, undoing a GONE left over from a recycled row.
           holder.titleView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
