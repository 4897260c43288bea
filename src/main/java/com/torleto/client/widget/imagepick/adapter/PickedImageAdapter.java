/*
 * Shows image paths as thumbnails with a check mark and tracks which positions are checked in a
 * SparseBooleanArray. In single-choice mode a tap keeps at most one position checked and redraws
 * the list; otherwise taps toggle one item in place, limited by maxSelect when it is positive.
 * getView redraws checks and tints from the array, so recycled views stay in step with the state.
 */
package com.torleto.client.widget.imagepick.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torleto.client.R;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.ImageSelect.loader.ThumbnailLoader;

import java.util.ArrayList;

public class PickedImageAdapter extends BaseAdapter{
	private ThumbnailLoader thumbnailLoader;
	private Context context;
	private ArrayList<String> paths = null;
	/**
	 * Holds only checked positions, since unchecking deletes the key, so size() is the number
	 * checked.
	 */
	private SparseBooleanArray checked;
	public boolean singleChoice = false;
	/**
	 * Zero or less means no limit in multi-choice mode.
	 */
	public int maxSelect = 0;
	public PickedImageAdapter(Context context, ArrayList<String> paths) {
		this.context = context;
		this.paths = paths;
		this.thumbnailLoader = new ThumbnailLoader(ScreenUtils.screenWidth, ScreenUtils.screenHeight);
		checked = new SparseBooleanArray();
	}

	@Override
	public int getCount() {
		return paths == null ? 0 : paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String imagePath = (String) getItem(position);
		final PickItemHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_image_picked, null);
			holder = new PickItemHolder();
			holder.thumbView = (ImageView) convertView.findViewById(R.id.image_view);
			holder.checkView = (ImageView) convertView.findViewById(R.id.check_view);
			
			// The listener is attached once per inflated view and reads the position from the
			// view's tag at click time, so a recycled view acts on the row it currently shows.
			holder.thumbView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					boolean check = !checked.get(index);
					
					// Tapping the checked item unchecks it; tapping another moves the single check
					// there.
					if(singleChoice) {
						checked.clear();
						if(check) {
							checked.put(index, check);
						}
						
						notifyDataSetChanged();
					} else {
						if(check) {
							// The pick is refused when the count after it would exceed maxSelect.
							// With maxSelect 9 and 8 checked, 8 + 1 > 9 is false, so up to 9 stay
							// checked.
							if(maxSelect > 0 && checked.size() + 1 > maxSelect) {
								Dialogs.showMessage(context, R.string.phone_image_select_exceed_limit);
								return;
							}
							
							checked.put(index, check);
							// The check view is reached through a tag keyed by the layout id, set
							// in getView, and both views are updated directly without a full
							// refresh.
							ImageView checkView = (ImageView) v.getTag(R.layout.layout_item_image_picked);
							checkView.setImageResource(R.drawable.phone_image_select_checked);
							
							((ImageView)v).setColorFilter(context.getResources().getColor(R.color.black_translucent));
						}else {
							checked.delete(index);
							ImageView checkView = (ImageView) v.getTag(R.layout.layout_item_image_picked);
							checkView.setImageResource(R.drawable.phone_image_select_uncheck);
							
							((ImageView)v).setColorFilter(null);
						}
					}
				}
			});
			convertView.setTag(holder);
		}else {
			holder = (PickItemHolder) convertView.getTag();
		}
		holder.thumbView.setTag(position);
		
		holder.thumbView.setTag(ThumbnailLoader.getTagKey(), imagePath);
		holder.thumbView.setTag(R.layout.layout_item_image_picked, holder.checkView);
		holder.checkView.setImageResource(checked.get(position)?R.drawable.phone_image_select_checked : R.drawable.phone_image_select_check_default);
		// The dark tint marks checked items only in multi-choice mode.
		if(!singleChoice && checked.get(position)) {
			holder.thumbView.setColorFilter(context.getResources().getColor(R.color.black_translucent));
		} else {
			holder.thumbView.setColorFilter(null);
		}
		thumbnailLoader.loadThumbnail(4, imagePath, holder.thumbView);
		return convertView;
	}
	
	public void markChecked(int index) {
		checked.put(index, true);
	}
	
	/**
	 * Returns the adapter's own array, so changes made through it show on the next redraw.
	 */
	public SparseBooleanArray getCheckedPositions() {
		return checked;
	}
	
	public void clearChecked() {
		checked.clear();
	}
	
	private class PickItemHolder {
		ImageView thumbView;
		ImageView checkView;
	}

}
