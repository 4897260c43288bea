/*
 * Shows a capped number of images in one horizontal row where each image overlaps the previous
 * one, inside a FrameLayout. addImage stores each MediaMeta in dataCache keyed by its timestamp
 * and wraps a new ImageView in a padded LinearLayout kept in viewMap under the same key.
 * refreshViews then rebuilds the children in dataCache order, shifting each one right by the image
 * width minus the overlap. A tap on an item reports code 1 with its MediaMeta, and a tap on the
 * empty container reports code 0, both through CodeCallback. onLayout may lower or raise the cap
 * to fit the measured width.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.callback.CodeCallback;
import app.json.OrderedMap;

import com.torleto.client.R;
import com.torleto.client.entity.course.Group;
import com.torleto.client.entity.media.MediaMeta;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.libs.Media.ImageSize;
import com.torleto.platform.tools.ResUtils;

import java.util.HashMap;

public class ImageOverlyList extends FrameLayout {
	Context context;
	private ImageSize imageSize = null;
	private int physicSpace = ScreenUtils.scale(5);// 图片之间的重叠间隔
	/**
	 * Upper bound on the entries addImage accepts; onLayout and setMaxCount can both replace it.
	 */
	private int maxCount = 8;
	/**
	 * viewMap and dataCache share timestamp keys: dataCache decides the order and viewMap holds
	 * the wrapped view for each key.
	 */
	HashMap<Long, View> viewMap = null;
	OrderedMap<Long, MediaMeta>  dataCache = null;
	CodeCallback listener = null;
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Item wrappers carry their timestamp under tagId_mainId, while the container itself
			// has no such tag, which is how the two click codes are told apart.
			if(v.getTag(R.id.tagId_mainId) != null) {
				if(listener != null)
					listener.onCode(1, dataCache.get((Long)v.getTag(R.id.tagId_mainId)));
			} else {
				if(listener != null)
					listener.onCode(0, null);
			}
		}
	};

	public ImageOverlyList(Context context) {
		super(context);
		init(context);
	}

	public ImageOverlyList(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(context);
	}

	public ImageOverlyList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		viewMap = new HashMap<Long, View>(maxCount);
		dataCache = new OrderedMap<Long, MediaMeta> (maxCount);
		// Default image is 23 scaled units square; setPhysicsImageSize can replace it.
		int size = ScreenUtils.scale(23);
		imageSize = new ImageSize(size, size);
		setOnClickListener(clickListener);
	}

	/**
	 * 移除所有子视图
	 * 
	 */
	private void clearViews() {
		super.removeAllViews();
	}

	private ImageView createImageView() {
		LayoutParams lParams = new LayoutParams(imageSize.width, imageSize.height);
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(lParams);
		imageView.setOnClickListener(clickListener);
		return imageView;
	}

	private synchronized void refreshViews() {
		try {
			// This goes through super.removeAllViews, so dataCache and viewMap survive; the public
			// removeAllViews override would empty them too.
			clearViews();
			int leftMargin = 0;
			int viewCount = dataCache.size();
			for (int i = 0; i < viewCount; i++) {
				// Keys found in dataCache but missing from viewMap are skipped, and they take no
				// margin step.
				View itemView = getItemView(dataCache.valueAt(i).timestamp);
				if (itemView == null)
					continue;
				addView(itemView);
				((LayoutParams) itemView.getLayoutParams()).leftMargin = leftMargin;
				// With width 23 px and overlap 5 px, the margins run 0, 18, 36 and so on.
				leftMargin += (imageSize.width - physicSpace);
			}
		} catch (Exception exception) {
			// Any exception ends the rebuild, leaving only the children added so far.
			return;
		}
	}

	public int getMaxCount() {
		return maxCount;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Example: width 180 px with an 18 px step gives max 10. Only a positive result replaces
		// maxCount, and entries already cached are kept.
		int max = getWidth() / (imageSize.width - physicSpace);
		if (max > 0 && max != maxCount)
			maxCount = max;
	}

	@Override
	public void removeAllViews() {
		// Unlike clearViews, this public override also empties both caches, so later addImage
		// calls start from zero.
		super.removeAllViews();
		dataCache.clear();
		viewMap.clear();
	}

	public void setMaxCount(int count) {
		// Zero or negative counts are raised to 1.
		this.maxCount = count <= 1 ? 1 : count;
	}

	public void setOnClickListener(CodeCallback listener) {
		this.listener = listener;
	}

	public void setPhysicSpace(int value) {
		physicSpace = ScreenUtils.scale(value);
	}

	public void setPhysicsImageSize(int value) {
		// Views already created keep their layout params; only new views and margins computed on
		// later refreshes use the new width.
		imageSize.width = ScreenUtils.scale(value);
		imageSize.height = imageSize.width;
	}

	/**
	 * 添加一个数据对
	 * 
	 * @param value
	 * @param isRefresh true,有新增时立即刷新视图，false，需要手动调用refresh()刷新
	 */
	public void addImage(MediaMeta value, boolean isRefresh) {
		// Entries beyond maxCount, and entries with a timestamp already cached, are dropped
		// silently.
		if (dataCache.size() >= maxCount)
			return;
		if (dataCache.containsKey(value.timestamp))
			return;
		dataCache.putIfChanged(value.timestamp, value);
		ImageView imageView = createImageView();
		LinearLayout ll = new LinearLayout(getContext());
		int p = ScreenUtils.scale(10);
		ll.setPadding(p,p,p,p);
		ll.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.addView(imageView);
		ll.setBackground(ResUtils.getDrawable(R.drawable.bg_image_over_group_txt));
		// The timestamp tag is what clickListener uses to look the entry up again in dataCache.
		ll.setTag(R.id.tagId_mainId, value.timestamp);
		viewMap.put(value.timestamp, ll);
		if (isRefresh)
			refreshViews();
		bindImage(imageView, value);
	}

	void bindImage(ImageView view, MediaMeta meta) {
		// A positive sourceType is set as a resource first, but the chain that follows always
		// either starts a load or sets R.drawable.head.
		if(meta.sourceType > 0) {
			view.setImageResource(meta.sourceType);
		}
		if(!TextUtils.isEmpty(meta.tag)) {
			ImageLoadHelper.loadWithDefault(context, view, (Object) meta.tag);
		}else if (!TextUtils.isEmpty(meta.iconUrl)) {
			ImageLoadHelper.loadWithDefault(context, view, (Object) meta.iconUrl);
		}else {
			view.setImageResource(R.drawable.head);
		}
	}
	/**
	 * 添加组件
	 * @param value
	 * @param isRefresh
	 */
	public void addItems(Group value, boolean isRefresh) {
		if(value != null && value.itemCount() > 0) {
			// Takes min(itemCount, maxCount) entries from the front of the group's list, removing
			// them from the list. With 12 items and a cap of 8, 8 are removed and 4 stay. addImage
			// can still drop some of them.
			int i = value.itemCount() > getMaxCount() ? getMaxCount(): value.itemCount();
			for(; i>0; i--) {
				addImage(value.items.remove(0), false);
			}
			if(isRefresh)
			refresh();
		}
	}
	/**
	 * 刷新组件
	 */
	public void refresh() {
		refreshViews();
	}

	private View getItemView(long index) {
		try {
			// An unknown key yields null, which refreshViews skips.
			return viewMap.containsKey(index) ? viewMap.get(index) : null;
		} catch (Exception exception) {
			return null;
		}
	}
}
