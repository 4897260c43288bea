/*
 * A paged icon menu that holds a list of BaseMessage items. It splits them into pages of 8 (4
 * columns by 2 rows), shows the pages in a ViewPager and keeps a row of indicator dots in step
 * with the pager. The child views are inflated only on the first onSizeChanged; before that,
 * setItems just stores the list. After that, setItems and any later size change rebuild the pager
 * adapter and the dots through refreshPages. IcoMenuViewPagerAdapter and PageItemAdapter read the
 * items back through getCount, getItem and getPaperCount, and send taps to the one
 * OnIcoSelectListener.
 */
package com.torleto.client.widget.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.torleto.client.R;
import com.torleto.client.list.BaseMessage;
import com.torleto.client.uiBase.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class IcoMenuLayout extends LinearLayout {
	/**
	 * Shared with the adapters through getCount and getItem. setItems replaces the contents rather
	 * than the list object, so adapters holding this layout see the new items.
	 */
	List<BaseMessage> items = new ArrayList<>(4);
	private int layoutWidth;
	private int layoutHeight;
	private Context context;
    private ViewPager viewPager;
	private LinearLayout tabContainer;
	private OnIcoSelectListener selectListener;  
	/**
	 * Set once the views are inflated in onSizeChanged. Until then viewPager and tabContainer are
	 * null, so refreshPages must not run.
	 */
	private boolean initialized = false;
	
	public IcoMenuLayout(Context context) {
		this(context, null);
	}
	
	public IcoMenuLayout(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public IcoMenuLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}
	
	public int getCount() {
		return items.size();
	}
	
	/**
	 * An out-of-range index yields null instead of an exception; the click listener and
	 * PageItemAdapter.getView both check for null.
	 */
	public BaseMessage getItem(int index) {
		if (index < 0 || index >= items.size())
			return null;
		return items.get(index);
	}
	
	public int getLayoutHeight() {
		return layoutHeight;
	}
	
	public int getLayoutWidth() {
		return layoutWidth;
	}
	
	/**
	 * An exact spec is used as given. Otherwise the size falls back to 200 scaled by ScreenUtils:
	 * under AT_MOST it is capped by the limit (AT_MOST 150 gives the smaller of scaled 200 and
	 * 150), and under UNSPECIFIED it is used as is.
	 */
	private int measureHeight(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode != MeasureSpec.EXACTLY) {
			int defsize = ScreenUtils.scale(200);
			if (mode == MeasureSpec.AT_MOST) {
				size = Math.min(defsize, size);
			} else {
				size = defsize;
			}
		}
		return size;
	}
	
	/**
	 * Same rule as measureHeight, applied to the width spec.
	 */
	private int measureWidth(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode != MeasureSpec.EXACTLY) {
			int defsize = ScreenUtils.scale(200);
			if (mode == MeasureSpec.AT_MOST) {
				size = Math.min(defsize, size);
			} else {
				size = defsize;
			}
		}
		return size;
	}
	
	/**
	 * A null list is ignored and the old items stay. The elements are copied into the field, so
	 * later changes to the caller's list do not show here.
	 */
	public void setItems(List<BaseMessage> items) {
		if (items == null)
			return;
		synchronized (this) {
			this.items.clear();
			this.items.addAll(items);
			// Before the first size change the views do not exist; the stored items are picked up
			// when initViews calls refreshPages.
			if (initialized)
				refreshPages();
		}
		
	}
	
	/**
	 * Pages needed for every item, rounded up: 9 items at 8 per page gives ceil(1.125) = 2, and no
	 * items gives 0.
	 */
	public int getPaperCount() {
		int count = items.size();
		int perpage = getDefaultPerPage();
		return (int)Math.ceil(count / (float)perpage);
	}
	
	public OnIcoSelectListener getSelectListener() {
		return selectListener;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent measure runs first so the children get measured. The view's own size is then
		// replaced with the values from measureWidth and measureHeight, which are also cached for
		// the getters.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		layoutWidth = measureWidth(widthMeasureSpec);
		layoutHeight = measureHeight(heightMeasureSpec);
		this.setMeasuredDimension(layoutWidth, layoutHeight);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first size change inflates the children and attaches the page listener; any later
		// size change only rebuilds the pages.
		if (!initialized) {
			initialized = true;
			initViews();
			bindPageListener();
		} else {
			refreshPages();
		}
	}
	
	public static int getDefaultFaceColums() {
		return 4;
	}
	
	public static int getDefaultFaceRows() {
		return 2;
	}
	
	public static int getDefaultPerPage() {
		return getDefaultFaceColums() * getDefaultFaceRows();
	}
	
	// 按页数增减页码指示点，并选中当前页
	private void setTabPageNumberIndex(int index) {
		// With at least as many dots as pages, extra dots are hidden rather than removed; with
		// fewer, new 8 by 8 dots are appended. For example, 2 pages and 3 dots hides dot 2, and 3
		// pages and 1 dot adds dots 1 and 2.
		int pcount = getPaperCount();
		int ccount = tabContainer.getChildCount();
		for (int i = 0; i < Math.max(ccount, pcount); i++) {
			ImageView v;
			if (pcount <= ccount) {
				if (i >= pcount) {
					tabContainer.getChildAt(i).setVisibility(GONE);
					continue;
				} else {
					v = (ImageView)tabContainer.getChildAt(i);
				}
			} else {
				if (i < ccount) {
					v = (ImageView)tabContainer.getChildAt(i);
				} else {
					v = new ImageView(context);
					v.setBackgroundResource(R.drawable.sel_tab_number_index);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtils.scale(8), ScreenUtils.scale(8));
					v.setLayoutParams(lp);
					// The margins go onto the params object already set on the view, so they still
					// apply.
					lp.leftMargin = ScreenUtils.scale(3);
					lp.rightMargin = ScreenUtils.scale(3);
					tabContainer.addView(v);
				}
			}
			// Each dot gets its position as its id, and only the dot at index is selected so that
			// its drawable state marks the current page.
			v.setId(i);
			v.setSelected(i == index);
			v.setVisibility(VISIBLE);
		}
	}
	
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this layout itself, which must then contain a ViewPager with id pager and
		// a LinearLayout with id tabgrid.
		inflater.inflate(R.layout.icomenu_layout, this);
		viewPager = (ViewPager)findViewById(R.id.pager);
		tabContainer = (LinearLayout)findViewById(R.id.tabgrid);
		
		refreshPages();
	}
	
	private void bindPageListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The dots follow onPageScrolled rather than onPageSelected, using the leftmost
				// visible page. They are updated on every scroll frame, so during a backward drag
				// the selection moves before the page settles.
				setTabPageNumberIndex(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	private void refreshPages() {
		// A new adapter makes the ViewPager read getPaperCount again and recreate every page; the
		// dots are then cleared and rebuilt with page 0 selected.
		IcoMenuViewPagerAdapter pageradapter = new IcoMenuViewPagerAdapter(this);
		viewPager.setAdapter(pageradapter);
		tabContainer.removeAllViews();
		setTabPageNumberIndex(0);
		// The dots are shown only when there are two or more pages.
		if (getPaperCount() > 1) {
			tabContainer.setVisibility(VISIBLE);
		} else {
			tabContainer.setVisibility(GONE);
		}
	}
	
	/**
	 * Keeps the first non-null listener; once one is set, later calls do nothing.
	 */
	public void setSelectedListener(OnIcoSelectListener listener) {
		if (selectListener == null) {
			selectListener = listener;
		}
	}
	
	public interface OnIcoSelectListener {
		/**
		 * id receives the tapped item's type field, and the pager adapter passes null as args.
		 */
		void onSelect(int id, IcoMenuLayout view, Object args);
	}
}
