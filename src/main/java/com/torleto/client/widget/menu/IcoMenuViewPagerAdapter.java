/*
 * Builds one page for each count from the menu layout's getPaperCount. Each page is a
 * RelativeLayout holding a 4-column GridView whose PageItemAdapter starts at page * 8. The grid's
 * tag stores its page number, so one shared click listener can turn a grid position into an index
 * in the layout's item list and report that item's type to the layout's select listener.
 */
package com.torleto.client.widget.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.torleto.client.R;
import com.torleto.client.list.BaseMessage;
import com.torleto.client.uiBase.ScreenUtils;

public class IcoMenuViewPagerAdapter extends PagerAdapter {
	IcoMenuLayout menuLayout = null;
	
	public IcoMenuViewPagerAdapter(IcoMenuLayout menuLayout) {
		this.menuLayout = menuLayout;
		
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are the RelativeLayout wrappers returned by instantiateItem, so removing the
		// object removes the whole page.
		container.removeView((View)object);
	}
	
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 网格的 tag 为页码，换算成全局下标
			int offset = (Integer)parent.getTag() * IcoMenuLayout.getDefaultPerPage();
			// A tap on position 3 of page 1 reads item 3 + 8 = 11. Past the end getItem returns
			// null and nothing is reported.
			BaseMessage des = menuLayout.getItem(position + offset);
			if (des == null)
				return;
			// With no listener registered, the tap is dropped.
			if (menuLayout.getSelectListener() != null) {
				menuLayout.getSelectListener().onSelect(des.type, menuLayout, null);	
			} 
		}
	};

	@Override
	public int getCount() {
		return menuLayout.getPaperCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Context context = container.getContext();
		RelativeLayout fl = new RelativeLayout(context);
		fl.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		GridView grid = new GridView(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		grid.setLayoutParams(lp);
		grid.setGravity(Gravity.CENTER);
		// The tag must be an Integer page number, because the click listener casts it back.
		grid.setTag(position);
		grid.setOnItemClickListener(itemClickListener);
		grid.setSelector(R.drawable.selector_item_foreground);
		grid.setVerticalSpacing(ScreenUtils.scale(8));
		grid.setHorizontalSpacing(ScreenUtils.scale(8));
		// The offset is page * 8, so page 2 shows items 16 to 23.
		grid.setAdapter(new PageItemAdapter(menuLayout, position * IcoMenuLayout.getDefaultPerPage()));
		int columns = IcoMenuLayout.getDefaultFaceColums();

		grid.setNumColumns(columns);
		fl.addView(grid);
		
		container.addView(fl);
		return fl;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches because instantiateItem returns the same view it adds to the container.
		return view == object;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
