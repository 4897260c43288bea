/*
 * A looping, auto-advancing banner pager. setItems pads the list with a copy of the last item at
 * the front and the first at the back, so n ads become n + 2 pages, and landing on either pad page
 * jumps to the matching real page. While autoScrolling is on, a Handler advances one page every
 * interval milliseconds; a touch pauses it and a release restarts the delay. The first image,
 * loaded through Glide, sets the pager height from its aspect ratio.
 */
package com.torleto.client.widget.mygallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torleto.client.list.PageState;
import com.torleto.client.ui.adapter.AdBannerViewAdpager;
import com.torleto.client.uiBase.ScreenUtils;

import java.util.ArrayList;

public class AdBannerViewPager extends ViewPager {
	private ArrayList<PageState> items;
	private AdBannerViewAdpager adapter;
	private Handler autoScrollHandler;
	private boolean autoScrolling = false;
	/**
	 * Auto-advance delay in milliseconds.
	 */
	private int interval = 5000;
	Context context;
	private boolean round = false;

	private final class BannerTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Before scheduleAutoScroll has run there is no handler, and touches have no effect on
			// scrolling.
			if (autoScrollHandler != null) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					autoScrollHandler.removeCallbacksAndMessages(null);
					autoScrollHandler.sendEmptyMessageDelayed(0, interval);
					break;
				case MotionEvent.ACTION_DOWN:
					autoScrollHandler.removeCallbacksAndMessages(null);
					break;
				}
			}
			// Returning false leaves the event to the ViewPager, so swiping still works.
			return false;
		}

	}

	public int getCount() {
		synchronized (this) {
			return this.items == null ? 0 : this.items.size();
		}
	}
	
	/**
	 * 设置是否需要圆角背景
	 * @param round true 有圆角背景  false 无圆角背景 默认无
	 */
	public void setIsRound(boolean round) {
		this.round = round;
	}

	public AdBannerViewPager(Context context) {
		super(context);
		this.context = context;
		addPageListener();
	}
	
	private void addPageListener() {
		this.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				// 滑到首尾补位页时跳回对应的真实页，实现循环
				if (items != null && items.size() > 2) {
					// The jump is posted and runs after this callback returns. With ads A B C the
					// pages are C A B C A: selecting page 0 jumps to 3, and selecting page 4 jumps
					// to 1.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							if (position == 0) {
								setCurrentItem(items.size() - 2);
							} else if (position == items.size() - 1) {
								setCurrentItem(1);
							}
						}
					});
				}
				    
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int position) {
			}
		});
	}
	
	public void setItems(ArrayList<PageState> items) {
		if (items != null && !items.isEmpty()) {
			Glide.with(this).asBitmap().load(items.get(0).getCursor()).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					// 按首张图片的宽高比调整高度
					RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) getLayoutParams();
					// k is image width over screen width, so a 1080 by 540 image on a 720-pixel
					// screen gives k = 1.5 and a height of 360.
					float k = (float)resource.getWidth() / ScreenUtils.screenWidth;
					lay.height = (int) (resource.getHeight()/ k);
					setLayoutParams(lay);
				}
			});
		}
		// A null list becomes an empty one, so refreshLoop sees a count of 0 and stops scrolling.
		if (items == null) {
			items = new ArrayList<PageState>();
		}
		// The old list is emptied before the reference is switched. The new list is kept by
		// reference and padded in place, so the caller's list gains the two extra items.
		if (this.items != null) {
			synchronized (this.items) {
				this.items.clear();
				this.items = items;
			}
		} else {
			this.items = items;
		}
		PageState first = null;
		// 首尾各补一项，用于循环滚动
		if (this.items.size() > 1) {
			// With a single item no padding is added, and the wrap-around jumps never trigger.
			first = this.items.get(0);
			PageState last = this.items.get(this.items.size() - 1);
			this.items.add(0, last);
			this.items.add(first);
		}
		// A new adapter is created on each call, using the current round setting.
		adapter = new AdBannerViewAdpager(context, round);
		this.setAdapter(adapter);
		adapter.setBanners(this.items);
		refreshLoop();
	}

	private void scheduleAutoScroll() {
		if (autoScrollHandler == null) {
			autoScrollHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					int current = getCurrentItem();
					int newItem = current + 1;
					// Wraps from the last real page (size - 2) back to page 1 and never lands on a
					// pad page: with 5 pages, page 3 goes to 1.
					if (newItem >= items.size() - 1) {
						newItem = 1;
					}
					setCurrentItem(newItem);
					if (autoScrolling) {
						autoScrollHandler.removeCallbacksAndMessages(null);
						autoScrollHandler.sendEmptyMessageDelayed(0, interval);
					}
				}
			};
			// When the handler is first created, a message is queued only if scrolling is on; an
			// existing handler always has its queue reset and one message queued.
			if (autoScrolling) {
				autoScrollHandler.removeCallbacksAndMessages(null);
				autoScrollHandler.sendEmptyMessageDelayed(0, interval);
			}
		} else {
			autoScrollHandler.removeCallbacksAndMessages(null);
			autoScrollHandler.sendEmptyMessageDelayed(0, interval);
		}
	}
	
	/**
	 * Does not clear pending messages, and only sets the flag when no handler exists yet.
	 */
	public void startAutoScroll() {
		autoScrolling = true;
		if (autoScrollHandler != null) {
			autoScrollHandler.sendEmptyMessageDelayed(0, interval);
		}
	}
	
	public void refreshLoop() {
		int count = getCount();
		// Scrolling needs at least two items; setCurrentItem(1) starts on the first real ad, past
		// the front pad page.
		if (count > 1) {
			setOnTouchListener(new BannerTouchListener());
			setCurrentItem(1);
			autoScrolling = true;
			scheduleAutoScroll();
		} else {
			autoScrolling = false;
			if (autoScrollHandler != null)
				autoScrollHandler.removeCallbacksAndMessages(null);
		}
	}

	public void stopAutoScroll() {
		autoScrolling = false;
		if (autoScrollHandler != null)
			autoScrollHandler.removeCallbacksAndMessages(null);
	}

	public AdBannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		addPageListener();
	}
}
