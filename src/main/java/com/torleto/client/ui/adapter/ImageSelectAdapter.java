/*
 * Feeds image-picker cells from a list of MediaSettings. Each entry renders as either a thumbnail
 * preview or an "add" slot, depending on its autoPlay flag. getView inflates a cell and caches its
 * views in a holder once per recycled cell, then refreshes the position tag on every bind. Taps go
 * to the CodeCallback set through setListener: code 1 with the tapped position for a preview, and
 * code 0 for the add slot. A positive maxCount hides the add slot once the list grows beyond it.
 */
package com.torleto.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.callback.CodeCallback;

import com.torleto.client.R;
import com.torleto.client.entity.media.MediaSettings;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.widget.ImageSelect.loader.ThumbnailLoader;

import java.util.ArrayList;

public class ImageSelectAdapter extends BaseAdapter {

    private ArrayList<MediaSettings> items = null;
    /**
     * Zero or less disables the limit. Only the add-slot visibility check in getView reads it.
     */
    public int maxCount = 0;
    private Context context;
    /**
     * Must be set before any cell is tapped, because the click handler calls it without a null
     * check.
     */
    CodeCallback listener = null;

    public ImageSelectAdapter(Context context, ArrayList<MediaSettings> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(CodeCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list yields an empty adapter instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public MediaSettings getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MediaSettings item = getItem(position);
        ImageHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.support_image_select_item, null);
            holder = new ImageHolder();
            holder.previewView = (ImageView) convertView.findViewById(R.id.image_select_preview);
            holder.addView = (ImageView) convertView.findViewById(R.id.image_select_add);
            holder.contentLayout = (LinearLayout)convertView.findViewById(R.id.image_select_middle);
            convertView.setTag(holder);

            // One listener is made per inflated cell and tells its two targets apart by view id,
            // so it keeps working after the cell is recycled for another position.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.image_select_middle:
                            // The tag is the Integer position written on each bind, so the
                            // callback receives the row currently shown, not the row the cell was
                            // first created for.
                            listener.onCode(1, v.getTag());
                            break;
                        case R.id.image_select_add:
                            listener.onCode(0, null);
                            break;
                    }
                }
            };

            holder.addView.setOnClickListener(clickListener);
            holder.contentLayout.setOnClickListener(clickListener);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }

        // Rewritten on every bind because a recycled cell still carries the previous row's
        // position.
        holder.contentLayout.setTag(Integer.valueOf(position));
        if (item.autoPlay) {
            // 添加按钮
            if (maxCount > 0 && this.getCount() > maxCount) {
                holder.previewView.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.GONE);
                holder.addView.setVisibility(View.GONE);
            } else {
                holder.previewView.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.GONE);
                holder.addView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.previewView.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.addView.setVisibility(View.GONE);

            // Stores the file path on the preview under the thumbnail loader's tag key before the
            // load starts.
            holder.previewView.setTag(ThumbnailLoader.getTagKey(), item.filePath);
            ImageLoadHelper.loadSizedObject(context, holder.previewView, item.filePath, 0, 0);
        }

        return convertView;    }

    private class ImageHolder {
        ImageView previewView;
        ImageView addView;
        LinearLayout contentLayout;
    }
}
