/*
 * Abstract pager adapter that builds one full-size image page per position, choosing the image
 * source from the attachment that getItem returns; subclasses such as the one in the pick layout
 * override getCount and getItem to read their own data.
 */
package com.torleto.client.widget.imagepick.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.torleto.client.R;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.widget.TouchImageView;
import com.torleto.platform.libs.Media.MediaFileUtil;

import java.util.ArrayList;

public abstract class MediaPickAdapter extends PagerAdapter {
	Context context= null;
	ArrayList<MediaAttachment> items= null;
	
	
	public MediaPickAdapter(Context context) {
		this.context = context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	
	/**
	 * Reporting every page as POSITION_NONE makes the pager drop and rebuild all pages on
	 * notifyDataSetChanged, which is how a finished download or inserted items become visible.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.layout_item_media_pick, null, false);

		// Get handles to UI views
		ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.image_progress);
		TouchImageView imageView = (TouchImageView) rootView.findViewById(R.id.imageview);
		MediaAttachment attachment = getItem(position);
		if(attachment != null) {
			// A local file that exists wins; otherwise the full URL is used once the attachment is
			// selected or when it has no thumbnail URL, and the thumbnail URL in every other case.
			if(!TextUtils.isEmpty(attachment.filePath) && MediaFileUtil.fileExists(attachment.filePath)) {
				ImageLoadHelper.loadWithPlaceholderView(context, imageView, attachment.filePath, progressBar);
			}else {
				if(attachment.selected || TextUtils.isEmpty(attachment.thumbUrl)) {
					ImageLoadHelper.loadWithPlaceholderView(context, imageView, attachment.url, progressBar);
				}else {
					ImageLoadHelper.loadWithPlaceholderView(context, imageView, attachment.thumbUrl, progressBar);
				}
			}
		}
		
		container.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		return rootView;
	}

	/**
	 * instantiateItem returns the page's root view itself, so an identity comparison matches page
	 * to object.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	public MediaAttachment getItem(int position) {
		if(items != null && position >= 0 && position < items.size())
			return items.get(position);
		return null;
	}
}
