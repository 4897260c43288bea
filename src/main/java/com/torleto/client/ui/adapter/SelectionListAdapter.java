/*
 * Shows UserCandidate names in rows of the selection-list layout and highlights the row at
 * selectedPosition with the background colour. Each bind first resets the row to white, so a
 * recycled row drops any old highlight.
 */
package com.torleto.client.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.list.UserCandidate;

import java.util.List;

public class SelectionListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Must be non-null, because getCount reads its size directly.
     */
    private List<UserCandidate> items;
    /**
     * Starts at 0, so the first row is highlighted until the caller changes it.
     */
    private int selectedPosition = 0;

    /**
     * Overwritten with each row's holder as that row is bound.
     */
    private ItemHolder holder;

    public SelectionListAdapter(Context context, List<UserCandidate> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only stores the index. Rows repaint on their next getView, so the caller must trigger a
     * refresh such as notifyDataSetChanged.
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
            convertView = View.inflate(context, R.layout.support_selection_list_item, null);
            convertView.setTag(holder = new ItemHolder(convertView));
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        holder.nameView.setText(items.get(position).name);

        // The row is painted white first and then overridden for the selected row. Without the
        // reset, a recycled row would keep a previous highlight.
        holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white_pure));
        // An index outside the list, such as -1, leaves every row white.
        if (position == this.selectedPosition) {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.background));
        }

        return convertView;
    }

    private static class ItemHolder {
        TextView nameView;

        LinearLayout rootLayout;

        public ItemHolder(View v) {
            nameView = (TextView)v.findViewById(R.id.tag_list_item_name);
            rootLayout = (LinearLayout)v.findViewById(R.id.tag_list_item_root_layout);
        }
    }

}
