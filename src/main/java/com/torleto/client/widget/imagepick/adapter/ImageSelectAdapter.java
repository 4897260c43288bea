/*
 * Lists image folders, showing for each row a thumbnail of the folder's first image and a title
 * built from the folder path and its image count. Rows reuse inflated views through a holder kept
 * in the view's tag, and thumbnails are decoded by one ThumbnailLoader sized to the screen.
 */
package com.torleto.client.widget.imagepick.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.ImageSelect.loader.ThumbnailLoader;
import com.torleto.client.widget.imagepick.model.FolderItem;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectAdapter extends BaseAdapter{
	private ThumbnailLoader thumbnailLoader;
	private Context context;
	private ArrayList<FolderItem> folders;
	public ImageSelectAdapter(Context context, ArrayList<FolderItem> items) {
		this.context = context;
		this.folders = items;
		this.thumbnailLoader = new ThumbnailLoader(ScreenUtils.screenWidth, ScreenUtils.screenHeight);
	}
	
	/**
	 * Keeps the text after the last path separator and appends the count, so /sdcard/DCIM/Camera
	 * with 12 images becomes Camera(12); a path without a separator is kept whole because
	 * lastIndexOf gives -1.
	 */
	private String buildTitle(FolderItem item) {
		String titleString = item.getDirPath();
		titleString = titleString.substring(titleString.lastIndexOf(File.separator) + 1);
		titleString += "(" + item.getImageCount() + ")";
		return titleString;
	}

	@Override
	public int getCount() {
		return folders == null ? 0 : folders.size();
	}

	/**
	 * getItem returns null and getItemId returns 0, so callers must work from the position and the
	 * list they passed in.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageItemHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_image_select, null);
			holder = new ImageItemHolder();
			holder.thumbView = (ImageView) convertView.findViewById(R.id.image_view);
			holder.titleView = (TextView) convertView.findViewById(R.id.title_view);
			
			convertView.setTag(holder);
		}else {
			holder = (ImageItemHolder) convertView.getTag();
		}
		String imagePath = folders.get(position).getFirstImagePath();
		holder.thumbView.setTag(imagePath);
		thumbnailLoader.loadThumbnail(4, imagePath, holder.thumbView);
		String titleString = buildTitle(folders.get(position));
		holder.titleView.setText(titleString);
		return convertView;
	}
	
	private class ImageItemHolder {
		ImageView thumbView;
		TextView titleView;
	}

}
