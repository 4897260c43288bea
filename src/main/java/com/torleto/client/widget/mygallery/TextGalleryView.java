/*
 * A ViewPager that cycles text items automatically on a Handler timer and ignores all touch input.
 * setItems installs a new adapter and starts the timer when there are two or more items. start
 * jumps to page count × 1000, and each tick moves one page forward, maps the page back to an item
 * with modulo, reports that item's icon through the click listener and schedules the next tick.
 * Pages slide vertically through CarouselPageTransformer, and stop, release and resumeAutoScroll
 * set the autoScrolling flag that each tick checks.
 */
package com.torleto.client.widget.mygallery;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.callback.TripleCallback;

import com.torleto.client.list.PairInfo;
import com.torleto.client.ui.adapter.TextGalleryViewAdpager;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class TextGalleryView extends ViewPager {
	Context context;

	private List<PairInfo> items = new ArrayList<>();
	private TextGalleryViewAdpager pagerAdapter;
	private Handler autoScrollHandler; //自动滚动
	private TripleCallback clickListener;
	private boolean autoScrolling = false;
	/**
	 * Defaults to 4000 ms; setIsMarquee(true) raises it to 5000, and setting marquee back to false
	 * does not lower it again.
	 */
	private int intervalMs = 4000;
	private boolean marquee = false;
	public TextGalleryView(Context context) {
		super(context);
		this.context = context;
		initPager();
	}

	private void initPager() {
		setPageTransformer(true, new CarouselPageTransformer());
		setOverScrollMode(View.OVER_SCROLL_NEVER); // 关闭越滚动效果
		ResUtils.getColor(2131099741);
	}
	public int getCount() {
		synchronized (this) {
			// items is created at construction and never reassigned, so the null check never
			// triggers.
			return null == items ? 0 : items.size();
		}
	}

	public void setClickListener(TripleCallback clickListener) {
		this.clickListener = clickListener;
	}

	/*
	设置文本是固定显示，还是滚动显示
	 */
	public void setIsMarquee(boolean isMarquee) {
		// The marquee flag reaches the adapter only if one already exists; setItems builds a new
		// adapter without passing this flag on.
		if (null != pagerAdapter)
			pagerAdapter.setMarquee(isMarquee);
		marquee = isMarquee;
		if (marquee) {
			intervalMs = 5000;
		}
	}

	public void setTextColor(int color) {
		if (null != pagerAdapter) {
			pagerAdapter.setTextColor(color);
		}
	}

	private void scheduleNextPage() {
		if (null == autoScrollHandler) {
			// Only the first call creates the handler. Each call clears any pending message and
			// posts a new one.
			autoScrollHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Page indexes grow past the item count, so modulo maps them back; with 3
					// items, start lands on page 3000, and the first tick moves to 3001, which is
					// item 1.
					final int nextPage = getCurrentItem() + 1;
					setCurrentItem(nextPage);
					if (autoScrolling) {
						int itemIndex = nextPage % items.size();
						if (null != clickListener)
							clickListener.onTriple(1, items.get(itemIndex).iconRes, null, null);
						// The next delay is computed for the page just shown, so a long marquee
						// title holds its own page longer.
						autoScrollHandler.sendEmptyMessageDelayed(0, pageDelay(nextPage));
					}
				}
			};
		}
		// Clearing pending messages before posting keeps repeated calls from stacking ticks.
		autoScrollHandler.removeCallbacksAndMessages(null);
		if (autoScrolling ) {
			autoScrollHandler.sendEmptyMessageDelayed(0, pageDelay(getCurrentItem()));
		}
	}

	/**
	 * How long the given page stays. In marquee mode long titles get extra time: for example, if
	 * the title scales to 720 px on a 540 px screen, (720 - 540) / 12 = 15, so the delay becomes
	 * intervalMs + 15000.
	 */
	private int pageDelay(int page) {
		if (!marquee) {
			return intervalMs;
		}
		int itemIndex = page % items.size();
		int textLength = 12 * items.get(itemIndex).text.length(); //12dp为一个汉字的长度
		textLength = ScreenUtils.scale(textLength);
		int screenWidth = ScreenUtils.screenWidth;
		if (textLength > screenWidth) {
			int offsetLength = (textLength - screenWidth) / 12;
			return intervalMs + offsetLength * 1000;
		}
		return intervalMs;
	}

	public void setItems(List<PairInfo> items, int textColor) {
		this.items.clear();
		this.items.addAll(items);
		pagerAdapter = new TextGalleryViewAdpager(context, textColor);
		pagerAdapter.setItems(this.items);
		setAdapter(pagerAdapter);
		// With a single item (or none), page 0 is shown and the timer is stopped.
		if (this.items.size() > 1) {
			start();
		}
		else {
			setCurrentItem(0);
			stop();
		}
		if (null != clickListener && !this.items.isEmpty()) {
			// Reports the first item's icon right away, because the first timer tick reports only
			// the page after it.
			clickListener.onTriple(1, items.get(0).iconRes, null, null); //初始化图标
		}
	}

	/**
	 * Before the handler exists, this only sets the flag and no tick is scheduled until start is
	 * called.
	 */
	public void resumeAutoScroll() {
		autoScrolling = true;
		if (null != autoScrollHandler) {
			scheduleNextPage();
		}
	}

	public void recycle() {
		if (null != pagerAdapter)
			pagerAdapter.setCentered();
	}

	public void start() {
		if (getCount() > 0) {
			// For example, with 3 items this jumps to page 3000, which maps to item 0.
			setCurrentItem(getCount() * 1000);
			autoScrolling = true; //设置定时器，自动滚动
			scheduleNextPage();
			return;
		}
		// With no items, the flag is cleared and any pending tick is dropped.
		autoScrolling = false;
		if (null != autoScrollHandler)
			autoScrollHandler.removeCallbacksAndMessages(null);
	}
	public void stop() {
		autoScrolling = false;
		if (null != autoScrollHandler)
			autoScrollHandler.removeCallbacksAndMessages(null);
	}
	private class CarouselPageTransformer implements PageTransformer {

		/**
		 * Pages outside [-1, 1] are hidden. Visible pages cancel the horizontal swipe with
		 * translationX and move by position × height on the Y axis, so the text slides vertically.
		 */
		@Override
		public void transformPage(View page, float position) {
			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				page.setAlpha(0);

			} else if (position <= 1) { // [-1,1]
				page.setAlpha(1);
				page.setTranslationX(page.getWidth() * -position); // 抵消当前item的滑动
				float yPosition = position * page.getHeight(); // 设置Y方向上的位移
				page.setTranslationY(yPosition);

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				page.setAlpha(0);
			}
		}
	}

	public TextGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPager();
	}

	public void setItemIcon(int index, int resId){
		// index must be within the current items, or get throws IndexOutOfBoundsException.
		items.get(index).iconRes = resId;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches are neither intercepted nor handled, so pages change only through the timer or
		// direct calls.
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
 		return false;
	}

	/**
	 * Drops the handler entirely; a later start or setItems creates a new one.
	 */
	public void release() {
		autoScrolling = false;
		if (null != autoScrollHandler) {
			autoScrollHandler.removeCallbacksAndMessages(null);
			autoScrollHandler = null;
		}
	}
}
