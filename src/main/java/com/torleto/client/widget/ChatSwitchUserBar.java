/*
 * Shows a badge with a user count beside a horizontally scrolling strip of user icons, sizing the
 * strip from the adapter's count. updateBadge reads the count. When the count is positive, it
 * shows the badge, restarts the frame-animation background if one is set and widens the strip and
 * the expanded container. When the count is zero, it stops that animation, resets and hides the
 * badge and, if asked, slides the user panel out. pendingHide gates that slide-out and, together
 * with hideListener, decides whether the panel ends up gone.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.callback.CodeCallback;

import com.torleto.client.R;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.ui.DialogUtils;

public class ChatSwitchUserBar extends LinearLayout{
	public Context context;
	public CodeCallback listener;
	public ChatSwitchUserBar(Context context) {
		super(context);
		this.context = context;
	}
	public ChatSwitchUserBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
	}

	RelativeLayout userPanel;
	private TextView countText;
	private LinearLayout expandedContainer;
	private LinearLayout badgeView;
	private UserAdapter adapter;
	
	private long startTime = 0, duration = 0, endTime = 0;
	private HorizontalScrollView scrollView;
	private AnimationDrawable frameAnimation = null;
	
	public void setTimes(long startTime, long duration, long endTime) {
		this.startTime = startTime;
		this.duration = duration;
		this.endTime = endTime;
	}
	
	public void refresh() {
		updateBadge(true);
	}
	
	/**
	 * Does nothing before an adapter is set; any exception from the adapter is swallowed.
	 */
	public void notifyDataChanged() {
		try {
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
	
	private int getCountAndCheck() {
		return adapter.getCount();
	}
	
	/**
	 * Reports no items and no ids; getView inflates a row only when no recycled view is offered.
	 */
	class UserAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 0;
		}
	
		@Override
		public Object getItem(int pos) {
			return null;
		}
	
		@Override
		public long getItemId(int pos) {
			return 0;
		}
	
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.view_chat_progbar_users_item, null);
				
				// New rows get a scaled size of 48 by 48 and a scaled left margin of 10. Recycled views
				// keep the params they already have.
				TableRow.LayoutParams params = new TableRow.LayoutParams(ScreenUtils.scale(48), ScreenUtils.scale(48));
				params.setMargins(ScreenUtils.scale(10), params.topMargin, params.rightMargin, params.bottomMargin);
				view.setLayoutParams(params);
			} else
				view = convertView;

			return view;
		}
	};
	
	Animation.AnimationListener hideListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// hideWithAnimation clears pendingHide before starting the slide, so the panel goes
			// GONE unless a hide was requested again while the slide ran.
			if (!pendingHide)
				userPanel.setVisibility(View.GONE);
		}
	};
	
	// Width for the user icons; at most five unless all are shown
	int computeListWidth(boolean all) {
		int count = getCountAndCheck();
		// An empty list gives a width of 0.
		if (count <= 0) return 0;
		
		// Example: with 8 users and all false, count is capped at 5, giving scale(10) + 5 *
		// scale(48), which is one left margin plus five icons. With all true, all 8 are counted.
		count = !all && count > 5 ? 5 : count;
		return ScreenUtils.scale(10) + (ScreenUtils.scale(48) * count);
	}
	
	void hideWithAnimation() {
		// Acts only when the panel is visible and a hide is pending.
		if (userPanel.getVisibility() == View.VISIBLE && 
				pendingHide) {
			
			pendingHide = false;
			// Clears any animation already attached to the panel before the slide-out starts.
			userPanel.setAnimation(null);
			Animation animation = DialogUtils.playAnimation(
					context, userPanel, R.anim.slide_right_out);
			if (animation != null) {
				animation.setAnimationListener(hideListener);
			} else
				userPanel.setVisibility(View.GONE);
			return;
		}
	}
	
	boolean pendingHide = false;
	/**
	 * Stops a running frame animation before starting it again, so it replays from the first
	 * frame. It is posted to the badge, so it runs after the background has been set.
	 */
	Runnable restartFrames = new Runnable() {
		@Override
		public void run() {
			if (frameAnimation != null) {
				if (frameAnimation.isRunning())
					frameAnimation.stop();
				frameAnimation.start();
			}
		}
	};
	
	/**
	 * nullCheck decides whether a zero count also slides the user panel out. The method does
	 * nothing while countText is null.
	 */
	public void updateBadge(boolean nullCheck) {
		if (countText != null) {
			int count = getCountAndCheck();
			countText.setText(count + "");
			

			if (count > 0) {
				
				badgeView.setVisibility(View.VISIBLE);
				
				if (frameAnimation != null) {
					badgeView.setBackgroundDrawable(frameAnimation);
					badgeView.post(restartFrames);
				} else
					badgeView.setBackgroundResource(R.drawable.room_progbar_user_btn_bg5);
				
				
				// The strip is sized for at most five icons, while the expanded container fits all
				// of them.
				scrollView.getLayoutParams().width = computeListWidth(false);
		        
				expandedContainer.getLayoutParams().width = computeListWidth(true);
			} else {
				
				if (nullCheck) hideWithAnimation();
				if (frameAnimation != null) {
					if (frameAnimation.isRunning())
						frameAnimation.stop();
				}
				
				badgeView.setBackgroundResource(R.drawable.room_progbar_user_btn_bg);
				badgeView.setVisibility(View.GONE);
			}
		}
	}
}
