/*
 * Shows a pager of image URLs from the intent, with follow and share actions for one of three
 * kinds of subject chosen by the "type" extra. init finds the views, reads the intent, then wires
 * the clicks and an event listener. A share click sets saveRequested. When event 193 arrives with
 * "nofince" 170 while that flag is set, saveMedia runs a queue whose saveCallback sends a page
 * request; on success it clears the flag and, for type 1, raises the stored count. Reward clicks
 * go through showRewardDialog, which chooses a user card, a direct order or an ActionDialog from
 * userInfo.status and a stored preference.
 */
package com.torleto.client.ui.comment;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.storage.CommentStore;
import com.torleto.client.storage.UserExtraDao;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.entity.media.MediaBase;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.model.Share.PopupFrequency;
import com.torleto.client.model.Share.ShareTypeModel;
import com.torleto.client.model.param.SharedPageParams;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.api.UserRequests;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.TipsBubbleLayout;
import com.torleto.client.widget.dialog.ActionDialog;
import com.torleto.client.widget.dialog.UserCardDialog2;
import com.torleto.client.widget.imagepick.MediaPickLayout;
import com.torleto.client.ui.ShareHelper;
import com.torleto.client.order.OrderManager;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

public class MediaViewerPage extends DialogBaseController {
    /**
     * readIntentArgs sets mediaId and userId from the "id" and "uid" extras, and each is -1 when
     * its extra is absent.
     */
    private long mediaId = 0;
    private long userId = 0;

    /**
     * 1, 2 or 3 selects which of userInfo, mediaInfo or videoInfo drives the buttons; other values
     * leave the button visibility untouched.
     */
    private int mediaType = 0;
    /**
     * Gates showRewardDialog: without it, no reward action happens for any type.
     */
    private UserDetail userInfo;
    private UserProfile mediaInfo;
    private RoomDetail videoInfo;

    private LinearLayout followButton;
    private TextView followText;
    private TextView followerCount;
    private ImageView followIcon;

    private LinearLayout shareButton;

    public MediaPickLayout mediaPicker;

    private List<String> imageUrls;
    private int currentIndex;
    /**
     * Set by each share click and cleared only when saveCallback sees a successful result.
     */
    private boolean saveRequested = false;

    private TipsBubbleLayout tipsBubble;
    /**
     * Loaded by loadShareInfo; null or due means the tip bubble should appear.
     */
    PopupFrequency shareInfo;

    public MediaViewerPage(BaseActivity activity) {
        super(activity);
    }

    private void setupClickListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The id passed to showRewardDialog depends on mediaType: mediaId for 1,
                    // mediaInfo.createdAt for 2 and videoInfo.userId for 3. Types 2 and 3 do
                    // nothing while their data is missing.
                    case R.id.btn_contact:
                        switch (mediaType) {
                            case 1:
                                showRewardDialog(mediaId);
                                break;
                            case 2:
                                if (mediaInfo != null) {
                                    showRewardDialog(mediaInfo.createdAt);
                                }
                                break;
                            case 3:
                                if (videoInfo != null) {
                                    showRewardDialog(videoInfo.userId);
                                }
                                break;
                        }
                        break;
                    case R.id.ll_share:
                        // When the bubble was due, a share click hides it and saves shareInfo
                        // back.
                        if (shareInfo == null || shareInfo.isDue()) {
                            tipsBubble.hide();
                            TipsPreferences.setUserinfoShareTipsBubble(shareInfo);
                        }
                        // Set before sharing so that the later event 193 with "nofince" 170 can
                        // trigger saveMedia.
                        saveRequested = true;
                        switch (mediaType) {
                            case 1:
                                ShareHelper.share(getContext(), ShareTypeModel.boardPanel, userInfo);
                                break;
                            case 2:
                                if (mediaInfo != null) {
                                    ShareHelper.share(getContext(), ShareTypeModel.boardPanel, mediaInfo);
                                }
                                break;
                            case 3:
                                if (videoInfo != null) {
                                    ShareHelper.share(getContext(), ShareTypeModel.boardPanel, videoInfo);
                                }
                                break;
                        }
                        break;
                }
            }
        };

        followButton.setOnClickListener(listener);

        shareButton.setOnClickListener(listener);
        // Code 0 from the picker closes the activity; other codes are ignored.
        mediaPicker.setListener(new CodeCallback() {
            @Override
            public void onCode(int code, Object params) {
                switch (code) {
                    case 0:
                        getActivity().finish();
                        break;

                }
            }
        });
    }

    /**
     * Inflates the layout itself, so it must run before any other view access; init calls it
     * first.
     */
    private void findViews() {
        inflateLayout(R.layout.activity_show_image);

        mediaPicker = (MediaPickLayout) findView(R.id.media_picker);
        mediaPicker.setModel(0);

        shareButton = (LinearLayout) findView(R.id.ll_share);
        followButton = (LinearLayout) findView(R.id.btn_contact);
        followerCount = (TextView) findView(R.id.followcount);
        followText = (TextView) findView(R.id.textfollow);
        followIcon = (ImageView) findView(R.id.imagefollow);
        tipsBubble = (TipsBubbleLayout) findView(R.id.tips_bubble);
    }

    /**
     * Registered through super.registerPipeListener. Only Intent data whose "nofince" extra is 170
     * counts, and only while saveRequested is set.
     */
    private void registerEventListener() {
        EventRegistry manager = new EventRegistry();
        manager.register(193, new EventListener() {
            @Override
            public void onEvent(Integer id, Object data, Object extra) {
                if (data instanceof Intent) {
                    Intent intent = (Intent) data;
                    if (intent.getIntExtra("nofince", -1) == 170 && saveRequested) {
                        saveMedia();
                    }
                }
            }
        });
        super.registerPipeListener(manager);
    }

    /**
     * Both consumers are saveCallback, which tells the two calls apart by task.fromHandler.
     */
    private void saveMedia() {
        TaskQueue queue = new TaskQueue();
        queue.setConsumers(saveCallback, saveCallback);
        queue.start();
    }

    /**
     * Shows the tip bubble at most once per call: the layout listener removes itself on its first
     * run, and it skips when the bubble is already visible. Waiting for a global layout means
     * shareButton has its laid-out position when showAt runs.
     */
    private void loadShareInfo() {
        shareInfo = TipsPreferences.getUserinfoShareTipsBubble();
        if (shareInfo == null || shareInfo.isDue()) {
            shareButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    shareButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (tipsBubble.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    tipsBubble.setAnimType(1);
                    tipsBubble.setTextColor(R.color.text_green);
                    tipsBubble.setBgColor(R.color.color_label_edit_bg);
                    tipsBubble.showAt(shareButton);
                }
            });
        }
    }

    /**
     * Does nothing unless userId is positive; followCallback does the fetch and updates the follow
     * views.
     */
    private synchronized void loadUserInfo() {
        if (userId < 1) {
            return;
        }
        TaskQueue queue = new TaskQueue();
        queue.setConsumers(followCallback, followCallback);
        queue.start();
    }

    /**
     * Needs findViews first, because it sets the follow views and the picker. A cached profile for
     * "uid" sets the follow icon and text at once, and without one loadUserInfo fetches it. Status
     * 1 selects the active icon and textfollow; any other status selects the selector and
     * textattention.
     */
    private void readIntentArgs() {
        imageUrls = getIntent().getStringArrayListExtra("urls");
        currentIndex = getIntent().getIntExtra("index", -1);

        mediaType = getIntent().getIntExtra("type", 0);
        mediaId = getIntent().getLongExtra("id", -1);
        userId = getIntent().getLongExtra("uid", -1);
        if (userId > 0) {
            userInfo = UserProfileDao.getProfileFull(userId, false);
            if (userInfo == null) {
                loadUserInfo();
            } else {
                if (userInfo.status == 1) {
                    followIcon.setImageResource(R.mipmap.btn_contact_active);
                    followText.setText(R.string.textfollow);
                } else {
                    followIcon.setImageResource(R.drawable.ic_favorite_selector);
                    followText.setText(R.string.textattention);
                }
            }
        }

        // Each URL becomes a MediaAttachment with only url set, and "index" goes to the picker as
        // is, which is -1 when absent.
        List<MediaAttachment> list = new ArrayList<>(imageUrls.size());
        for (String url : imageUrls) {
            MediaAttachment m = new MediaAttachment();
            m.url = url;
            list.add(m);
        }
        mediaPicker.setItems(list);
        mediaPicker.setCurrentItem(currentIndex);
        mediaPicker.bindAdapter();

        // each type falls through to the next one when its data is missing
        switch (mediaType) {
            // For example, type 1 with no cached userInfo and id 7 falls into case 2 and tries
            // CommentStore.load(7); if that returns null, case 3 tries UserExtraDao.getModel(7).
            case 1:
                if (mediaId > 0 && userInfo != null) {
                    // userInfo.age is shown as the count and hidden when it is not positive;
                    // saveCallback later updates the same view.
                    if (userInfo.age > 0) {
                        followerCount.setText(userInfo.age + "");
                        followerCount.setVisibility(View.VISIBLE);
                    } else {
                        followerCount.setVisibility(View.GONE);
                    }

                    shareButton.setVisibility(View.VISIBLE);
                    // The follow button is hidden when the subject is the signed-in user.
                    if (UserSession.userId == mediaId) {
                        followButton.setVisibility(View.GONE);
                    } else {
                        followButton.setVisibility(View.VISIBLE);
                    }
                    loadShareInfo();
                    break;
                }
            case 2:
                if (mediaId > 0) {
                    mediaInfo = CommentStore.load(mediaId);
                    if (mediaInfo != null) {
                        if (UserSession.userId == mediaInfo.createdAt) {
                            followButton.setVisibility(View.GONE);
                        } else {
                            followButton.setVisibility(View.VISIBLE);
                        }
                        shareButton.setVisibility(View.VISIBLE);
                        loadShareInfo();
                        break;
                    }
                }
            case 3:
                if (mediaId > 0) {
                    videoInfo = UserExtraDao.getModel(mediaId);
                    if (videoInfo != null) {
                        if (UserSession.userId == videoInfo.userId) {
                            followButton.setVisibility(View.GONE);
                        } else {
                            followButton.setVisibility(View.VISIBLE);
                        }
                        shareButton.setVisibility(View.VISIBLE);
                        loadShareInfo();
                    }
                }
                break;
        }

    }

    /**
     * Resets the picker if it has been found, and clears the shared OrderManager instance.
     */
    @Override
    public void create() {
        super.create();
        if (mediaPicker != null) {
            mediaPicker.reset();
        }
        OrderManager.clearInstance();
    }

    /**
     * Views first, then intent data that fills them, then the click handlers and the event
     * listener.
     */
    @Override
    public void init(Object data) {
        findViews();
        readIntentArgs();
        setupClickListeners();
        registerEventListener();
    }

    /**
     * Needs a positive touid and a loaded userInfo whatever the subject type; otherwise nothing
     * happens. Status 1 opens a UserCardDialog2 for touid. Otherwise a true isAccstedGift sends
     * the order at once, and a false one opens ActionDialog 5, whose action 7 in clickCallback
     * sends it.
     */
    public void showRewardDialog(long touid) {
        if (touid > 0 && userInfo != null) {

            if (userInfo.status == 1) {
                UserCardDialog2 dialog = new UserCardDialog2(getContext());
                dialog.setUser(touid);
                dialog.show();
            } else {
                boolean isAllPopup = TipsPreferences.isAccstedGift();
                if (isAllPopup) {
                    //reward order
                    OrderManager.getInstance().sendOrder(touid, getActivity());
                } else {
                    //打赏
                    ActionDialog actionDialog = new ActionDialog(getContext(), 5);
                    actionDialog.setData(touid);
                    actionDialog.setCallback(clickCallback);
                    actionDialog.show();
                }
            }
        }
    }

    /**
     * Action 7 carries the target id as a Long in value1; ids that are not positive are ignored.
     */
    TripleCallback clickCallback = new TripleCallback() {
        @Override
        public void onTriple(int actionId, Object value1, Object value2, Object value3) {
            switch (actionId) {
                case 7:
                    long touid = (Long) value1;
                    if (touid > 0) {
                        OrderManager.getInstance().sendOrder(touid, getActivity());
                    }
                    break;
            }
        }
    };

    /**
     * Called twice per queue. The call not from the handler adds getUserDetail for userId to the
     * owning queue and cancels the queue. The handler call with a true tag stores the key as the
     * UserDetail and sets the follow views, treating a null detail like any status other than 1.
     */
    private TaskListener followCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (task.fromHandler) {
                if (task.getTag() != null && task.getTag().equals(true)) {
                    userInfo = (UserDetail) task.getKey();
                    if (userInfo != null && userInfo.status == 1) {
                        followIcon.setImageResource(R.mipmap.btn_contact_active);
                        followText.setText(R.string.textfollow);
                    } else {
                        followIcon.setImageResource(R.drawable.ic_favorite_selector);
                        followText.setText(R.string.textattention);
                    }
                }
            } else {
                Task subTask = UserRequests.getUserDetail(userId, true);
                task.getOwnerQueue().addTask(subTask);
                task.getOwnerQueue().cancel();
            }
        }
    };

    /**
     * The call not from the handler builds a SharedPageParams with mediaId as its name and a page
     * kind chosen by mediaType, enables it, adds ClientConfigLoader.bindAccount to the owning
     * queue and cancels the queue. Nothing is added once saveRequested is false. On a true tag
     * from the handler, it clears the flag and, for type 1 with userInfo, updates the stored and
     * shown count.
     */
    private TaskListener saveCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (task.fromHandler) {
                if (task.getTag() != null && task.getTag().equals(true)) {
                    saveRequested = false;
                    if (mediaType == 1 && userInfo != null) {
                        // The value is incremented, then passed. For example, age 4 stores 5
                        // and shows 5.
                        UserProfileDao.setRelationCode(++userInfo.age, mediaId);
                        if (userInfo.age > 0) {
                            followerCount.setText(userInfo.age + "");
                            followerCount.setVisibility(View.VISIBLE);
                        } else {
                            followerCount.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                if (saveRequested) {
                    SharedPageParams request = new SharedPageParams();
                    request.setName(mediaId + "");
                    switch (mediaType) {
                        case 1:
                            request.setUserDetailPage();
                            break;
                        case 2:
                            request.setUserDynamicPage();
                            break;
                        case 3:
                            request.setPaperDetailPage();
                            break;
                    }
                    request.setEnabled(true);
                    Task subTask = ClientConfigLoader.bindAccount(request);
                    task.getOwnerQueue().addTask(subTask);
                    task.getOwnerQueue().cancel();
                }
            }
        }
    };

    /**
     * Calls super first, then passes the result to the Tencent SDK with a listener that ignores
     * completion, errors and cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Tencent.onActivityResultData(requestCode, resultCode, intent, new IUiListener() {
            @Override
            public void onComplete(Object o) {
            }

            @Override
            public void onError(UiError p0) {
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
