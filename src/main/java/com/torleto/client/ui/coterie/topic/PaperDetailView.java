/*
 * Shows the header of one topic paper: its tags, title, read count, topic card, comment and like
 * counts, and a like button. init inflates the layout, keeps the parent TopicPostPage, finds the
 * views and registers the click and global-layout listeners; setPaper then stores a RoomDetail and
 * binds it into those views. Like and collect flags and counts come from the LocalCacheHub item
 * cache keyed by paper id, with the paper's own fields passed in as fallback values. toggleLike
 * sends the request inside a TaskQueue consumer under likeLock, writes the new state to the cache
 * and the paper, and then posts message 5 or 4 to uiHandler, which updates the views. The layout
 * listener adds any growth in this view's height to the parent's scroll distance.
 */
package com.torleto.client.ui.coterie.topic;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.cache.LocalCacheHub;
import com.torleto.client.storage.UserExtraDao;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.model.param.FeedTypeParams;
import com.torleto.client.api.UserRequests;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.PaperTitleFlagList;
import com.torleto.client.widget.RoundImageView;
import com.torleto.platform.events.piping.EventBus;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

public class PaperDetailView extends ClientPage {
    /**
     * Cast from the init parameter; only layoutListener reads it, to reach the parent's
     * scrollView.
     */
    TopicPostPage parentActivity = null;
    private RoundImageView avatarView;
    private TextView nameView;
    private TextView subtitleView;
    private RelativeLayout userCardLayout;
    private PaperTitleFlagList tagList;
    private TextView contentView;
    /**
     * Despite its name, this view shows the comment count: bindData fills it from commentNum, and
     * setCommentCount and cancelLike overwrite it.
     */
    private TextView likeCountView;
    private TextView viewCountView;
    private RoomDetail paperData;
    private ImageView likeButton;
    /**
     * Shows the praise count and, together with likeButton, is a click target that calls
     * toggleLike.
     */
    private TextView likeCountText;
    /**
     * Tallest container height seen so far; it starts at 0, so the first layout pass forwards the
     * full height.
     */
    private int lastLayoutHeight = 0;
    /**
     * If two toggleLike consumers overlap, each one reads the cached flag and count only after the
     * other has written them.
     */
    private final Object likeLock = new Object();
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int current = PaperDetailView.this.getContainer().getHeight();
            // Only growth is forwarded: heights 0, 400, 600 add 400 and then 200, while a shrink
            // to 500 adds nothing and lastLayoutHeight stays at 600.
            if (current > lastLayoutHeight) {
                // parentActivity is assigned in init before bindListeners registers this
                // listener, so it is set by the time a layout pass arrives.
                parentActivity.scrollView.addScrollDistance(current - lastLayoutHeight);
                lastLayoutHeight = current;
            }
        }
    };

    public PaperDetailView(BaseActivity activity) {
        super(activity);
    }

    /**
     * Needs inflateLayout to have run first, since every lookup goes through findView on the
     * inflated layout.
     */
    private void initViews() {
        avatarView = (RoundImageView) findView(R.id.avatar);
        avatarView.setCornerRadii(6, 6, 6, 6);
        nameView = (TextView) findView(R.id.coterie_paper_detail_user_name);
        subtitleView = (TextView) findView(R.id.coterie_paper_detail_user_desc);
        userCardLayout = (RelativeLayout) findView(R.id.coteric_topic_card);
        tagList = (PaperTitleFlagList) findView(R.id.coterie_paper_tags);
        contentView = (TextView) findView(R.id.coterie_paper_title);
        likeCountView = (TextView) findView(R.id.coterie_paper_like_num);
        viewCountView = (TextView) findView(R.id.coterie_paper_browse_num);
        likeButton = (ImageView) findView(R.id.coterie_paper_support_icon);
        likeCountText = (TextView) findView(R.id.coterie_paper_support_num);
    }

    private void bindListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves every click target and branches on the clicked view's id.
                switch (v.getId()) {
                    case R.id.coterie_title_avatar:
                    case R.id.coterie_title_author:
                        if (paperData != null) {
                            // The profile opened is the owner when there is one, otherwise
                            // userInfo.
                            if (paperData.owner != null) {
                                TagNavigator.openTag(getActivity(), ServerTag.open_userInfo,
                                        IntentFactory.intentForItem(paperData.owner, 0));
                            } else {
                                TagNavigator.openTag(getActivity(), ServerTag.open_userInfo,
                                        IntentFactory.intentForItem(paperData.userInfo, 0));
                            }
                        }
                        break;
                    case R.id.coterie_paper_support_icon:
                    case R.id.coterie_paper_support_num:
                        toggleLike();
                        break;
                    case R.id.coteric_topic_card:
                        if (paperData != null && paperData.topicInfo != null) {
                            Intent intent = IntentFactory.intentFromGroup(paperData.topicInfo);
                            TagNavigator.openTag(getActivity(), ServerTag.ui_coteric_topic, intent);
                        }
                        break;
                }
            }
        };
        userCardLayout.setOnClickListener(listener);
        likeButton.setOnClickListener(listener);
        likeCountText.setOnClickListener(listener);
        // The listener dereferences parentActivity, which init assigns before it calls this
        // method.
        getContainer().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Does nothing while no paper is set.
     */
    private void bindData() {
        if (paperData != null) {
            // All tags are hidden first, then each flag equal to 1 shows its own tag, so a rebind
            // never leaves a stale tag visible.
            tagList.hide();
            if (paperData.secondTag == 1) {
                tagList.showSecondTag();
            }
            if (paperData.thirdTag == 1) {
                tagList.showThirdTag();
            }
            if (paperData.firstTag == 1) {
                tagList.showFirstTag();
            }
            contentView.setText(paperData.title);
            viewCountView.setText(String.valueOf(paperData.readNum));
            // The topic card is shown only when topicInfo exists; an empty or null remark falls
            // back to a fixed placeholder string.
            if (paperData.topicInfo != null && paperData != null) {
                userCardLayout.setVisibility(View.VISIBLE);
                ImageLoadHelper.loadWithDefault(getActivity(), avatarView, paperData.topicInfo.avatar);
                nameView.setText(paperData.topicInfo.name);
                subtitleView.setText(paperData.topicInfo.remark != null && !paperData.topicInfo.remark.isEmpty() ? paperData.topicInfo.remark : getContext().getString(R.string.paper_user_desc_info_temp));
            } else {
                userCardLayout.setVisibility(View.GONE);
            }
            // The praise count is the cache's remote value for this id, falling back to praiseNum;
            // the comment count is the cache's plain value, falling back to commentNum.
            likeCountText.setText(String
                    .valueOf(LocalCacheHub.getItemCache().getRemoteValue(paperData.id, paperData.praiseNum)));
            likeCountView.setText(String.valueOf(LocalCacheHub.getItemCache().getValue(paperData.id,
                    paperData.commentNum)));
            // The liked icon follows the remote flag and the collect icon follows the separate
            // plain flag, both looked up by paper id.
            boolean flag = LocalCacheHub.getItemCache().getRemoteFlag(paperData.id);
            setLikedIcon(flag);
            flag = LocalCacheHub.getItemCache().getFlag(paperData.id);
            setCollectedIcon(flag);
        }
    }

    public void setCollectedIcon(boolean flag) {
        // The collect icon is looked up on every call rather than being kept in a field.
        ImageView collectView = (ImageView) findView(R.id.coterie_paper_collect_icon);
        collectView.setImageResource(flag ? R.drawable.coterie_paper_favored_icon
                : R.drawable.coterie_paper_favor_icon);
    }

    public void setCommentCount(int commentCount) {
        // Counts of zero or below are ignored, and a null view, before initViews has run, is
        // skipped.
        if (commentCount > 0) {
            if (likeCountView != null) {
                likeCountView.setText(String.valueOf(commentCount));
            }
        }
    }

    /**
     * Needs paperData to be set. It lowers commentNum by one (5 becomes 4), shows it, clears the
     * liked icon, stores the new number through UserExtraDao and the cache's alternate value,
     * clears the cache flag, and posts event 173 with nofince set to 169.
     */
    public void cancelLike() {
        int replyCount = --paperData.commentNum;
        likeCountView.setText(String.valueOf(replyCount));
        setLikedIcon(false);
        UserExtraDao.setCommentNum(paperData.id, paperData.commentNum);
        LocalCacheHub.getItemCache().setAltValue(paperData.id, paperData.commentNum, true);
        LocalCacheHub.getItemCache().setFlag(paperData.id, false);
        Intent intent = new Intent();
        intent.putExtra("nofince", 169);
        EventBus.getInstance().post(173, intent);
    }

    /**
     * Returns without a request when the user is not logged in or no paper is bound.
     */
    public void toggleLike() {
        if (!checkLogin()) {
            return;
        }
        if (paperData == null) {
            return;
        }
        TaskQueue tq = new TaskQueue();
        tq.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                synchronized (likeLock) {
                // The current state is read from the remote cache at run time, and the request
                // asks for its opposite.
                boolean flag = LocalCacheHub.getItemCache().getRemoteFlag(paperData.id);
                int likeCount = LocalCacheHub.getItemCache().getRemoteValue(paperData.id, paperData.praiseNum);
                FeedTypeParams param = new FeedTypeParams();
                param.setCotericePaper();
                param.setId(paperData.id);
                param.setFlagged(!flag);
                task = UserRequests.sendPaperNotice(param);
                // The task's tag is a Boolean success flag. For example, flag false with count 3
                // sends flagged true and gives count 4; flag true with count 0 stays at 0 rather
                // than going negative.
                if ((Boolean) task.getTag()) {
                    if (paperData != null) {
                        if (param.isFlagged()) {
                            likeCount++;
                        } else if (likeCount > 0) {
                            likeCount--;
                        }
                        paperData.praiseNum = likeCount;
                        UserExtraDao.setInt4(paperData.id, likeCount);
                    }
                    // paperData.praiseNum is updated before message 5 is sent, because the handler
                    // shows that field.
                    LocalCacheHub.getItemCache().setRemoteValue(paperData.id, likeCount, false);
                    LocalCacheHub.getItemCache().setRemoteFlag(paperData.id, param.isFlagged());
                    // On success the new flag travels as msg.obj; on failure message 4 carries the
                    // key's text, but the handler shows a fixed string and does not read it.
                    Message msg = uiHandler.obtainMessage(5,
                            param.isFlagged());
                    uiHandler.sendMessage(msg);
                } else {
                    uiHandler.sendMessage(uiHandler.obtainMessage(4, task.getKey()
                            .toString()));
                }
                }
            }
        });
        tq.start();
    }

    public void setLikedIcon(boolean flag) {
        likeButton.setImageResource(flag ? R.drawable.subject_favor_actived : R.drawable.subject_favor);
    }

    /**
     * Views are updated only in this handler; toggleLike's consumer reports here through messages
     * 4 and 5.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    Dialogs.showMessage(getActivity(), R.string.theme_like_failed);
                    break;
                case 5:
                    // praiseNum is read here because the consumer stored the new count there
                    // before it sent this message.
                    boolean flag = (boolean) msg.obj;
                    Dialogs.showMessage(getActivity(), flag ? R.string.theme_liked
                            : R.string.theme_cancel_like);
                    if (paperData != null) {
                        likeCountText.setText(String.valueOf(paperData.praiseNum));
                    }
                    setLikedIcon(flag);
                    break;
                default:
                    break;
            }
            // The superclass call still runs afterwards, so any callback or handleMessage on the
            // message also takes effect.
            super.dispatchMessage(msg);
        }

    };

    @Override
    public void init(Object param) {
        inflateLayout(R.layout.coterie_paper_detail);
        // The parameter must be a TopicPostPage, or the cast throws.
        parentActivity = (TopicPostPage) param;
        initViews();
        bindListeners();
    }

    /**
     * rd must not be null, since rd.owner is read before anything else. Call after init, because
     * bindData writes straight into the views.
     */
    public void setPaper(RoomDetail rd) {
        UserInfo2 userInfo2 = rd.owner;
        paperData = rd;
        // Rebinding replaces every shown value, and later like toggles act on the new paper's id.
        bindData();
    }
}
