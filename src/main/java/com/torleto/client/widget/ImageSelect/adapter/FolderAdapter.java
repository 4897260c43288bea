package com.torleto.client.widget.ImageSelect.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.client.widget.ImageSelect.model.ImageFolder;

import java.util.ArrayList;
import java.util.List;

/** Rows of the folder pop-up: cover, name and image count; the selected folder is checked. */
public class FolderAdapter extends BaseAdapter {
    private final Activity activity;
    private final ImageSelectSession session;
    private List<ImageFolder> folders;
    private int selectedPosition = 0;

    public FolderAdapter(Activity activity, List<ImageFolder> folders, ImageSelectSession session) {
        this.activity = activity;
        this.session = session;
        this.folders = folders == null ? new ArrayList<ImageFolder>() : folders;
    }

    public void setData(List<ImageFolder> folders) {
        this.folders = folders == null ? new ArrayList<ImageFolder>() : folders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public ImageFolder getItem(int position) {
        return position >= 0 && position < folders.size() ? folders.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        if (selectedPosition == position)
            return;
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_ip_folder_item, parent, false);
        ImageFolder folder = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_folder_name)).setText(folder.name);
        ((TextView) convertView.findViewById(R.id.tv_image_count)).setText(
                activity.getString(R.string.ip_folder_image_count, folder.images.size()));
        ImageView cover = convertView.findViewById(R.id.iv_cover);
        if (folder.cover != null && session.getImageLoader() != null) {
            int size = ScreenUtils.scale(60);
            session.getImageLoader().displayImage(activity, folder.cover.filePath, cover, size, size);
        }
        convertView.findViewById(R.id.iv_folder_check).setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
