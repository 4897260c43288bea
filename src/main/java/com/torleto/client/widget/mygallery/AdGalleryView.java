/*
 * An auto-advancing ViewPager over ActionHolder items that moves forward one page every 3 seconds.
 * setItems hands the list to the adapter and restarts scrolling from page 1000 * count. A
 * touch-down cancels pending advances and a release queues one after 3 seconds. Detaching from the
 * window clears the queue, and reattaching reschedules if scrolling was on.
 */
package com.torleto.client.widget.mygallery;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.torleto.client.list.ActionHolder;
import com.torleto.client.ui.adapter.AdGalleryViewAdpager;

import java.util.ArrayList;

public class AdGalleryView extends ViewPager {

	private final class GalleryTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// The listener is set only in startAutoScroll, in the same call that creates the
				// handler, so the handler exists by the time a touch arrives.
				autoScrollHandler.sendEmptyMessageDelayed(0, 3000);
				break;
			case MotionEvent.ACTION_DOWN:
				autoScrollHandler.removeCallbacksAndMessages(null);
				break;
			}
			return false;
		}

	}

	private ArrayList<ActionHolder> items;
	private AdGalleryViewAdpager adapter;
	private Handler autoScrollHandler;
	private boolean autoScrolling = false;
	Context context;

	public int getCount() {
		synchronized (this) {
			return this.items == null ? 0 : this.items.size();
		}
	}

	public AdGalleryView(Context context) {
		super(context);
		this.context = context;
		initAdapter();
	}

	private void initAdapter() {
		adapter = new AdGalleryViewAdpager(context);
		this.setAdapter(adapter);
	}

	/**
	 * The previous list is cleared unless it is the one passed; the passed list is kept by reference.
	 */
	public void setItems(ArrayList<ActionHolder> images) {
		if (this.items != null) {
			synchronized (this.items) {
				if (this.items != images)
					this.items.clear();
				this.items = images;
			}
		} else {
			this.items = images;
		}
		adapter.setImages(this.items);
		startAutoScroll();
	}

	private void scheduleAutoScroll() {
		// The handler is created once. Each call while autoScrolling replaces any pending message
		// with a new one, restarting the chain.
		if (autoScrollHandler == null) {
			autoScrollHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Each message advances one page without wrapping, so the index only grows
					// from its starting point.
					int current = getCurrentItem();
					current += 1;
					setCurrentItem(current);
					if (autoScrolling) {
						autoScrollHandler.sendEmptyMessageDelayed(0, 3000);
					}
				}
			};
		}
		if (autoScrolling) {
			// removeMessages(0) ensures a repeated call does not leave two chains of messages
			// running.
			autoScrollHandler.removeMessages(0);
			autoScrollHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	public void startAutoScroll() {
		int count = getCount();
		if (count > 0) {
			setOnTouchListener(new GalleryTouchListener());
			// 从中间位置开始，便于向两侧无限滑动
			setCurrentItem(1000 * count);
			// For 4 items the pager starts at page 4000.
			autoScrolling = true;
			scheduleAutoScroll();
		} else {
			autoScrolling = false;
			if (autoScrollHandler != null)
				autoScrollHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the chain that onDetachedFromWindow cleared.
		if (autoScrolling) {
			scheduleAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (autoScrollHandler != null) {
			// Pending advances are dropped so no page change fires while detached; autoScrolling
			// stays set so that reattaching resumes.
			autoScrollHandler.removeCallbacksAndMessages(null);
		}
		super.onDetachedFromWindow();
	}

	public AdGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAdapter();
	}
}
