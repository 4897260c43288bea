/*
 * Shows an article's header (author avatar, name and level text, flag tags, summary, comment
 * count, star count and follower count) and lets the user open the author's profile or toggle a
 * star. init must run first, because it stores the ComposePage host, inflates the layout, binds
 * the views and registers the listeners. setDetail then stores the TextItem and redraws the header
 * from it together with the secondary item cache. toggleFavorite runs its request in a TaskQueue
 * task, updates the cache and SettingsCache, then posts what 4 or 5 to messageHandler so the
 * dialogs and the star icon change there. A global layout listener passes each rise in the
 * container's height on to the host's scroll view.
 */
package com.torleto.client.ui.comment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

import com.torleto.client.R;
import com.torleto.client.call.VipUtils;
import com.torleto.client.entity.text.TextItem;
import com.torleto.client.cache.TertiaryCacheHub;
import com.torleto.client.storage.SettingsCache;
import com.torleto.client.model.param.FeedTypeParams;
import com.torleto.client.api.UserRequests;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.PaperTitleFlagList;

/**
 * 文章头部信息
 */
public class ArticleHeaderFragment extends ClientPage {
	private TextView descView, userInfoView;
	private TextView nameView;
    private ImageView avatarView;
    private PaperTitleFlagList flagList;
    private TextView followersView;
    private TextView commentsCountView;
	private ImageView starIcon;
	private TextView collectCountView;
	/**
	 * Null until setDetail is called; refreshView and the avatar/name click both do nothing while
	 * it is null.
	 */
	private TextItem detail;
	/**
	 * Must be the ComposePage passed to init. The layout listener uses its scrollView.
	 */
	ComposePage host = null;

	public ArticleHeaderFragment(BaseActivity activity) {
		super(activity);
	}

	/**
	 * Must run after inflateLayout in init, since findView looks up ids in the inflated
	 * article_header layout.
	 */
	private void bindViews() {
		this.avatarView = (ImageView)findView(R.id.avatar);
		this.nameView = (TextView)findView(R.id.name);
		this.userInfoView = (TextView)findView(R.id.userInfo);
		this.flagList = (PaperTitleFlagList)findView(R.id.flag_list);
		descView = (TextView) findView(R.id.desc);
        followersView = (TextView) findView(R.id.follower);
        commentsCountView = (TextView) findView(R.id.commentCount);
        starIcon = (ImageView) findView(R.id.starIcon);
        collectCountView = (TextView) findView(R.id.starCount);
	}

	private void bindListeners() {
		// One listener serves all four clickable views and dispatches on the view id: avatar and
		// name open the user page, star icon and star count toggle the star.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.avatar:
				case R.id.name:
				    if (detail != null) {
	                    // Prefers an intent built from the source object; without one it falls
	                    // back to an intent built from the bare uid.
	                    if (detail.source != null) {
	                        TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, 
	                                IntentFactory.intentForItem(detail.source, 0));
	                    } else {
	                        TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, 
	                                IntentFactory.intentWithIdIndex(detail.uid, 0));
	                    }
				    }
					break;
				case R.id.starIcon:
				case R.id.starCount:
					toggleFavorite();
					break;
				}
			}
		};

		this.avatarView.setOnClickListener(click);
		this.nameView.setOnClickListener(click);
		starIcon.setOnClickListener(click);
		collectCountView.setOnClickListener(click);

		// Listens on the header container itself, so every later height change of the header
		// reaches layoutListener, not just the first layout.
		getContainer().getViewTreeObserver().addOnGlobalLayoutListener(
				layoutListener);
	}

	private void refreshView() {
        if (detail != null) {
            // Clears all flag tags first so a flag shown for an earlier detail does not stay
            // visible; then each flag equal to 1 is shown again.
            flagList.hide();
            if (detail.secondFlag == 1) {
                flagList.showSecondTag();
            }
            if (detail.thirdFlag == 1) {
            	flagList.showThirdTag();
            }
            if (detail.firstFlag == 1) {
                flagList.showFirstTag();
            }
            descView.setText(detail.resume);
            int count = detail.commentNum;
            commentsCountView.setText(String.valueOf(count));
            // With no source, the avatar is loaded with type -1 and a null object, and the name
            // and level text keep whatever they showed before.
            if (detail.source != null) {
                ImageLoadHelper.loadObject((Context) getActivity(), 1, 
                        avatarView, (Object) detail.source.avatar);
                FaceHelper.setDefaultFaceText(nameView, detail.source.nickname);
                userInfoView.setText(VipUtils.getLevelText(detail.source));
            } else {
                ImageLoadHelper.loadObject((Context) getActivity(), -1, avatarView, (Object) null);
            }
            // Counts are read from the secondary item cache keyed by detail.id, with
            // detail.int4Value passed in alongside the id; the follower count below is read the
            // same way with int5Value.
            count = TertiaryCacheHub.getSecondaryItemCache().getRemoteValue(
                    detail.id, detail.int4Value);
            collectCountView.setText(String.valueOf(count));
            count = TertiaryCacheHub.getSecondaryItemCache().getValue(
                    detail.id, detail.int5Value);
            followersView.setText(String.valueOf(count));
            // The remote flag drives the star icon and the plain flag drives the favorite icon, so
            // the two icons track separate states for the same id.
            boolean flag = TertiaryCacheHub.getSecondaryItemCache().getRemoteFlag(detail.id);
			setStarState(flag);
            flag = TertiaryCacheHub.getSecondaryItemCache().getFlag(detail.id);
			setFavoriteState(flag);
        }
	}

	public void setFavoriteState(boolean flag) {
		// Looks up favorite_icon on every call instead of keeping it from bindViews.
		ImageView icon = (ImageView)findView(R.id.favorite_icon);
		icon.setImageResource(flag ? R.drawable.favorite_on : R.drawable.favorite_off);
	}

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			// Example: lastHeight starts at 0, so a first layout at height 400 adds 400; a later
			// layout at 460 adds 60, and a shrink to 420 adds nothing and leaves lastHeight at
			// 460.
			int scrollHeight = getContainer().getHeight();
			// only growth of the header is passed on to the scroll view
			if (scrollHeight > lastHeight) {
				int delta = scrollHeight - lastHeight;
				host.scrollView.addScrollDistance(delta);
				lastHeight = scrollHeight;
			}
		}
	};
	/**
	 * Largest container height seen so far; starting at 0 means the first layout passes the full
	 * height on.
	 */
	private int lastHeight = 0;

	/**
	 * Ignores zero or negative counts, and calls made before bindViews has set followersView.
	 */
	public void setFollowersCount(int count) {
		if (count > 0 && followersView != null) {
			followersView.setText(String.valueOf(count));
		}
	}

	/**
	 * Returns without action when checkLogin fails or no detail has been set yet.
	 */
	public void toggleFavorite() {
		if (!checkLogin()) return;
		if (detail == null) {
			return;
		}
		final TextItem item = detail;

		TaskQueue req = new TaskQueue();
		req.setConsumer(new TaskListener() {
			@Override
			public void onTaskDone(Task task) {
				// Runs inside the queue task; the current remote flag is inverted to decide
				// whether this call stars or unstars.
				boolean flag = TertiaryCacheHub.getSecondaryItemCache().getRemoteFlag(detail.id);
				int count1 = TertiaryCacheHub.getSecondaryItemCache().getRemoteValue(
						detail.id, detail.int4Value);

				FeedTypeParams param2 = new FeedTypeParams();
				param2.setPaperFinePush();
				param2.setId(detail.id);
				param2.setFlagged(!flag);

				// The result's tag is a Boolean success flag; on failure its key holds the error
				// text that is posted with what 4.
				Task result = UserRequests.sendPaperNotice(param2);
				if ((Boolean) result.getTag()) {
					if (detail != null) {
						// Example: a count of 3 becomes 4 when starring and 2 when unstarring,
						// while a count of 0 stays 0 on unstar instead of going negative.
						if (param2.isFlagged()) {
							count1 += 1;
						} else if (count1 > 0) {
							count1 -= 1;
						}
						detail.int4Value = count1;
						SettingsCache.setInt4Value(detail.id, detail.int4Value);
					}

					// The new count and flag go into the cache so a later refreshView shows the
					// same state.
					TertiaryCacheHub.getSecondaryItemCache().setRemoteValue(item.id, count1, false);
					TertiaryCacheHub.getSecondaryItemCache().setRemoteFlag(item.id, param2.isFlagged());


					// The UI work is posted to messageHandler instead of being done here, because
					// this code runs in the queue task.
					Message msg = messageHandler.obtainMessage(5, param2.isFlagged());
					messageHandler.sendMessage(msg);
				} else {
					Message msg = messageHandler.obtainMessage(4, result.getKey().toString());
					messageHandler.sendMessage(msg);
				}
			}

		});
		req.start();
	}

	Handler messageHandler = new Handler() {

		// Overrides dispatchMessage rather than handleMessage, and still calls super so any
		// callback attached to the message also runs.
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				// what 4 means the star request failed; what 5 means success, with msg.obj holding
				// the new flag and the count read back from detail.int4Value, which toggleFavorite
				// has just written.
				case 4: {
					Dialogs.showMessage(getActivity(), R.string.paper_fail_to_collect);
				}
				break;
				case 5: {
					boolean flag = (boolean)msg.obj;
					Dialogs.showMessage(getActivity(), flag ? R.string.paper_collect_success : R.string.paper_discollect_success);
					if (detail != null) {
						int count2 = detail.int4Value;
						collectCountView.setText(String.valueOf(count2));
					}
		 			setStarState(flag);
				}
				break;
			}
			super.dispatchMessage(msg);
		}

	};

	public void setStarState(boolean flag) {
		starIcon.setImageResource(flag ? R.drawable.starred : R.drawable.starred_un);
	}

	@Override
	public void init(Object initParam) {
		// The layout is inflated before binding because bindViews and bindListeners look views up
		// in it.
		host = (ComposePage)initParam;
		inflateLayout(R.layout.article_header);
		bindViews();
		bindListeners();
	}

	/**
	 * Can be called repeatedly; each call replaces detail and redraws every field from it and from
	 * the cache.
	 */
	public void setDetail(TextItem detail) {
		this.detail = detail;
		refreshView();
	}

}
