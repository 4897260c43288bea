/*
 * Shows adapter items as one horizontally scrolling row: a GridView with unlimited columns sits
 * inside a HorizontalScrollView. The scroll view and content layout widths are recomputed from the
 * adapter count, item width and spacing whenever the adapter, the spacing or the adapter's data
 * changes. Click and long-click events from the grid are forwarded to listeners set on this view.
 */
package com.torleto.client.widget.mygallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.torleto.client.R;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.libs.Media.ImageSize;

public class MySimpleGallery extends LinearLayout {
	public Context context;
    ListAdapter adapter;
    /**
     * Registered on the current adapter so that data changes recompute the widths.
     */
    private DataChangeObserver dataObserver=null;
    private LinearLayout contentLayout;
    private HorizontalScrollView scrollView;
    private GridView gridView;
    ImageSize itemSize = new ImageSize(ScreenUtils.scale(94), ScreenUtils.scale(120));
    int spacing = 0;
    AdapterView.OnItemClickListener itemClickListener = null;
    AdapterView.OnItemLongClickListener itemLongClickListener = null;

    class DataChangeObserver extends DataSetObserver {
    	@Override
    	public void onChanged() {
    		updateColumnWidths();
    		super.onChanged();
    	}
    }
    public MySimpleGallery(Context context) {
        super(context);
        this.context = context;
        initView();
    }
    
    public MySimpleGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
    
    void initView() {
	    dataObserver=new DataChangeObserver();
	    LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    vi.inflate(R.layout.view_my_simple_gallery, this, true);
	
	    gridView = (GridView) findViewById(R.id.gridview);
	    gridView.setColumnWidth(itemSize.width);
	    // Unlimited columns keep every item on a single row; the width of that row comes from
	    // updateColumnWidths.
	    gridView.setNumColumns(Integer.MAX_VALUE);
	    contentLayout = (LinearLayout) findViewById(R.id.content_layout);
	    scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
	    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
									int position, long id) {
				if (null != itemClickListener)
					itemClickListener.onItemClick(parent, convertView, position, id);
			}
	    });
	
	    gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View convertView,
										 int position, long id) {
				if (null != itemLongClickListener)
					itemLongClickListener.onItemLongClick(parent, convertView, position,  id);
				// Returns false even when a listener ran, so the long press is never reported as
				// consumed.
				return false;
			}
	    });
    }
    
    /**
     * The scroll view gets the width capped at the screen and the content layout gets the full row
     * width, which lets the content scroll inside it; an empty adapter sets both to 0.
     */
    void updateColumnWidths() {
	    int count = getCount();
	    if (count > 0) {
	        scrollView.getLayoutParams().width = computeWidth(count, false);
	        contentLayout.getLayoutParams().width = computeWidth(count, true);
	    } else {
	        scrollView.getLayoutParams().width = 0;
	        contentLayout.getLayoutParams().width = 0;
	    }
    }
    
    public int getCount() {
    	return (adapter != null ? adapter.getCount() : 0);
    }

    // Without includeSpacing the width is capped at the screen width
    int computeWidth(int count, boolean includeSpacing) {
	    if (count <= 0)
	        return 0;
	
	    // Example: items 100 px wide, 5 items and 10 px spacing give 500 + 10 + 50 = 560; with
	    // includeSpacing false on a 480 px screen the result becomes 480.
	    int result = itemSize.width * count;
	    result += spacing + count * spacing;
	
	    if (!includeSpacing)
	        if (result > ScreenUtils.screenWidth)
	            result = ScreenUtils.screenWidth;
	    return result;
    }
    
    public int getShowCount() {
    	// Adding 0.9 before truncating rounds up any fraction of at least 0.1; for example, a 480
    	// px screen with 100 px items and 10 px spacing gives 4.36 + 0.9 = 5.26, which becomes 5.
    	return (int)((double)(ScreenUtils.screenWidth) / (double)(spacing + itemSize.width ) + 0.9);
    }
    
    public void setAdapter(ListAdapter adapter) {
        if (null != this.adapter) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }

        this.adapter = adapter;
	    // The new adapter must not be null, because it is registered without a check.
	    adapter.registerDataSetObserver(dataObserver);
	    gridView.setAdapter(adapter);
	    updateColumnWidths();
    }

    public void setHorizontalSpacing(int spacing) {
    	// The value is scaled before use, so callers pass unscaled units.
    	this.spacing= ScreenUtils.scale(spacing);
	    gridView.setHorizontalSpacing(this.spacing);
	    updateColumnWidths();
    }
    
    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
    	this.itemClickListener = clickListener;
    }
    
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener clickListener) {
    	this.itemLongClickListener  = clickListener;
    }
}
