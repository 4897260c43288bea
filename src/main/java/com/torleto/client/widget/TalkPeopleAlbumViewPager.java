/*
 * Pager over image URLs that loops and auto-advances. setItems pads the list with a copy of the
 * last item at the front and of the first item at the end, installs a fresh adapter, and starts or
 * stops auto-scroll. A page listener jumps from either padding page to the matching real page, so
 * swiping wraps around. While autoScrolling is set, a Handler advances one page every
 * scrollIntervalMs, and a touch listener holds the timer while a finger is down.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.torleto.client.ui.adapter.TalkPeopleAlbumViewAdapter;

import java.util.ArrayList;

public class TalkPeopleAlbumViewPager extends ViewPager {

	private ArrayList<String> items;
	private boolean autoScrolling = false;
	private Handler autoScrollHandler;
	private int scrollIntervalMs = 5000;
	Context context;
	private TalkPeopleAlbumViewAdapter adapter;

	/**
	 * Counts padded entries, so a list of three URLs reports five; a single URL is not padded and
	 * reports one.
	 */
	public int getCount() {
		synchronized (this) {
			if (items == null)
				return 0;
			return items.size();
		}
	}

	public void setItems(ArrayList<String> items) {
		// When a different list replaces the current one, the old list is cleared under its own
		// lock before the field is switched.
		if (this.items != null && this.items != items) {
			synchronized (this.items){
				this.items.clear();
				this.items = items;
			}
		} else {
			this.items = items;
		}

		// Pad both ends with the opposite end's item so the pager can wrap around.
		if (this.items.size() > 1) {
			// For [a, b, c] the list becomes [c, a, b, c, a]. The padding is added to the list
			// that was passed in, so the caller's list grows too.
			String firstStr = this.items.get(0);
			String lastStr = this.items.get(this.items.size() - 1);
			this.items.add(0, lastStr);
			this.items.add(firstStr);
		}

		adapter = new TalkPeopleAlbumViewAdapter(context);
		setAdapter(adapter);
		adapter.setImageUrls(this.items);
		updateAutoScroll();
	}

	private void startAutoScroll() {
		if (autoScrollHandler == null) {
			autoScrollHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// Advances one page and wraps at the trailing padding. With five padded
					// entries, moving on from page 3 gives index 4, which is at least size - 1, so
					// the index goes back to 1.
					int index = getCurrentItem() + 1;
					index = index >= (items.size() - 1) ? 1 : index;
					setCurrentItem(index);
					if (autoScrolling) {
						// Clearing first leaves only one pending tick, however often the timer is
						// restarted.
						autoScrollHandler.removeCallbacksAndMessages(null);
						autoScrollHandler.sendEmptyMessageDelayed(0, scrollIntervalMs);
					}
				};
			};

			if (autoScrolling) {
				autoScrollHandler.removeCallbacksAndMessages(null);
				autoScrollHandler.sendEmptyMessageDelayed(0, scrollIntervalMs);
			}
		} else {
			autoScrollHandler.removeCallbacksAndMessages(null);
			autoScrollHandler.sendEmptyMessageDelayed(0, scrollIntervalMs);
		}
	}

	private void initPageListener() {

		OnPageChangeListener listener = new OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {

				// Only padded lists, with more than two entries, need the jump. Posting it defers
				// the jump until after this selection callback returns.
				if (null != items && items.size() > 2) {
					Handler handler = new Handler();
					handler.post(new Runnable() {

						@Override
						public void run() {
							// With [c, a, b, c, a], landing on 0 jumps to 3 (the real c), and
							// landing on 4 jumps to 1 (the real a).
							if (position == 0) {
								TalkPeopleAlbumViewPager.this.setCurrentItem(items.size() - 2);
							} else if (position == items.size() - 1) {
								TalkPeopleAlbumViewPager.this.setCurrentItem(1);
							}

						}
					});

				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		};

		addOnPageChangeListener(listener);
	}

	public void updateAutoScroll() {
		// Looping needs more than one page. Position 1 is the first real page after padding.
		if (getCount() > 1) {
			setOnTouchListener(new PauseOnTouchListener());
			// We'll start from the "first screen"
			setCurrentItem(1);
			autoScrolling = true;
			startAutoScroll();
		} else {
			autoScrolling = false;
			if (autoScrollHandler != null) {
				autoScrollHandler.removeCallbacksAndMessages(null);
			}
		}
	}

	/**
	 * Clears the flag so the handler does not reschedule itself, and drops any pending tick.
	 * updateAutoScroll, or setItems through it, turns scrolling back on.
	 */
	public void stopAutoScroll() {
		autoScrolling = false;
		if (autoScrollHandler != null) {
			autoScrollHandler.removeCallbacksAndMessages(null);
		}
	}

	public TalkPeopleAlbumViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPageListener();
	}

	public TalkPeopleAlbumViewPager(Context context) {
		super(context);
		this.context = context;
		initPageListener();
	}

	/**
	 * ACTION_DOWN drops the pending tick so the page does not move under the finger, and ACTION_UP
	 * or ACTION_CANCEL schedules a fresh full interval. Returning false lets the pager still
	 * handle the swipe.
	 */
	private final class PauseOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (autoScrollHandler != null) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					autoScrollHandler.removeCallbacksAndMessages(null);
					autoScrollHandler.sendEmptyMessageDelayed(0, scrollIntervalMs);
					break;

				case MotionEvent.ACTION_DOWN:
					autoScrollHandler.removeCallbacksAndMessages(null);
					break;
				}
			}
			return false;
		}

	}
}
