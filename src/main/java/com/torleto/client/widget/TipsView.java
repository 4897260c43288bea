/*
 * Shows a tip bar, inflated from in_toast, that opens and closes by animating its height between 0
 * and maxHeight. A Timer task ticks off the UI thread and posts a code to the handler on each
 * tick. The handler then changes the layout height: code 1 grows it, code 0 shrinks it and code -1
 * forces the final collapse. Calls to setVisibility go through setVisibilityAnimated, so the view
 * must have layout params before its first visibility change. A button tap hides the bar when
 * autoHide is set and reports to the CodeCallback, which also hears when a hide finishes.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.CodeCallback;

import com.torleto.client.R;
import com.torleto.client.uiBase.ScreenUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TipsView extends LinearLayout {
	private CodeCallback listener = null;
	/**
	 * The height the bar opens to, used as the end of a grow and the start of a shrink; setMode
	 * and the big style can replace it.
	 */
	private int maxHeight = ScreenUtils.scale(55);
	/**
	 * Pixels added or removed per tick, read by both the timer task and the handler; with
	 * maxHeight 80, a grow or a shrink takes ten ticks of 8.
	 */
	int step = 8;
	private boolean autoHide = true;
	ViewGroup.LayoutParams layoutParams = null;
	private Object tag;

	int mode = 2;

	/**
	 * The unkeyed tag lives in this field instead of View's own tag storage; keyed tags set with
	 * setTag(int, Object) are separate.
	 */
	@Override
	public Object getTag() {
		return tag;
	}

	@Override
	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * Even a plain setVisibility animates; use setVisibilityAnimated(v, false) for an instant
	 * change.
	 */
	@Override
	public void setVisibility(int visibility) {
		setVisibilityAnimated(visibility, true);
	}

	public TipsView(Context context) {
		super(context);
		initView();
	}

	public TipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.in_toast, this, true);
		TextView message = (TextView) findViewById(R.id.message);
		TextView title = (TextView) findViewById(R.id.title);
		findViewById(R.id.close_button).setOnClickListener(clickListener);
		findViewById(R.id.use_button).setOnClickListener(clickListener);
		setCloseButtonShown(true);
		setStyle(false);
		// Calls the View method directly because the override reads layout params, which the view
		// does not have yet while it is being constructed.
		super.setVisibility(View.GONE);
	}

	Timer timer = null;
	ScrollTimerTask animTask = null;

	// Moves one bound toward the other by step and lets the handler resize the view on the UI thread.
	private class ScrollTimerTask extends TimerTask {
		private int from;
		private int to;
		public boolean forward = false;

		/**
		 * A range with to >= from, including equal bounds, grows; any other range shrinks.
		 */
		public void setRange(int from, int to) {
			this.from = from;
			this.to = to;
			if (to >= from)
				forward = true;
			else
				forward = false;
		}

		@Override
		public void run() {
			// Growing moves from toward to, and shrinking moves to toward from, so both stop once
			// the bounds meet. Show (0, 80) sends ten grow messages, then cancels. Hide (80, 0)
			// sends ten shrink messages, then cancels and sends -1.
			if (forward) {
				if (from < to) {
					from += step;
					handler.sendEmptyMessage(1);
				} else {
					timer.cancel();
				}

			} else {
				if (to < from) {
					to += step;
					handler.sendEmptyMessage(0);
				} else {
					timer.cancel();
					handler.sendEmptyMessage(-1);
				}
			}

		}

	}

	/**
	 * Created without a looper argument, so it binds to the looper of the thread that builds the
	 * view; height changes run there, not on the Timer thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Height is clamped at 0, and the view hides as soon as it reaches 0, which can
				// happen before the task sends -1.
				layoutParams.height -= step;
				if (layoutParams.height < 0)
					layoutParams.height = 0;
				setLayoutParams(layoutParams);
				if (layoutParams.height == 0) {
					hideView();
				}
				break;
			case 1:
				layoutParams.height += step;
				if (layoutParams.height > maxHeight)
					layoutParams.height = maxHeight;
				setLayoutParams(layoutParams);
				break;
			case -1:
				// The visibility check keeps hideView and its callback from running a second time
				// when a shrink tick has already hidden the view.
				layoutParams.height = 0;
				setLayoutParams(layoutParams);
				if (getVisibility() != View.GONE)
					hideView();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Does nothing when the view is already in the requested state, unless a show interrupts an
	 * animated hide. Layout params are cached on
	 * the first call, so the view must already have them. An animated hide keeps the view VISIBLE
	 * until the collapse ends, then reports onCode(0, false). A direct hide reports onCode(0,
	 * null).
	 */
	public void setVisibilityAnimated(int visibility, boolean anim) {
		if (super.getVisibility() == visibility
				&& !(visibility == View.VISIBLE && animTask != null && !animTask.forward))
			return;
		if (layoutParams == null)
			layoutParams = this.getLayoutParams();
		if (anim) {
			if (visibility == View.VISIBLE) {
				// A show always restarts from height 0, so a show that interrupts a collapse grows
				// again from zero rather than from the current height.
				if (layoutParams.height > 0) {
					layoutParams.height = 0;
					setLayoutParams(layoutParams);
				}
				super.setVisibility(visibility);
				startAnimation(0, maxHeight);
			} else {
				// The view stays VISIBLE during the shrink; hideView switches it to GONE once the
				// height reaches 0.
				startAnimation(maxHeight, 0);
			}
		} else {
			if (visibility == View.VISIBLE) {
				// An instant show jumps straight to maxHeight.
				if (layoutParams.height != maxHeight) {
					layoutParams.height = maxHeight;
					setLayoutParams(layoutParams);
				}
			}
			super.setVisibility(visibility);
			if (View.GONE == visibility && listener != null)
				listener.onCode(0, null);
		}

	}

	/**
	 * Arguments come as left, right, top, bottom and are passed to setPadding in its left, top,
	 * right, bottom order after scaling; setPaddings(6, 6, 3, 3) gives 6 on the sides and 3 top
	 * and bottom.
	 */
	public void setPaddings(int left, int right, int top, int bottom) {
		setPadding(ScreenUtils.scale(left), ScreenUtils.scale(top), ScreenUtils.scale(right),
				ScreenUtils.scale(bottom));
	}

	public void setMode(int mode, boolean big) {
		this.mode = mode;
		// Mode 2 changes maxHeight only when big is set. Modes below 2, and mode 2 without big,
		// keep the current height. For example, mode 4 without big gives scale(75).
		if (this.mode == 2 && big)
			this.maxHeight = ScreenUtils.scale(big ? 80 : 55);
		else if (this.mode == 3)
			this.maxHeight = ScreenUtils.scale(big ? 88 : 65);
		else if (this.mode == 4)
			this.maxHeight = ScreenUtils.scale(big ? 105 : 75);
		else if (this.mode > 4)
			this.maxHeight = ScreenUtils.scale(big ? 120 : 85);
	}

	private void startAnimation(int from, int to) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Pending shrink and final-collapse messages are dropped so an interrupted hide cannot
		// shrink or hide the view once the new run starts; grow messages are not removed.
		handler.removeMessages(0);
		handler.removeMessages(-1);
		animTask = new ScrollTimerTask();
		animTask.setRange(from, to);
		timer = new Timer();
		// Both the first delay and the period are 20 ms for a grow and 17 ms for a shrink.
		timer.schedule(animTask, animTask.forward ? 20 : 17, animTask.forward ? 20 : 17);
	}

	private void hideView() {
		super.setVisibility(View.GONE);
		if (listener != null)
			listener.onCode(0, false);
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listener gets the button code at once: (0, true) for close and (1, true) for
			// use. With autoHide, onCode(0, false) follows later, when the collapse ends.
			if (autoHide)
				setVisibility(View.GONE);
			if (v.getId() == R.id.close_button) {
				if (listener != null)
					listener.onCode(0, true);
			} else if (v.getId() == R.id.use_button) {
				if (listener != null)
					listener.onCode(1, true);
			}
		}
	};

	public void setStyle(boolean big) {
		if (big) {
			setBackgroundResource(R.drawable.chat_phrase_bg);
			findViewById(R.id.close_button).setVisibility(View.GONE);
			// Default paddings apply only when left, right and bottom are all 0; the top padding
			// is not checked.
			if (getPaddingLeft() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0)
				setPaddings(6, 6, 3, 3);
			// Only the big style changes maxHeight here, using the current mode.
			setMode(mode, true);
		} else
			setBackgroundResource(R.drawable.ig_tip_bg);
	};

	public void setCloseButtonShown(boolean bShown) {
		setCloseButtonVisibility(bShown, bShown);
	}

	/**
	 * The close button is hidden only when both arguments are false; visible false with autoHide
	 * true still shows it.
	 */
	public void setCloseButtonVisibility(boolean autoHide, boolean visible) {
		this.autoHide = autoHide;
		if (visible) {
			findViewById(R.id.close_button).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.close_button).setVisibility(autoHide ? View.VISIBLE : View.GONE);
		}
	}

}
