/*
 * Shows a user's avatar and image URLs in a looping TalkPeopleAlbumViewPager with an "i/n" page
 * counter. setAlbum first builds the list from the account cached in SessionCache when it has
 * entries, then runs a TaskQueue whose listener requests the media result through RewardApi and
 * rebuilds the list from the answer. Both paths put the avatar first, followed by each non-blank
 * image URL of an entry not marked read. Both end in setItems, which creates the pager on first
 * use.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.api.RewardApi;
import com.torleto.client.chat.model.MessageList;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.storage.SessionCache;

import java.util.ArrayList;

/**
 * Album pager with a page indicator for a user.
 */
public class TalkPepoleAlbum extends RelativeLayout {

	private UserDetail album;
	private RelativeLayout pagerContainer;
	private TalkPeopleAlbumViewPager viewPager;
	private TextView pageIndicator;
	/**
	 * Unpadded list length, used as the counter's denominator.
	 */
	private int itemCount;

	public TalkPepoleAlbum(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public TalkPepoleAlbum(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	public TalkPepoleAlbum(Context context) {
		super(context);
		initViews();
	}

	private void setItems(ArrayList<String> items) {
		if (viewPager == null) {
			viewPager = new TalkPeopleAlbumViewPager(getContext());
			pagerContainer.addView(viewPager);
		} else {
			// On reuse, the old page views are removed before the new adapter is installed.
			viewPager.removeAllViews();
		}

		// With one image or none the counter is hidden, since the pager then neither pads nor
		// scrolls.
		if (items == null || items.size() <= 1) {
			pageIndicator.setVisibility(GONE);
		} else {
			itemCount = items.size();
			pageIndicator.setText("1/" + itemCount);
			pageIndicator.setVisibility(VISIBLE);
		}

		viewPager.setItems(items);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int i) {
				// The pager position is shown as the page number: with three images, padded
				// positions 1 to 3 show 1/3 to 3/3. This listener is set through
				// setOnPageChangeListener, so it runs alongside the wrap-around listener the pager
				// adds with addOnPageChangeListener.
				pageIndicator.setText(i + "/" + itemCount);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
	}

	public void setAlbum(UserDetail album) {
		this.album = album;
		if (album != null) {
			MessageList account = SessionCache.loadAccount(album.userId);
			// The cached list is shown only when it has entries; the load below runs either way
			// while album is non-null.
			if (account != null && account.items != null && account.items.size() > 0) {
				ArrayList<String> items = new ArrayList<String>();
				items.add(this.album.avatar);
				if (account != null && account.items != null && account.items.size() > 0) {
					for (int i = 0; i < account.items.size(); i++) {
						if (!account.items.get(i).read) {
							if (!StringUtils.isBlank(account.items.get(i).imageUrl)) {
								items.add(account.items.get(i).imageUrl);
							}
						}
					}
				}
				setItems(items);
			}
			TaskQueue queue = new TaskQueue();
			// The same listener serves both consumer roles and tells them apart by
			// task.fromHandler.
			queue.setConsumers(loadCallback, loadCallback);
			queue.start();
		}
	}

	private TaskListener loadCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			// On the first pass, it builds a request that carries the album's user id through
			// setEndTime, adds the resulting task to the owner queue and cancels the queue.
			if (!task.fromHandler) {
				CommonParams params = new CommonParams();
				params.setEndTime(album.userId);
				params.setLevel(-1);
				params.count = 0;
				params.timestamp = 0;
				Task loadTask = RewardApi.loadMediaResult(1, params, false);
				task.getOwnerQueue().addResult(loadTask);
				task.getOwnerQueue().cancel();
			} else {
				MessageList account = null;
				// The answer is read only when the task's tag equals true. Otherwise account stays
				// null and the list holds only the avatar, which hides the counter.
				if (task.getTag() != null && task.getTag().equals(true)) {
					account = (MessageList) task.getKey();
				}
				ArrayList<String> items = new ArrayList<String>();
				items.add(album.avatar);
				if (account != null && account.items != null && account.items.size() > 0) {
					for (int i = 0; i < account.items.size(); i++) {
						if (!account.items.get(i).read) {
							if (!StringUtils.isBlank(account.items.get(i).imageUrl)) {
								items.add(account.items.get(i).imageUrl);
							}
						}
					}
				}
				setItems(items);
			}
		}
	};

	private void initViews() {
		View rootView = View.inflate(getContext(), R.layout.talk_peple_album, this);
		pagerContainer = rootView.findViewById(R.id.pager_container);
		pageIndicator = rootView.findViewById(R.id.page_indicator);
	}

	/**
	 * Does nothing until the first setItems has created the pager.
	 */
	public void pauseAutoPlay() {
		if (viewPager != null) {
			viewPager.stopAutoScroll();
		}
	}
}
