/*
 * Binds personality tag entries to rows of the shared selection-list layout, showing each entry's
 * m_name on a white background. Row views are built once per recycled row and reached through a
 * holder stored as the row's tag.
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
import com.torleto.client.model.overt.UserPersonalityTagInfo;

import java.util.List;

public class PersonalityTagAdapter extends BaseAdapter {

    private Context context;
    /**
     * Must be non-null, because getCount reads its size directly.
     */
    private List<UserPersonalityTagInfo> items;

    /**
     * Holds the holder of the row bound most recently; getView reassigns it on each call.
     */
    private PersonalityHolder holder;

    public PersonalityTagAdapter(Context context, List<UserPersonalityTagInfo> items) {
        this.context = context;
        this.items = items;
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
            convertView.setTag(holder = new PersonalityHolder(convertView));
        } else {
            // A recycled row reuses its cached holder, so the findViewById lookups are skipped.
            holder = (PersonalityHolder) convertView.getTag();
        }

        holder.nameView.setText(items.get(position).m_name);

        // Set on every bind so a recycled row never keeps a colour from elsewhere.
        holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white_pure));

        return convertView;
    }

    /**
     * Static, so it keeps no reference to the adapter. Both ids come from the selection-list
     * layout.
     */
    private static class PersonalityHolder {
        TextView nameView;

        LinearLayout rootLayout;

        public PersonalityHolder(View v) {
            nameView = (TextView)v.findViewById(R.id.tag_list_item_name);
            rootLayout = (LinearLayout)v.findViewById(R.id.tag_list_item_root_layout);
        }
    }
}
