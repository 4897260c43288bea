/*
 * A vertical list of up to maxCount rows, each built from a CotericPaperDetail or an ArticleInfo
 * and showing its title. dataCache maps each item's id to the item; it is used to reject
 * duplicates and, on a click, to hand the clicked item back. Each row carries its id in a view
 * tag. itemClickListener sends code 1 with the item for a tagged row, and code 0 with null for a
 * click on the layout itself, through the CodeCallback set by setOnClickListener(CodeCallback).
 * removeAllViews also clears the cache.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.json.OrderedMap;

import com.torleto.client.R;
import com.torleto.client.entity.room.detail.CotericPaperDetail;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.entity.text.ArticleInfo;
import com.torleto.client.uiBase.ScreenUtils;

import java.util.List;

public class WorkSetTopDataListLayout extends LinearLayout
{

	Context context;
	LayoutInflater inflater;
	/**
	 * Defaults to a cap of 5; setMaxCount raises any lower value to at least 1.
	 */
	private int maxCount = 5;

	/**
	 * Created in init with maxCount as its size argument, and addItem relies on it being non-null.
	 */
	OrderedMap<Long, Object> dataCache = null;
	CodeCallback itemClickCallback = null;

	public WorkSetTopDataListLayout(Context paramContext)
	{
		super(paramContext);
		ScreenUtils.scale(5);
		inflater = null;
		init(paramContext);
	}

	public WorkSetTopDataListLayout(Context paramContext, AttributeSet paramAttributeSet)
	{
		this(paramContext, paramAttributeSet, 0);
		init(paramContext);
	}

	public WorkSetTopDataListLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
	{
		super(paramContext, paramAttributeSet, paramInt);
		ScreenUtils.scale(5);
		inflater = null;
		init(paramContext);
	}

	/**
	 * Skips the item when the cache is full, when its id is 0 or negative, or when the id is
	 * already present. Any type other than the two supported ones gets an id of 0.
	 */
	public void addItem(Object paramObject)
	{
		if (dataCache.size() >= maxCount)
			return;
		long itemId = getDataId(paramObject);
		if (0L >= itemId)
			return;
		if (containsId(itemId))
			return;
		dataCache.insertAt(0, Long.valueOf(itemId), paramObject);
		View localView = createItemView(paramObject);
		localView.setTag(R.id.tag_view_id, Long.valueOf(itemId));
		addView(localView);
	}

	public void addItems(List<RoomDetail> paramList)
	{
		if ((paramList == null) || (paramList.size() <= 0))
			return;
		int i = paramList.size();
		// Visits only the first getMaxCount() entries. A skipped duplicate still uses up one pass
		// of this loop, so fewer than maxCount rows may be added.
		for (int j = 0;j<(i > getMaxCount() ? getMaxCount() : i);j++)
			addItem(paramList.get(j));

	}

	public boolean containsId(long paramLong)
	{
		return (dataCache != null) && (dataCache.containsKey(Long.valueOf(paramLong)));
	}

	private View createItemView(Object paramObject)
	{
		// The inflater is fetched on first use and then reused.
		if (inflater == null)
			inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// Inflated without attaching, so addItem decides when the row is added.
		LinearLayout localLinearLayout = (LinearLayout)inflater.inflate(R.layout.view_work_set_top_data_item, this, false);
		((PaperTitleFlagList) localLinearLayout.findViewById(R.id.titleTags)).showThirdTag();
		TextView localTextView = (TextView)localLinearLayout.findViewById(R.id.content);
		if ((paramObject instanceof CotericPaperDetail))
			localTextView.setText(((CotericPaperDetail)paramObject).title);
		else if ((paramObject instanceof ArticleInfo))
			localTextView.setText(((ArticleInfo)paramObject).title);
		localLinearLayout.setId(paramObject.hashCode());
		// Every row shares itemClickListener, which reads the id tag that addItem sets.
		localLinearLayout.setOnClickListener(this.itemClickListener);
		return localLinearLayout;
	}

	private long getDataId(Object paramObject)
	{
		if ((paramObject instanceof CotericPaperDetail))
			return ((CotericPaperDetail)paramObject).id;
		if ((paramObject instanceof ArticleInfo))
			return ((ArticleInfo)paramObject).id;
		return 0L;
	}

	private void init(Context paramContext)
	{
		context = paramContext;
		setOrientation(1);
		dataCache = new OrderedMap<>(maxCount);
		// Calls the View.OnClickListener overload, so a tap on the layout outside any row reports
		// code 0.
		setOnClickListener(this.itemClickListener);
	}

	private void setPhysicSpace(int paramInt)
	{
		ScreenUtils.scale(paramInt);
	}

	public int getMaxCount()
	{
		return this.maxCount;
	}

	/**
	 * Also clears the cache so that removed ids can be added again.
	 */
	public void removeAllViews()
	{
		super.removeAllViews();
		this.dataCache.clear();
	}

	public void setMaxCount(int paramInt)
	{
		if (paramInt <= 1)
			paramInt = 1;
		maxCount = paramInt;
	}

	/**
	 * This overload only stores the callback; it does not replace the View click listener set in
	 * init.
	 */
	public void setOnClickListener(CodeCallback paramCodeCallback)
	{
		itemClickCallback = paramCodeCallback;
	}

	View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		public void onClick(View paramView)
		{
			// Rows carry an id tag, but the layout itself does not.
			if (paramView.getTag(R.id.tag_view_id) != null)
			{
				if (itemClickCallback == null)
					return;
				itemClickCallback.onCode(1, dataCache.get((Long) paramView.getTag(R.id.tag_view_id)));
				return;
			}
			if (itemClickCallback == null)
				return;
			itemClickCallback.onCode(0, null);
		}
	};
}
