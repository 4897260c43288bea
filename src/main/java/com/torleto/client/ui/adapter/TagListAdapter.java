/*
 * Lists UserCandidate rows, each with a name and a coloured description tag, and highlights the
 * row at selectedPosition. The tag's rounded background is rebuilt on every bind from the
 * candidate's color string through DrawableUtil.parseColor, which sets both the fill and a 1-pixel
 * border. The selection is read and written through the getter and setter. The row background is
 * reset to white before the highlight is applied, so recycled rows stay correct.
 */
package com.torleto.client.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.style.DrawableUtil;

import com.torleto.client.R;
import com.torleto.client.list.UserCandidate;

import java.util.List;

public class TagListAdapter extends BaseAdapter {

    private Context context;
    private List<UserCandidate> items;
    /**
     * Starts at 0, so the first row is highlighted until the selection changes.
     */
    private int selectedPosition = 0;

    private TagHolder holder;

    public TagListAdapter(Context context, List<UserCandidate> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Stores the index only; visible rows change once they are bound again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.support_tag_list_item, null);
            convertView.setTag(holder = new TagHolder(convertView));
        } else {
            holder = (TagHolder) convertView.getTag();
        }

        holder.nameView.setText(items.get(position).name);
        holder.tagView.setText(items.get(position).description);

        // A new drawable is made on each bind, because a shared one would carry one row's colour
        // into other rows.
        GradientDrawable bgColor = new GradientDrawable();
        // The corner radius and the stroke width are both in pixels, not dp.
        bgColor.setCornerRadius(10);
        bgColor.setStroke(1, DrawableUtil.parseColor(items.get(position).color));
        bgColor.setColor(DrawableUtil.parseColor(items.get(position).color));
        holder.tagView.setBackgroundDrawable(bgColor);

        // Reset, then override: without the white reset a recycled row could stay highlighted.
        holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white_pure));
        if (position == this.selectedPosition) {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.background));
        }

        return convertView;
    }

    /**
     * Returns the row last chosen through setSelectedPosition, or 0 if none was set.
     */
    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    private static class TagHolder {
        TextView tagView;
        TextView nameView;

        LinearLayout rootLayout;

        public TagHolder(View v) {
            tagView = (TextView)v.findViewById(R.id.tag_list_item_tag);
            nameView = (TextView)v.findViewById(R.id.tag_list_item_name);
            rootLayout = (LinearLayout)v.findViewById(R.id.tag_list_item_root_layout);
        }
    }

}
