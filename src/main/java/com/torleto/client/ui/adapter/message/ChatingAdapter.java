/*
 * Binds chat messages of many kinds to RecyclerView rows. getItemType picks a layout from the
 * message type, the sender side and the private-command flag, and convert sends each row to the
 * bind method for its type. The bind methods share a set of view fields that point at the holder
 * being bound, so bindCommonViews must run before bindSendStatus and bindTextContent read them.
 * Taps become numeric codes sent to the one CodeCallback given through setListener; some link
 * cards open screens or URLs directly. Time labels come from isNewGroup, and voice playback state
 * lives in selectedItem and the views toggled by toggleLoading.
 */
package com.torleto.client.ui.adapter.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AppContext;
import app.callback.CodeCallback;
import app.callback.ServerTagCallback;
import app.json.DateUtil;
import app.json.NumberUtil;
import app.json.OrderedMap;
import app.json.StringUtils;

import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.SystemUsers;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.PrivateMessageHelper;
import com.torleto.client.ui.TextChecks;
import com.torleto.client.parser.UserInfoParser;
import com.torleto.client.chat.model.MessageItem;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.message.call.RewardNotice;
import com.torleto.client.entity.course.FullCourseItem;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.entity.location.Location;
import com.torleto.client.entity.media.MediaBase;
import com.torleto.client.data.notice.Notice;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.net.LogUtil;
import com.torleto.client.platform.im.ImMessageHelper;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.LinkTagHandler;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.TextTagContext.TextTagUtils;
import com.torleto.client.tools.face.FaceAnimator;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceImageGetter;
import com.torleto.client.tools.face.FaceType;
import com.torleto.client.ui.adapter.BaseMultiItemAdapter;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.widget.ShadowRoundLayout;
import com.torleto.platform.libs.Media.BitmapUtils;
import com.torleto.platform.libs.Media.MediaFileUtil;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.MediaManager;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

/**
 * Items are ChatExtra records. The adapter keeps its own reference to the same list it passes to
 * the base class, and getItem, getItemCount, addItems and the grouping scan all work on that
 * reference.
 */
public class ChatingAdapter extends BaseMultiItemAdapter<ChatExtra, BaseViewHolder> {
    /**
     * Each bind overwrites the view fields below, so they always refer to views of the holder
     * bound last. A bind method must set every field it later reads, or it reaches a view of
     * another row.
     */
    TextView statusText;
    ImageView retryIcon;
    TextView footerText;
    TextView contentText;
    ImageView avatar;
    TextView nameText;
    TextView timeText;
    ImageView mediaImage;
    ImageView secondaryImage;
    ImageView unreadIcon;
    ProgressBar progressBar;
    TextView voiceLengthText;
    TextView progressText;
    ImageView loadingIcon;
    LinearLayout progressLayout;
    private FrameLayout bubbleLayout;
    private View contentView;
    /**
     * Started in the constructor and shared by every bind. showFace keys its work by the message
     * serverId, which cancelPreviousFace and the centring check in bindTextContent also use.
     */
    FaceAnimator faceLoader = null;
    /**
     * Positions that show a time label above them. It stays null until refreshSelectedPositions
     * first runs, and most binds show the time only for positions found in it.
     */
    private ArrayList<Integer> selectedPositions = null;
    /**
     * Released only by recycleBitmaps.
     */
    private Bitmap bitmapOne = null;
    private Bitmap bitmapTwo = null;
    /**
     * The voice item whose playback is loading or running. It is compared with other items by
     * hashCode, set from outside through setSelectedItem, and cleared by toggleLoading or
     * resetLoading.
     */
    ChatExtra selectedItem = null;
    /**
     * The play image and progress bar that toggleLoading last switched into the loading state.
     * They are kept so the next toggle or resetLoading can switch them back.
     */
    private ImageView loadingImage = null;
    private ProgressBar loadingBar = null;
    /**
     * Parses server tags inside face text. Its listener is tagListener, so tapped tags reach the
     * callback as code 27.
     */
    private LinkTagHandler tagContext = null;
    /**
     * showPlainText chooses TextChecks.formatPlain over formatRich for ordinary texts. showName
     * and showExtra shape the sender line in bindTextMessage, and showBadge gates every profit
     * badge.
     */
    private boolean showPlainText = true;
    private boolean showName = false;
    private boolean showExtra = false;
    private boolean showBadge = true;
    /**
     * Receives every code this adapter emits. It may be null, and most paths check it before
     * calling.
     */
    CodeCallback datalistener = null;
    /**
     * Anchor of the time grouping in isNewGroup: the position and the time in seconds of the item
     * that last started a group. The values are -1 and 0 when no item has.
     */
    int lastPosition = -1;
    long lastTime = 0L;
    /**
     * Both face getters are created on first use and shared by all rows. Their small size is set
     * again on each request.
     */
    FaceImageGetter defaultFaceGroup = null;
    FaceImageGetter gifFaceGroup = null;
    /**
     * Forwards a tapped server tag as code 27 with the tag itself. It calls datalistener directly,
     * so a listener must be set before any tagged text is tapped.
     */
    ServerTagCallback tagListener = new ServerTagCallback() {
        @Override
        public void onServerTag(ServerTag tag, boolean isPlain, Object data) {
            datalistener.onCode(27, tag);
        }
    };
    /**
     * On each ACTION_DOWN, sends code 29 with the Integer position stored under the view's own id.
     * It returns false, so the touch still reaches the view's own handling. bindSelfVoiceItem
     * attaches it to incoming bubbles.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && datalistener != null) {
                Object tag = v.getTag(v.getId());
                if (tag != null && tag instanceof Integer) {
                    datalistener.onCode(29, tag);
                }
            }
            return false;
        }
    };
    /**
     * A long press on the view with id 2131296527, which the binds store in avatar, sends code 22.
     * Any other view sends code 15. Both carry the Integer position stored under the view's id,
     * and other tags are ignored. Returning true consumes the press, so no click follows it.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() != 2131296527) {
                if (datalistener != null) {
                    Object tag = v.getTag(v.getId());
                    if (tag != null && tag instanceof Integer) {
                        datalistener.onCode(15, tag);
                    }
                }
            } else if (datalistener != null) {
                Object tag = v.getTag(v.getId());
                if (tag != null && tag instanceof Integer) {
                    datalistener.onCode(22, tag);
                }
            }
            return true;
        }
    };
    View.OnClickListener itemClickListener;
    View.OnClickListener childClickListener;
    /**
     * Runs the DelayedAnimation tasks posted by bindSendStatus and DelayedAnimation itself.
     */
    Handler handler;
    private Context context;
    private ArrayList<ChatExtra> items;

    /**
     * showName, showExtra and showBadge are fixed here for the adapter's lifetime. The click
     * listeners are built first; then the face loader is started and the tag handler is wired to
     * tagListener.
     */
    public ChatingAdapter(Context context, ArrayList<ChatExtra> items, boolean showName, boolean showExtra, boolean showBadge) {
        super(items);
        new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.getId();
                if (datalistener != null && v.getTag() != null
                        && v.getTag().getClass().equals(Integer.class)) {
                    datalistener.onCode(24, v.getTag());
                }
                return true;
            }
        };
        new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (datalistener != null) {
                        datalistener.onCode(23, v.getTag());
                    }
                }
                return false;
            }
        };
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case 2131296543:
                    case 2131296544:
                    case 2131296545:
                        if (datalistener != null) {
                            datalistener.onCode(25, v.getTag());
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Handles taps on bubbles by view id. Id 2131296523 sends code 8 with whatever is stored
        // under its id. Ids 2131296527 and 2131296529 send codes 20 and 16 with an Integer
        // position. Id 2131296548, the voice bubble from bindVoiceItem, toggles voice loading and
        // leaves the code to toggleLoading.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case 2131296523:
                        if (datalistener != null) {
                            datalistener.onCode(8, v.getTag(v.getId()));
                        }
                        break;
                    case 2131296527:
                        if (datalistener != null) {
                            Object tag = v.getTag(v.getId());
                            if (tag != null && tag instanceof Integer) {
                                datalistener.onCode(20, tag);
                            }
                        }
                        break;
                    case 2131296529:
                        if (datalistener != null) {
                            Object tag = v.getTag(v.getId());
                            if (tag != null && tag instanceof Integer) {
                                datalistener.onCode(16, tag);
                            }
                        }
                        break;
                    case 2131296548:
                        toggleLoading(v, false);
                        break;
                    default:
                        break;
                }
            }
        };
        // Handles taps on child views by id, and every branch needs datalistener. Most branches
        // read an Integer position stored under the view's own id and look up the item with
        // getItem, which returns null for stale positions.
        childClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datalistener == null) {
                    return;
                }
                switch (v.getId()) {
                    // This branch reads its tag from key 2131296524 rather than from the view's
                    // own id, and sends it with code 21 without checking its type.
                    case 2131296523:
                        datalistener.onCode(21, v.getTag(2131296524));
                        break;
                    case 2131296527: {
                        Object tag = v.getTag(v.getId());
                        if (tag != null && tag instanceof Integer) {
                            datalistener.onCode(4, (Integer) tag);
                        }
                        break;
                    }
                    // The view bound as contentView in bindLinkItem. Its position tag is sent as
                    // is with code 26.
                    case 2131296530:
                        datalistener.onCode(26, v.getTag(2131296530));
                        break;
                    // Link areas and buttons. The item is found by position, and the action
                    // depends on its type and subType. Type 8 opens the Notice link, type 120 with
                    // subType 1 sends code 28 with the item, and types 116 and 117 open screens
                    // built from their rawData.
                    case 2131296536: {
                        Object tag = v.getTag(v.getId());
                        if (tag != null && tag instanceof Integer) {
                            ChatExtra item = getItem((Integer) tag);
                            if (item != null) {
                                switch (item.type) {
                                    case 8: {
                                        Notice notice = (Notice) item.rawData;
                                        // Relative links are made absolute before they are opened.
                                        if (notice != null && !TextUtils.isEmpty(notice.link)) {
                                            TagNavigator.openUrl(context, TextTagUtils.toAbsoluteUrl(notice.link), true, true, null);
                                        }
                                        break;
                                    }
                                    case 120:
                                        if (item.subType == 1) {
                                            datalistener.onCode(28, item);
                                        }
                                        break;
                                    case 116:
                                        // For type 116: subType 100023 opens the VUserLook screen,
                                        // 100037 opens the RewardNotice link, and any other
                                        // subType opens the profile of request.uid when that id is
                                        // positive.
                                        if (item.subType == 100023) {
                                            ActivityNavigator.getInstance().open(ViewType.VUserLook, context, (Intent) null);
                                        } else if (item.subType == 100037) {
                                            if (item.rawData != null && item.rawData instanceof RewardNotice) {
                                                RewardNotice request = (RewardNotice) item.rawData;
                                                if (!StringUtils.isEmpty(request.link)) {
                                                    TagNavigator.openUrl(context, TextTagUtils.toAbsoluteUrl(request.link), true, true, null);
                                                }
                                            }
                                        } else {
                                            if (item.rawData != null && item.rawData instanceof RewardNotice) {
                                                RewardNotice request = (RewardNotice) item.rawData;
                                                if (request.uid > 0L) {
                                                    TagNavigator.openTag(context, ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(request.uid, 0));
                                                }
                                            }
                                        }
                                        break;
                                    case 117:
                                        // Each subType of type 117 matches the rawData class that
                                        // bindShareItem casts for it. The instanceof checks skip
                                        // items whose rawData has another class.
                                        switch (item.subType) {
                                            case 100038:
                                                if (item.rawData != null && item.rawData instanceof UserProfile) {
                                                    UserProfile profile = (UserProfile) item.rawData;
                                                    if (profile.userId > 0L) {
                                                        ActivityNavigator.getInstance().open(ViewType.ADynamicPaperDetail, context,
                                                                IntentFactory.intentIdInfoDefault(profile.userId, (UserProfile) null));
                                                    }
                                                }
                                                break;
                                            case 100039:
                                                if (item.rawData != null && item.rawData instanceof TopicInfo) {
                                                    TopicInfo topic = (TopicInfo) item.rawData;
                                                    if (topic != null) {
                                                        TagNavigator.openTag(context, ServerTag.ui_coteric_topic, IntentFactory.intentForTopic(topic));
                                                    }
                                                }
                                                break;
                                            case 100040:
                                                if (item.rawData != null && item.rawData instanceof RoomDetail) {
                                                    RoomDetail room = (RoomDetail) item.rawData;
                                                    if (room.userId > 0L) {
                                                        ActivityNavigator.getInstance().open(ViewType.ATopicPaperDetail, context,
                                                                IntentFactory.intentIdDetail(room.userId, (RoomDetail) null));
                                                    }
                                                }
                                                break;
                                            case 100041:
                                                if (item.rawData != null && item.rawData instanceof MessageItem) {
                                                    MessageItem message = (MessageItem) item.rawData;
                                                    if (message != null) {
                                                        // Sets status 1 on the shared message object before
                                                        // its detail screen is opened.
                                                        message.status = 1;
                                                        ActivityNavigator.getInstance().open(ViewType.AAlbumItemDetail, context,
                                                                IntentFactory.intentForItemDefault(message));
                                                    }
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    }
                    // statusText and retryIcon get their position tag in bindSendStatus for
                    // statuses 4 and 8. Both send code 15.
                    case 2131296553:
                    case 2131296554: {
                        Object tag = v.getTag(v.getId());
                        if (tag != null && tag instanceof Integer) {
                            datalistener.onCode(15, (Integer) tag);
                        }
                        break;
                    }
                    // playArea from bindSendItem sends the item's subType, not its position.
                    case 2131296941: {
                        Object tag = v.getTag(v.getId());
                        if (tag != null && tag instanceof Integer) {
                            ChatExtra item = getItem((Integer) tag);
                            if (item != null) {
                                datalistener.onCode(31, item.subType);
                            }
                        }
                        break;
                    }
                    // chatboxText from bindNoticeItem sends the whole item.
                    case 2131297515: {
                        Object tag = v.getTag(v.getId());
                        if (tag != null && tag instanceof Integer) {
                            ChatExtra item = getItem((Integer) tag);
                            if (item != null) {
                                datalistener.onCode(32, item);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        // A Handler created with no argument binds to the looper of the constructing thread. The
        // adapter must therefore be built on the thread that owns the views, so that posted
        // animations touch them there.
        handler = new Handler();
        this.context = context;
        this.items = items;
        // The face loader is started once here and is then used by every bind that shows face
        // text.
        this.faceLoader = new FaceAnimator(context);
        this.faceLoader.start();
        new OrderedMap<>(1);
        // Server tags found while face text is rendered are sent to tagListener.
        this.tagContext = new LinkTagHandler(context);
        this.tagContext.setListener(tagListener);
        this.showName = showName;
        this.showExtra = showExtra;
        this.showBadge = showBadge;
    }

    /**
     * Used for type 118 only. It shows one of three drawables chosen by subType 0, 1 or any other
     * value, and convert then continues with the default text binding for the same row.
     */
    private void bindStatusIcon(BaseViewHolder helper, ChatExtra item) {
        ImageView itemIcon = helper.getView(2131296832);
        switch (item.subType) {
            case 0:
                itemIcon.setImageDrawable(ResUtils.getDrawable(2131231288));
                itemIcon.setVisibility(View.VISIBLE);
                break;
            case 1:
                itemIcon.setImageDrawable(ResUtils.getDrawable(2131231227));
                itemIcon.setVisibility(View.VISIBLE);
                break;
            default:
                itemIcon.setImageDrawable(ResUtils.getDrawable(2131231289));
                itemIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Type 120. subType 0 shows a fixed string, with only the avatar and the bubble active.
     * subType 1 shows the label as face text, plus a button area whose taps reach
     * childClickListener case 2131296536. Other subTypes bind only the avatar and the time.
     */
    private void bindUserItem(BaseViewHolder helper, ChatExtra item) {
        this.timeText = helper.getView(2131296522);
        this.avatar = helper.getView(2131296527);
        this.contentText = helper.getView(2131296520);
        if (item.subType == 0) {
            this.contentView = helper.getView(2131296513);
            this.contentText.setText(ResUtils.getString(2131689651));
            bindClickTags(this.avatar, null, this.contentView, helper);
        } else if (item.subType == 1) {
            RelativeLayout buttonLayout = helper.getView(2131296536);
            this.contentView = helper.getView(2131296552);
            TextView buttonText = helper.getView(2131296537);
            this.contentText.setText(item.label);
            buttonText.setText(ResUtils.getString(2131690892));
            FaceHelper.setDefaultFaceText(this.contentText, item.label);
            bindClickTags(this.avatar, buttonLayout, this.contentView, helper);
        }
        // The avatar comes from one of three sources. Own items (level 0) use the signed-in user.
        // When sendTime names a system sender, SystemUsers.getUnreadCount supplies an Integer for
        // it. Otherwise the cached UserInfo2 for sendTime is used. The same choice repeats in the
        // other card binds.
        UserInfo2 group = CallDataHolder.getInstance().getUser(item.sendTime);
        if (item.level == 0) {
            ImageLoadHelper.loadObject(this.context, 1, this.avatar, (Object) CallDataHolder.getInstance().loadUser(UserSession.userId.longValue(), true).avatar);
        } else if (SystemUsers.isSystemUser(item.sendTime)) {
            ImageLoadHelper.loadObject(this.context, 1, this.avatar, Integer.valueOf(SystemUsers.getUnreadCount(item.sendTime)));
        } else {
            ImageLoadHelper.loadObject(this.context, 1, this.avatar, (Object) group.avatar);
        }
        // The relative time of uid, in seconds, is shown only when isNewGroup marked this
        // position.
        if (this.selectedPositions != null && this.selectedPositions.contains(helper.getAdapterPosition())) {
            this.timeText.setText(DateUtil.formatRelativeSeconds(item.uid));
            this.timeText.setVisibility(View.VISIBLE);
        } else {
            this.timeText.setVisibility(View.GONE);
        }
    }

    /**
     * Type 123. The text is one of two fixed strings, chosen by whether subType is 0. The text
     * view itself is the tap target that sends code 32. The time shows whenever selectedPositions
     * exists, without checking this position.
     */
    private void bindNoticeItem(BaseViewHolder helper, ChatExtra item) {
        this.timeText = helper.getView(2131296522);
        TextView chatboxText = helper.getView(2131297515);
        if (item.subType == 0) {
            chatboxText.setText(ResUtils.getString(2131690441));
        } else {
            chatboxText.setText(ResUtils.getString(2131690442));
        }
        if (selectedPositions != null) {
            this.timeText.setText(DateUtil.formatRelativeSeconds(item.uid));
            this.timeText.setVisibility(View.VISIBLE);
        } else {
            this.timeText.setVisibility(View.GONE);
        }
        bindClickTags(null, chatboxText, null, helper);
    }

    /**
     * Type 124; nothing is bound when the label is empty. With showName, subType 0 appends one
     * shared string and then one of two strings chosen by showExtra, and any other subType appends
     * a single different string. Without showName, the raw label is shown with no face parsing.
     */
    private void bindTextMessage(BaseViewHolder helper, ChatExtra item) {
        if (!StringUtils.isEmpty(item.label)) {
            this.avatar = helper.getView(2131296562);
            this.avatar.setVisibility(View.GONE);
            this.contentText = helper.getView(2131296520);
            if (this.showName) {
                String displayUserName = item.label;
                if (item.subType == 0) {
                    if (this.showExtra) {
                        displayUserName = displayUserName + ResUtils.getString(2131689862) + ResUtils.getString(2131689826);
                    } else {
                        displayUserName = displayUserName + ResUtils.getString(2131689862) + ResUtils.getString(2131689825);
                    }
                } else {
                    displayUserName = displayUserName + ResUtils.getString(2131689860);
                }
                this.faceLoader.showFace(item.serverId, this.contentText, displayUserName, getDefaultFaces(FaceType.DefaultFace), getGifFaces(FaceType.ServerGifFace), this.tagContext);
            } else {
                this.contentText.setText(item.label);
            }
            ((ShadowRoundLayout) helper.getView(2131296531)).setVisibility(View.GONE);
            ((ShadowRoundLayout) helper.getView(2131296546)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Type 121. rawData is parsed from the message first when it is missing. An empty tag shows a
     * formatted placeholder in one colour; otherwise the label is shown in another colour.
     * subTypes 1 and 2 pick the audio icon.
     */
    private void bindSendItem(BaseViewHolder helper, ChatExtra item) {
        if (item.rawData == null) {
            ImMessageHelper.dispatchMessage(item);
        }
        this.timeText = helper.getView(2131296522);
        this.avatar = helper.getView(2131296527);
        this.contentText = helper.getView(2131296520);
        RelativeLayout playArea = helper.getView(2131296941);
        ImageView audioImage = helper.getView(2131296814);
        this.contentView = helper.getView(2131296513);
        if (StringUtils.isNullOrEmpty(item.tag)) {
            this.contentText.setText(ResUtils.formatResString(2131689762, new Object[]{}));
            this.contentText.setTextColor(ResUtils.getColor(2131099731));
        } else {
            this.contentText.setText(item.label);
            this.contentText.setTextColor(ResUtils.getColor(2131099673));
        }
        bindClickTags(this.avatar, null, this.contentView, helper);
        switch (item.subType) {
            case 1:
                audioImage.setImageDrawable(ResUtils.getDrawable(2131230918));
                break;
            case 2:
                audioImage.setImageDrawable(ResUtils.getDrawable(2131230917));
                break;
        }
        UserInfo2 group = CallDataHolder.getInstance().getUser(item.sendTime);
        if (item.level == 0) {
            ImageLoadHelper.loadObject(this.context, 1, this.avatar, (Object) CallDataHolder.getInstance().loadUser(UserSession.userId.longValue(), true).avatar);
        } else if (SystemUsers.isSystemUser(item.sendTime)) {
            ImageLoadHelper.loadObject(this.context, 1, this.avatar, Integer.valueOf(SystemUsers.getUnreadCount(item.sendTime)));
        } else {
            ImageLoadHelper.loadObject(this.context, 1, this.avatar, (Object) group.avatar);
        }
        TextView badgeText = helper.getView(2131296561);
        // The profit badge needs a positive replayProfit, a status other than 4, and showBadge.
        // Its text is a plus sign followed by NumberUtil.formatFloatPrecise of the profit.
        if (item.replayProfit > 0.0F && item.status != 4 && showBadge) {
            Drawable faceIcon = ResUtils.getDrawable(2131231301);
            faceIcon.setBounds(0, 0, ScreenUtils.scale(11), ScreenUtils.scale(11));
            badgeText.setCompoundDrawables(faceIcon, null, null, null);
            badgeText.setText("+" + NumberUtil.formatFloatPrecise(item.replayProfit));
            badgeText.setVisibility(View.VISIBLE);
        } else {
            badgeText.setVisibility(View.GONE);
        }
        if (this.selectedPositions != null && this.selectedPositions.contains(helper.getAdapterPosition())) {
            this.timeText.setText(DateUtil.formatRelativeSeconds(item.uid));
            this.timeText.setVisibility(View.VISIBLE);
        } else {
            this.timeText.setVisibility(View.GONE);
        }
        // The play area stores its position under its own id, so childClickListener can find the
        // item and send its subType as code 31.
        playArea.setTag(playArea.getId(), Integer.valueOf(helper.getAdapterPosition()));
        playArea.setOnClickListener(childClickListener);
    }

    /**
     * Type 116. The row binds only when the label is non-empty and rawData, parsed here if
     * missing, is a RewardNotice; otherwise the recycled views are left as they were. Follow
     * messages (subType 100005) are parsed by UserInfoParser and all others by ImMessageHelper.
     */
    private void bindUserCardItem(BaseViewHolder helper, ChatExtra item) {
        if (!StringUtils.isEmpty(item.label)) {
            if (item.rawData == null) {
                if (item.subType == 100005) {
                    UserInfoParser.handleFollowMessage(item);
                } else {
                    ImMessageHelper.dispatchMessage(item);
                }
            }
            if (item.rawData != null && item.rawData instanceof RewardNotice) {
                this.contentText = helper.getView(2131296520);
                this.avatar = helper.getView(2131296527);
                this.mediaImage = helper.getView(2131296515);
                this.secondaryImage = helper.getView(2131296517);
                this.timeText = helper.getView(2131296522);
                RelativeLayout linkArea = helper.getView(2131296536);
                this.contentView = helper.getView(2131296552);
                TextView linkText = helper.getView(2131296537);
                // Alpha is reset to 1 first, because a recycled row may have been dimmed for
                // subType 100023.
                this.mediaImage.setAlpha(1.0F);
                switch (item.subType) {
                    case 100023: {
                        RewardNotice card = (RewardNotice) item.rawData;
                        ImageLoadHelper.loadAdaptive(this.context, this.mediaImage, card.headerUrl, 2131230865, 2131231462);
                        this.mediaImage.setVisibility(View.VISIBLE);
                        this.secondaryImage.setVisibility(View.GONE);
                        UserInfo2 userDetailView = CallDataHolder.getInstance().getUser(UserSession.userId);
                        // The header is dimmed to alpha 0.1 unless the current user has status 2
                        // and passes isLevelOk, or PrivilegeChecker returns tier code 0 for the
                        // user detail.
                        if (!(userDetailView.status == 2 && userDetailView.isLevelOk()
                                || PrivilegeChecker.getTier2Code(UserSession.getUserDetail(true)) == 0)) {
                            this.mediaImage.setAlpha(0.1F);
                        }
                        break;
                    }
                    case 100036:
                    case 100037: {
                        RewardNotice avatarNotice = (RewardNotice) item.rawData;
                        if (!StringUtils.isEmpty(avatarNotice.headerUrl)) {
                            ImageLoadHelper.loadAlbumPhoto(this.context, this.secondaryImage, avatarNotice.headerUrl);
                            this.mediaImage.setVisibility(View.GONE);
                            this.secondaryImage.setVisibility(View.VISIBLE);
                        } else {
                            this.mediaImage.setVisibility(View.GONE);
                            this.secondaryImage.setVisibility(View.GONE);
                        }
                        // The link area shows only when the notice has a link. btnName replaces
                        // the button text only when present, so an empty btnName keeps the text
                        // the view already had.
                        if (!StringUtils.isEmpty(avatarNotice.link)) {
                            if (!StringUtils.isEmpty(avatarNotice.btnName)) {
                                linkText.setText(avatarNotice.btnName);
                            }
                            linkArea.setVisibility(View.VISIBLE);
                        } else {
                            linkArea.setVisibility(View.GONE);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // every card except the access request shows the header image in the main image view
                if (item.subType != 100023) {
                    RewardNotice notice = (RewardNotice) item.rawData;
                    ImageLoadHelper.loadObject(this.context, 1, this.mediaImage, (Object) notice.headerUrl);
                    this.mediaImage.setVisibility(View.VISIBLE);
                    this.secondaryImage.setVisibility(View.GONE);
                }
                // Face text is keyed by serverId, so cancelPreviousFace can invalidate it when the
                // holder is reused for another message.
                this.faceLoader.showFace(item.serverId, this.contentText, item.label, getDefaultFaces(FaceType.DefaultFace), getGifFaces(FaceType.ServerGifFace), this.tagContext);
                UserInfo2 userDetail = CallDataHolder.getInstance().getUser(item.sendTime);
                if (item.level == 0) {
                    ImageLoadHelper.loadObject(this.context, 1, this.avatar, (Object) CallDataHolder.getInstance().loadUser(UserSession.userId.longValue(), true).avatar);
                } else if (SystemUsers.isSystemUser(item.sendTime)) {
                    ImageLoadHelper.loadObject(this.context, 1, this.avatar, Integer.valueOf(SystemUsers.getUnreadCount(item.sendTime)));
                } else {
                    ImageLoadHelper.loadObject(this.context, 1, this.avatar, (Object) userDetail.avatar);
                }
                if (this.selectedPositions != null && this.selectedPositions.contains(helper.getAdapterPosition())) {
                    this.timeText.setText(DateUtil.formatRelativeSeconds(item.uid));
                    this.timeText.setVisibility(View.VISIBLE);
                } else {
                    this.timeText.setVisibility(View.GONE);
                }
                // The avatar and the link area get click handling and the content view gets
                // long-click handling, all tagged with this position.
                bindClickTags(this.avatar, linkArea, this.contentView, helper);
            }
        }
    }

    /**
     * Types 100, 115 and 122 render the label as HTML and then as face text. subType 100028 uses
     * one bubble, shows the tag image in avatar and makes it tappable. Every other subType uses
     * the other bubble, shows the image only when rawData is a non-empty String, and always hides
     * the time.
     */
    private void bindHtmlItem(BaseViewHolder helper, ChatExtra item) {
        if (item.subType != 100028) {
            if (!StringUtils.isEmpty(item.label)) {
                if (item.rawData == null) {
                    ImMessageHelper.dispatchMessage(item);
                }
                this.timeText = helper.getView(2131296522);
                this.avatar = helper.getView(2131296562);
                this.contentText = helper.getView(2131296520);
                this.contentText.setText(Html.fromHtml(item.label));
                this.faceLoader.showFace(item.serverId, this.contentText, item.label, getDefaultFaces(FaceType.DefaultFace), getGifFaces(FaceType.ServerGifFace), this.tagContext);
                if (item.rawData != null && item.rawData instanceof String) {
                    String serviceImage = (String) item.rawData;
                    if (!StringUtils.isEmpty(serviceImage)) {
                        // The image loaded is item.tag; rawData only decides whether the image is
                        // shown.
                        ImageLoadHelper.loadAlbumPhoto(this.context, this.avatar, item.tag);
                        this.avatar.setVisibility(View.VISIBLE);
                    } else {
                        this.avatar.setVisibility(View.GONE);
                    }
                } else {
                    this.avatar.setVisibility(View.GONE);
                }
                ((ShadowRoundLayout) helper.getView(2131296531)).setVisibility(View.GONE);
                ShadowRoundLayout serviceLayout = helper.getView(2131296546);
                serviceLayout.setVisibility(View.VISIBLE);
                // subType 100052 replaces the bubble's layout params with wrap-content and
                // horizontal centring.
                if (item.subType == 100052) {
                    // keep the bubble on a single centred line
                    LinearLayout.LayoutParams wrapLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    wrapLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    serviceLayout.setLayoutParams(wrapLayoutParams);
                }
                this.timeText.setVisibility(View.GONE);
            }
        } else if (!StringUtils.isEmpty(item.label)) {
            this.timeText = helper.getView(2131296522);
            this.contentText = helper.getView(2131296532);
            this.contentText.setText(Html.fromHtml(item.label));
            this.faceLoader.showFace(item.serverId, this.contentText, item.label, getDefaultFaces(FaceType.DefaultFace), getGifFaces(FaceType.ServerGifFace), this.tagContext);
            this.avatar = helper.getView(2131296527);
            if (StringUtils.isEmpty(item.tag)) {
                this.avatar.setVisibility(View.GONE);
            } else {
                ImageLoadHelper.loadAlbumPhoto(this.context, this.avatar, item.tag);
                this.avatar.setVisibility(View.VISIBLE);
            }
            this.avatar.setTag(this.avatar.getId(), Integer.valueOf(helper.getAdapterPosition()));
            this.avatar.setOnClickListener(childClickListener);
            ((ShadowRoundLayout) helper.getView(2131296546)).setVisibility(View.GONE);
            ((ShadowRoundLayout) helper.getView(2131296531)).setVisibility(View.VISIBLE);
            // The time shows only for a grouped position with a positive uid. The early return
            // keeps the GONE below from hiding it.
            if (this.selectedPositions != null && this.selectedPositions.contains(helper.getAdapterPosition())) {
                if (item.uid > 0L) {
                    this.timeText.setText(DateUtil.formatRelativeSeconds(item.uid));
                    this.timeText.setVisibility(View.VISIBLE);
                    return;
                }
            }
            this.timeText.setVisibility(View.GONE);
        }
    }

    // Shows the sending animation, the sent state or the retry controls of an own message
    private void bindSendStatus(BaseViewHolder helper, ChatExtra item) {
        // Incoming items (level 1) keep their status views untouched. For own items, statusText
        // and retryIcon are reset first, because a recycled holder may still carry the click
        // handler and text of a failed message.
        if (item.level == 1) {
            return;
        }
        if (retryIcon != null) {
            retryIcon.setVisibility(View.GONE);
            retryIcon.setOnClickListener(null);
        }
        this.statusText.setOnClickListener(null);
        this.statusText.setText("");
        this.statusText.setBackgroundResource(0);
        this.statusText.setTag(Integer.valueOf(helper.getAdapterPosition()));
        // Status 0 hides the footer and, for types 0, 34, 35 and 36, delays the spinner. Statuses
        // 1 and 2 show the footer, and 3 also colours statusText. Statuses 4 and 8 show the retry
        // controls, wired to childClickListener, which sends code 15 with this position.
        switch (item.status) {
            case 0:
                footerText.setVisibility(View.INVISIBLE);
                this.statusText.setVisibility(View.GONE);
                if (item.type == 0 || item.type == 34 || item.type == 35 || item.type == 36) {
                    if (loadingIcon != null) {
                        // The DelayedAnimation is kept in item.payload, so it survives the item
                        // moving to another holder. A new one is posted, with a 500 ms delay, only
                        // on the first bind; later binds move it to the current loadingIcon.
                        // payload is cast to DelayedAnimation, so any other object stored there
                        // throws ClassCastException.
                        if (item.payload == null) {
                            item.payload = new DelayedAnimation(item, loadingIcon);
                            handler.postDelayed((DelayedAnimation) item.payload, 500L);
                        } else {
                            ((DelayedAnimation) item.payload).attachView(loadingIcon);
                        }
                    }
                }
                break;
            case 1:
            case 2:
                footerText.setVisibility(View.VISIBLE);
                this.statusText.setVisibility(View.GONE);
                if (loadingIcon != null) {
                    loadingIcon.setVisibility(View.GONE);
                }
                break;
            case 3:
                footerText.setVisibility(View.VISIBLE);
                this.statusText.setTextColor(ResUtils.getColor(2131100117));
                this.statusText.setVisibility(View.GONE);
                if (loadingIcon != null) {
                    loadingIcon.setVisibility(View.GONE);
                }
                break;
            case 4:
            case 8:
                if (retryIcon != null) {
                    retryIcon.setVisibility(View.VISIBLE);
                    retryIcon.setTag(retryIcon.getId(), Integer.valueOf(helper.getAdapterPosition()));
                    retryIcon.setOnClickListener(childClickListener);
                }
                this.statusText.setTag(this.statusText.getId(), Integer.valueOf(helper.getAdapterPosition()));
                this.statusText.setOnClickListener(childClickListener);
                this.statusText.setVisibility(View.VISIBLE);
                footerText.setVisibility(View.GONE);
                footerText.setText("");
                if (loadingIcon != null) {
                    loadingIcon.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        // Once the status leaves 0, the pending or running animation is cancelled and dropped. A
        // later status-0 bind would then start a fresh 500 ms wait.
        if (item.status != 0) {
            if (item.payload != null) {
                ((DelayedAnimation) item.payload).cancelAnimation();
                item.payload = null;
            }
        }
    }

    // Binds the views shared by all bubble layouts: status, time, sender name and avatar
    private void bindCommonViews(BaseViewHolder helper, ChatExtra item) {
        // Must run before bindSendStatus, which reads statusText, retryIcon and footerText set
        // here. The footer starts hidden, and bindSendStatus decides whether it shows.
        this.statusText = helper.getView(2131296553);
        this.retryIcon = helper.getView(2131296554);
        this.footerText = helper.getView(2131296555);
        if (this.footerText != null) {
            this.footerText.setVisibility(View.GONE);
        }
        this.timeText = helper.getView(2131296522);
        if (this.selectedPositions != null && this.selectedPositions.contains(helper.getAdapterPosition())) {
            this.timeText.setText(DateUtil.formatRelativeSeconds(item.uid));
            this.timeText.setVisibility(View.VISIBLE);
        } else {
            this.timeText.setVisibility(View.GONE);
        }
        // Only incoming items show a sender name, and only when senderId is positive.
        if (item.level == 1) {
            this.nameText = helper.getView(2131296558);
            if (this.nameText != null) {
                if (item.senderId > 0L) {
                    this.nameText.setVisibility(View.VISIBLE);
                    this.nameText.setText(item.senderName);
                } else {
                    this.nameText.setVisibility(View.GONE);
                }
            }
        }
        // Incoming items with a positive senderId load no avatar here, and own items use the
        // signed-in user's cached avatar. Any exception from the lookups is swallowed, which also
        // skips the tag and listeners set below.
        if ((this.avatar = helper.getView(2131296527)) != null) {
            try {
                if (item.level == 1) {
                    if (item.senderId <= 0L) {
                        UserInfo2 group = CallDataHolder.getInstance().getUser(item.sendTime);
                        if (SystemUsers.isSystemUser(item.sendTime)) {
                            ImageLoadHelper.loadObject(this.context, 1, this.avatar, Integer.valueOf(SystemUsers.getUnreadCount(item.sendTime)));
                        } else {
                            ImageLoadHelper.loadObject(this.context, 1, this.avatar, (Object) group.avatar);
                        }
                    }
                } else {
                    UserInfo2 self = CallDataHolder.getInstance().getUser(UserSession.userId);
                    ImageLoadHelper.loadObject(this.context, 1, this.avatar, (Object) self.avatar);
                }
                this.avatar.setTag(this.avatar.getId(), Integer.valueOf(helper.getAdapterPosition()));
                this.avatar.setOnClickListener(childClickListener);
                this.avatar.setOnLongClickListener(longClickListener);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Type 119 shows the profile that CallDataHolder loads: the signed-in user for own items, or
     * sendTime otherwise. When no profile loads, only the time and the click tags are bound.
     */
    private void bindSharedItem(BaseViewHolder helper, ChatExtra item) {
        this.timeText = helper.getView(2131296522);
        this.contentView = helper.getView(2131296513);
        this.avatar = helper.getView(2131296527);
        ImageView largeVideoView = helper.getView(2131296896);
        TextView nicknameText = helper.getView(2131297694);
        TextView viewCountText = helper.getView(2131297705);
        TextView topicText = helper.getView(2131297684);
        ImageView ageFlagImage = helper.getView(2131296864);
        ImageView genderFlagImage = helper.getView(2131297678);
        TextView requestTimeText = helper.getView(2131297710);
        TextView distanceText = helper.getView(2131297706);
        UserDetail profileDetail;
        if (item.level == 0) {
            profileDetail = CallDataHolder.getInstance().loadUser(UserSession.userId.longValue(), true);
        } else {
            profileDetail = CallDataHolder.getInstance().loadUser(item.sendTime, true);
        }
        if (profileDetail != null) {
            if (item.level == 0) {
                ImageLoadHelper.loadObject(this.context, 1, this.avatar, (Object) CallDataHolder.getInstance().loadUser(UserSession.userId.longValue(), true).avatar);
            } else if (SystemUsers.isSystemUser(item.sendTime)) {
                ImageLoadHelper.loadObject(this.context, 1, this.avatar, Integer.valueOf(SystemUsers.getUnreadCount(item.sendTime)));
            } else {
                ImageLoadHelper.loadObject(this.context, 1, this.avatar, (Object) profileDetail.avatar);
            }
            ImageLoadHelper.loadObject(this.context, 3, largeVideoView, (Object) profileDetail.avatar);
            FaceHelper.setFaceText(nicknameText, profileDetail.nickname);
            // weight is shown when it is positive. Otherwise the formatted birthday is shown, and
            // failing that the weight value as it is, each after a leading space.
            if (profileDetail.weight > 0) {
                viewCountText.setText(" " + String.valueOf(profileDetail.weight));
            } else if (!StringUtils.isEmpty(profileDetail.birthday)) {
                viewCountText.setText(" " + StringUtils.formatText(profileDetail.birthday));
            } else {
                viewCountText.setText(" " + String.valueOf(profileDetail.weight));
            }
            Drawable genderDrawable;
            // status 1 selects one set of drawables and shows longitude in requestTimeText. Any
            // other status selects the other set and shows latitude.
            if (profileDetail.status == 1) {
                genderDrawable = ResUtils.getDrawable(2131231402);
                viewCountText.setBackgroundResource(2131231642);
                genderFlagImage.setImageDrawable(ResUtils.getDrawable(2131231803));
                requestTimeText.setText(NumberUtil.formatDouble(profileDetail.longitude));
            } else {
                genderDrawable = ResUtils.getDrawable(2131231400);
                viewCountText.setBackgroundResource(2131231643);
                genderFlagImage.setImageDrawable(ResUtils.getDrawable(2131231798));
                requestTimeText.setText(NumberUtil.formatDouble(profileDetail.latitude));
            }
            // The drawable is sized 8 by 11 scaled units before it is set as the left compound
            // drawable, because setCompoundDrawables uses the bounds exactly as given.
            genderDrawable.setBounds(0, 0, ScreenUtils.scale(8), ScreenUtils.scale(11));
            viewCountText.setCompoundDrawables(genderDrawable, null, null, null);
            if (!StringUtils.isEmpty(profileDetail.job)) {
                topicText.setText(profileDetail.job);
                topicText.setVisibility(View.VISIBLE);
            } else {
                topicText.setVisibility(View.GONE);
            }
            // ageFlagImage shows only for role 1 or 3.
            if (profileDetail.role != 1 && profileDetail.role != 3) {
                ageFlagImage.setVisibility(View.GONE);
            } else {
                ageFlagImage.setVisibility(View.VISIBLE);
            }
            if (profileDetail.voice != null && !StringUtils.isEmpty(profileDetail.voice.body)) {
                FaceHelper.setFaceText(distanceText, profileDetail.voice.body);
            }
        }
        if (this.selectedPositions != null) {
            this.timeText.setText(DateUtil.formatRelativeSeconds(item.uid));
            this.timeText.setVisibility(View.VISIBLE);
        } else {
            this.timeText.setVisibility(View.GONE);
        }
        bindClickTags(this.avatar, null, this.contentView, helper);
    }

    /**
     * Type 117 binds only when rawData exists after parsing. Each subType from 100038 to 100041
     * casts rawData to its own class, so an object of another class throws ClassCastException. The
     * time is always shown here, without consulting isNewGroup.
     */
    private void bindShareItem(BaseViewHolder helper, ChatExtra item) {
        if (item.rawData == null) {
            ImMessageHelper.dispatchMessage(item);
        }
        if (item.rawData != null) {
            TextView messagetypeText = helper.getView(2131296542);
            this.timeText = helper.getView(2131296522);
            TextView contentText2 = helper.getView(2131296520);
            LinearLayout flagLayout = helper.getView(2131296518);
            flagLayout.setVisibility(View.GONE);
            TextView flagText = helper.getView(2131296519);
            RelativeLayout imageLayout = helper.getView(2131296516);
            this.mediaImage = helper.getView(2131296515);
            LinearLayout linkBox = helper.getView(2131296536);
            this.contentView = helper.getView(2131296513);
            switch (item.subType) {
                case 100038: {
                    UserProfile user = (UserProfile) item.rawData;
                    if (user != null) {
                        messagetypeText.setText(ResUtils.formatResString(2131690298, new Object[]{}));
                        // The first badge image is shown with the badge count beside it; for
                        // example, three badges show '3'.
                        if (user.badges != null && user.badges.size() > 0) {
                            ImageLoadHelper.loadRounded(this.context, this.mediaImage, user.badges.get(0).url, 1);
                            flagLayout.setVisibility(View.VISIBLE);
                            flagText.setText("" + user.badges.size());
                            this.mediaImage.setVisibility(View.VISIBLE);
                            imageLayout.setVisibility(View.VISIBLE);
                        } else {
                            this.mediaImage.setVisibility(View.GONE);
                            imageLayout.setVisibility(View.GONE);
                        }
                        // The text falls back in order: avatarUrl, then nickname, then a fixed
                        // string when medals exist, then the label.
                        if (!StringUtils.isEmpty(user.avatarUrl)) {
                            FaceHelper.setDefaultFaceText(contentText2, user.avatarUrl);
                        } else if (!StringUtils.isEmpty(user.nickname)) {
                            FaceHelper.setDefaultFaceText(contentText2, user.nickname);
                        } else if (user.medals != null && user.medals.size() > 0) {
                            contentText2.setText(ResUtils.getString(2131690297));
                        } else if (!StringUtils.isEmpty(item.label)) {
                            contentText2.setText(item.label);
                        }
                    }
                    break;
                }
                case 100039: {
                    TopicInfo topic = (TopicInfo) item.rawData;
                    if (topic != null) {
                        messagetypeText.setText(ResUtils.formatResString(2131690298, new Object[]{}));
                        if (!StringUtils.isEmpty(topic.coverUrl)) {
                            ImageLoadHelper.loadCoteriePaper(this.context, this.mediaImage, topic.coverUrl);
                            this.mediaImage.setVisibility(View.VISIBLE);
                            imageLayout.setVisibility(View.VISIBLE);
                        } else {
                            this.mediaImage.setVisibility(View.GONE);
                            imageLayout.setVisibility(View.GONE);
                        }
                        if (!StringUtils.isEmpty(topic.title)) {
                            contentText2.setText(topic.title);
                        } else if (!StringUtils.isEmpty(item.label)) {
                            contentText2.setText(item.label);
                        }
                    }
                    break;
                }
                case 100040: {
                    RoomDetail room = (RoomDetail) item.rawData;
                    if (room != null) {
                        messagetypeText.setText(ResUtils.formatResString(2131690298, new Object[]{}));
                        // Same arrangement as the profile case: the first cover image, with the
                        // number of covers beside it.
                        if (room.covers != null && room.covers.size() > 0) {
                            ImageLoadHelper.loadCoteriePaper(this.context, this.mediaImage, room.covers.get(0));
                            flagLayout.setVisibility(View.VISIBLE);
                            flagText.setText("" + room.covers.size());
                            this.mediaImage.setVisibility(View.VISIBLE);
                            imageLayout.setVisibility(View.VISIBLE);
                        } else {
                            this.mediaImage.setVisibility(View.GONE);
                            imageLayout.setVisibility(View.GONE);
                        }
                        if (!StringUtils.isEmpty(room.title)) {
                            FaceHelper.setDefaultFaceText(contentText2, room.title);
                        } else if (!StringUtils.isEmpty(item.label)) {
                            contentText2.setText(item.label);
                        }
                    }
                    break;
                }
                case 100041: {
                    MessageItem message = (MessageItem) item.rawData;
                    if (message != null) {
                        messagetypeText.setText(ResUtils.formatResString(2131690298, new Object[]{}));
                        if (!StringUtils.isEmpty(message.imageUrl)) {
                            ImageLoadHelper.loadAlbumPhotoDefault(this.context, this.mediaImage, message.imageUrl);
                            this.mediaImage.setVisibility(View.VISIBLE);
                            imageLayout.setVisibility(View.VISIBLE);
                        } else {
                            this.mediaImage.setVisibility(View.GONE);
                            imageLayout.setVisibility(View.GONE);
                        }
                        // url is shown as the text, or the fixed type string when url is absent.
                        if (!StringUtils.isEmpty(message.url)) {
                            contentText2.setText(message.url);
                        } else {
                            contentText2.setText(ResUtils.formatResString(2131690298, new Object[]{}));
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            this.timeText.setText(DateUtil.formatRelativeSeconds(item.uid));
            this.timeText.setVisibility(View.VISIBLE);
            bindClickTags(null, linkBox, this.contentView, helper);
        }
    }

    public FaceAnimator getFaceLoader() {
        return faceLoader;
    }

    public ChatExtra getSelectedItem() {
        return selectedItem;
    }

    /**
     * Clears the voice selection and turns the last loading views back to the play image, without
     * sending any code.
     */
    public void resetLoading() {
        this.selectedItem = null;
        if (this.loadingBar != null) {
            this.loadingBar.setVisibility(View.GONE);
        }
        if (this.loadingImage != null) {
            this.loadingImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recomputes every time-label position from the top, resetting the grouping anchor first so
     * isNewGroup scans in list order. Example, all on one day, with uids 1000, 1300 and 1700.
     * Position 0 starts a group. 1300 is 300 seconds after the anchor and does not. 1700 is 700
     * seconds after the anchor 1000 and does. The result is [0, 2].
     */
    public void refreshSelectedPositions() {
        this.lastPosition = -1;
        this.lastTime = 0L;
        if (this.selectedPositions != null) {
            this.selectedPositions.clear();
        } else {
            this.selectedPositions = new ArrayList<>();
        }
        if (this.items != null && this.items.size() > 0) {
            for (int i = 0; i < this.items.size(); i++) {
                if (isNewGroup(i, this.items.get(i))) {
                    this.selectedPositions.add(i);
                }
            }
        }
    }

    /**
     * Extends the grouping for one appended item, using the anchor left by the previous scan. It
     * needs selectedPositions created by refreshSelectedPositions and a non-empty list.
     */
    public void selectLastItem() {
        int lastIndex = items.size() - 1;
        if (isNewGroup(lastIndex, items.get(lastIndex))) {
            selectedPositions.add(lastIndex);
        }
    }

    /**
     * Type 5. The common views are bound first, and the spinner runs while status is 0. rawData is
     * parsed when missing and used only if it is a Location; an empty address hides the text view.
     */
    public void bindLinkItem(BaseViewHolder helper, ChatExtra item) {
        bindCommonViews(helper, item);
        this.contentView = helper.getView(2131296530);
        this.mediaImage = helper.getView(2131296528);
        this.contentText = helper.getView(2131296520);
        TextView messageLinkText = helper.getView(2131296556);
        this.loadingIcon = helper.getView(2131296538);
        if (item.status == 0) {
            DialogUtils.playAnimation(AppContext.getContext(), this.loadingIcon, R.anim.rotate);
            this.loadingIcon.setVisibility(View.VISIBLE);
        } else if (this.loadingIcon != null) {
            this.loadingIcon.setVisibility(View.GONE);
        }
        if (item.rawData == null) {
            ImMessageHelper.dispatchMessage(item);
        }
        Location location = null;
        if (item.rawData != null && item.rawData instanceof Location) {
            location = (Location) item.rawData;
        }
        if (location != null) {
            if (TextUtils.isEmpty(location.address)) {
                this.contentText.setVisibility(View.GONE);
            } else {
                this.contentText.setVisibility(View.VISIBLE);
                this.contentText.setText(location.address);
            }
            messageLinkText.setText(location.tag);
            // poiName is loaded when it names a local file; otherwise cityCode is loaded. The two
            // calls pass 0 and 4 to the loader and share one placeholder.
            if (location.poiName != null && MediaFileUtil.isLocalFile(location.poiName)) {
                ImageLoadHelper.loadRoundedAndPlaceholder(this.context, this.mediaImage, location.poiName, 0, 2131230843);
            } else {
                ImageLoadHelper.loadRoundedAndPlaceholder(this.context, this.mediaImage, location.cityCode, 4, 2131230843);
            }
        }
        // For own items, the balance area shows whenever replayProfit is positive. The badge
        // inside it also needs a status other than 4 and showBadge. The same block repeats in the
        // voice, photo and action-text binds.
        if (item.level == 0) {
            LinearLayout balanceArea = helper.getView(2131296560);
            if (item.replayProfit > 0.0F) {
                TextView badgeText = helper.getView(2131296561);
                if (item.replayProfit > 0.0F && item.status != 4 && showBadge) {
                    Drawable faceIcon = ResUtils.getDrawable(2131231301);
                    faceIcon.setBounds(0, 0, ScreenUtils.scale(11), ScreenUtils.scale(11));
                    badgeText.setCompoundDrawables(faceIcon, null, null, null);
                    badgeText.setText("+" + NumberUtil.formatFloatPrecise(item.replayProfit));
                    badgeText.setVisibility(View.VISIBLE);
                } else {
                    badgeText.setVisibility(View.GONE);
                }
                balanceArea.setVisibility(View.VISIBLE);
            } else {
                balanceArea.setVisibility(View.GONE);
            }
        }
        // The content view carries its position, so a tap sends code 26 and a long press sends
        // code 15.
        this.contentView.setTag(this.contentView.getId(), Integer.valueOf(helper.getAdapterPosition()));
        this.contentView.setOnClickListener(childClickListener);
        this.contentView.setOnLongClickListener(longClickListener);
        bindSendStatus(helper, item);
    }

    @Override
    public int getItemCount() {
        // Counts only the held list and returns 0 when it is null. getItem and notifyVoiceChanged
        // bound their lookups by this count.
        return items != null ? items.size() : 0;
    }

    /**
     * Types 1 and 3 when PrivateMessageHelper marks them as private command messages. Own items
     * show the label, and incoming ones show a fixed string for each type.
     */
    public void bindSelfVoiceItem(BaseViewHolder helper, ChatExtra item) {
        bindCommonViews(helper, item);
        this.contentView = helper.getView(2131296535);
        ImageView callIcon = helper.getView(2131296534);
        TextView callText = helper.getView(2131296533);
        switch (item.type) {
            case 1:
                callIcon.setImageDrawable(ResUtils.getDrawable(2131231374));
                if (item.level == 0) {
                    callText.setText(item.label);
                } else {
                    callText.setText(2131689806);
                }
                break;
            case 3:
                callIcon.setImageDrawable(ResUtils.getDrawable(2131231375));
                if (item.level == 0) {
                    callText.setText(item.label);
                } else {
                    callText.setText(2131689812);
                }
                break;
        }
        this.loadingIcon = helper.getView(2131296538);
        this.progressText = helper.getView(2131296540);
        this.progressLayout = helper.getView(2131296549);
        // While sending, and only when an attachment exists, the percentage comes from
        // attachment.state clamped at 0: a state of -1 shows '0%' and 45 shows '45%'.
        if (item.status == 0) {
            if (item.attachment != null) {
                DialogUtils.playAnimation(AppContext.getContext(), this.loadingIcon, R.anim.rotate);
                this.progressLayout.setVisibility(View.VISIBLE);
                int progress = item.attachment.state;
                this.progressText.setText(String.valueOf(progress < 0 ? 0 : progress) + "%");
            }
        } else if (this.progressLayout != null) {
            this.progressLayout.setVisibility(View.GONE);
        }
        // Incoming type 1 always shows 10 followed by a double quote. Type 3 shows the
        // attachment's duration text followed by a double quote.
        if (item.level == 1) {
            this.voiceLengthText = helper.getView(2131296550);
            switch (item.type) {
                case 1:
                    this.voiceLengthText.setText("10\"");
                    break;
                case 3:
                    if (item.attachment != null) {
                        this.voiceLengthText.setText(item.attachment.getDurationText() + "\"");
                    }
                    break;
            }
        }
        if (item.level == 0) {
            LinearLayout balanceArea = helper.getView(2131296560);
            if (item.replayProfit > 0.0F) {
                TextView badgeText = helper.getView(2131296561);
                if (item.replayProfit > 0.0F && item.status != 4 && showBadge) {
                    Drawable faceIcon = ResUtils.getDrawable(2131231301);
                    faceIcon.setBounds(0, 0, ScreenUtils.scale(11), ScreenUtils.scale(11));
                    badgeText.setCompoundDrawables(faceIcon, null, null, null);
                    badgeText.setText("+" + NumberUtil.formatFloatPrecise(item.replayProfit));
                    badgeText.setVisibility(View.VISIBLE);
                } else {
                    badgeText.setVisibility(View.GONE);
                }
                balanceArea.setVisibility(View.VISIBLE);
            } else {
                balanceArea.setVisibility(View.GONE);
            }
        }
        // Key 2131297440 holds the item's hashCode, which toggleLoading compares with
        // selectedItem; the view id key holds the position. Own bubbles get long-click handling,
        // and incoming ones get only the touch listener that sends code 29.
        this.contentView.setTag(2131297440, Integer.valueOf(item.hashCode()));
        this.contentView.setTag(this.contentView.getId(), Integer.valueOf(helper.getAdapterPosition()));
        if (item.level == 0) {
            this.contentView.setOnLongClickListener(longClickListener);
        } else {
            this.contentView.setOnTouchListener(touchListener);
        }
    }

    /**
     * Type 3 when not a private command. The selected item shows its progress bar instead of the
     * play image. Incoming items with subType 1 get a different background and a visible unread
     * icon.
     */
    public void bindVoiceItem(BaseViewHolder helper, ChatExtra item) {
        bindCommonViews(helper, item);
        this.contentView = helper.getView(2131296548);
        this.mediaImage = helper.getView(2131296547);
        this.progressBar = helper.getView(2131296541);
        if (this.selectedItem != null && item.hashCode() == this.selectedItem.hashCode()) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.mediaImage.setVisibility(View.GONE);
        } else {
            this.progressBar.setVisibility(View.GONE);
            this.mediaImage.setVisibility(View.VISIBLE);
        }
        this.loadingIcon = helper.getView(2131296538);
        this.progressText = helper.getView(2131296540);
        this.progressLayout = helper.getView(2131296549);
        if (item.status == 0) {
            if (item.attachment != null) {
                DialogUtils.playAnimation(AppContext.getContext(), this.loadingIcon, R.anim.rotate);
                this.progressLayout.setVisibility(View.VISIBLE);
                int progress = item.attachment.state;
                this.progressText.setText(String.valueOf(progress < 0 ? 0 : progress) + "%");
            }
        } else if (this.progressLayout != null) {
            this.progressLayout.setVisibility(View.GONE);
        }
        if (item.level == 1) {
            this.unreadIcon = helper.getView(2131296551);
            if (item.subType == 1) {
                this.mediaImage.setBackgroundResource(2131231422);
                this.unreadIcon.setVisibility(View.VISIBLE);
            } else {
                this.mediaImage.setBackgroundResource(2131231419);
                this.unreadIcon.setVisibility(View.GONE);
            }
        }
        this.voiceLengthText = helper.getView(2131296550);
        if (item.attachment != null) {
            this.voiceLengthText.setText(item.attachment.getDurationText() + "\"");
            // the bubble grows with the voice length in seconds
            long duration = item.attachment.duration;
            // Width in scaled units is 80 plus 2 per whole second. 15000 ms gives 80 + 15 × 2 =
            // 110, 999 ms gives 80, and a negative duration counts as 0.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ScreenUtils.scale((duration >= 0L ? duration / 1000L : 0L) * 2L + 80L), ViewGroup.LayoutParams.WRAP_CONTENT);
            this.contentView.setLayoutParams(params);
        }
        this.contentView.setTag(2131297440, Integer.valueOf(item.hashCode()));
        this.contentView.setTag(this.contentView.getId(), Integer.valueOf(helper.getAdapterPosition()));
        // Taps go to itemClickListener, whose case 2131296548 calls toggleLoading for this bubble.
        this.contentView.setOnClickListener(itemClickListener);
        this.contentView.setOnLongClickListener(longClickListener);
        if (item.level == 0) {
            LinearLayout balanceArea = helper.getView(2131296560);
            if (item.replayProfit > 0.0F) {
                TextView badgeText = helper.getView(2131296561);
                if (item.replayProfit > 0.0F && item.status != 4 && showBadge) {
                    Drawable faceIcon = ResUtils.getDrawable(2131231301);
                    faceIcon.setBounds(0, 0, ScreenUtils.scale(11), ScreenUtils.scale(11));
                    badgeText.setCompoundDrawables(faceIcon, null, null, null);
                    badgeText.setText("+" + NumberUtil.formatFloatPrecise(item.replayProfit));
                    badgeText.setVisibility(View.VISIBLE);
                } else {
                    badgeText.setVisibility(View.GONE);
                }
                balanceArea.setVisibility(View.VISIBLE);
            } else {
                balanceArea.setVisibility(View.GONE);
            }
        }
        bindSendStatus(helper, item);
        // Rebinding the selected item applies the loading state again to the new holder's views
        // and records them in loadingImage and loadingBar.
        if (this.selectedItem != null && this.selectedItem.hashCode() == item.hashCode()) {
            toggleLoading(this.contentView, true);
        }
    }

    /**
     * Type 8 renders the Notice in rawData, parsing it first when missing. Without a title, the
     * title view is hidden and the content text takes one colour; with a title, it takes another.
     * The link button opens notice.link through childClickListener case 2131296536.
     */
    public void bindCardItem(BaseViewHolder helper, ChatExtra item) {
        bindCommonViews(helper, item);
        this.contentView = helper.getView(2131296552);
        this.mediaImage = helper.getView(2131296528);
        this.contentText = helper.getView(2131296520);
        TextView messageTitleText = helper.getView(2131296556);
        TextView messageLinkText = helper.getView(2131296537);
        LinearLayout linkButton = helper.getView(2131296536);
        if (item.rawData == null) {
            ImMessageHelper.dispatchMessage(item);
        }
        Notice notice = null;
        if (item.rawData != null && item.rawData instanceof Notice) {
            notice = (Notice) item.rawData;
        }
        if (notice != null) {
            if (TextUtils.isEmpty(notice.content)) {
                this.contentText.setVisibility(View.GONE);
            } else {
                this.contentText.setVisibility(View.VISIBLE);
                FaceHelper.setDefaultFaceText(this.contentText, notice.content);
            }
            if (TextUtils.isEmpty(notice.title)) {
                messageTitleText.setVisibility(View.GONE);
                this.contentText.setTextColor(ResUtils.getColor(2131099661));
            } else {
                this.contentText.setTextColor(ResUtils.getColor(2131099849));
                messageTitleText.setText(notice.title);
                messageTitleText.setVisibility(View.VISIBLE);
            }
            ImageLoadHelper.loadResized(this.context, this.mediaImage, notice.coverUrl, 0, 0);
            if (!TextUtils.isEmpty(notice.link)) {
                if (!TextUtils.isEmpty(notice.btnName)) {
                    messageLinkText.setText(notice.btnName);
                }
                linkButton.setVisibility(View.VISIBLE);
            } else {
                linkButton.setVisibility(View.GONE);
            }
        }
        if (linkButton != null) {
            linkButton.setTag(linkButton.getId(), Integer.valueOf(helper.getAdapterPosition()));
            linkButton.setOnClickListener(childClickListener);
        }
        this.contentView.setTag(this.contentView.getId(), Integer.valueOf(helper.getAdapterPosition()));
        this.contentView.setOnLongClickListener(longClickListener);
    }

    /**
     * Walks backwards from the last item over type 3 items. clientHash 0 refreshes all of them.
     * Any other value refreshes only the first item from the end whose hashCode matches, then
     * stops. Exceptions during the walk are swallowed.
     */
    public void notifyVoiceChanged(int clientHash) {
        try {
            for (int i = getItemCount() - 1; i >= 0; i--) {
                ChatExtra item = items.get(i);
                if (item != null && item.type == 3) {
                    if (clientHash == 0) {
                        notifyItemChanged(i);
                    } else if (item.hashCode() == clientHash) {
                        notifyItemChanged(i);
                        return;
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The view 2131296513 stores, as a Long under key 2131296520, the serverId of the message it
     * last showed. When that id is positive and differs from the new item's serverId, the face
     * loader entry for the old id is invalidated. A missing tag makes the unboxing throw; the
     * exception is swallowed and nothing happens.
     */
    void cancelPreviousFace(BaseViewHolder helper, ChatExtra item) {
        View itemView = helper.getView(2131296513);
        if (itemView != null) {
            try {
                long itemSmallId = (Long) itemView.getTag(2131296520);
                if (itemSmallId > 0L && itemSmallId != item.serverId) {
                    // the recycled holder showed another message, drop its cached face text
                    this.faceLoader.invalidateEntry(itemSmallId);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns null instead of throwing for a position outside the list, such as -1 or the list
     * size. The listeners and getItemType check for that null.
     */
    @Override
    public ChatExtra getItem(int position) {
        try {
            if (getItemCount() > 0 && position >= 0 && position < items.size()) {
                return items.get(position);
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Recycles both held bitmaps, drops the references and asks the runtime for a collection.
     */
    public void recycleBitmaps() {
        BitmapUtils.recycle(bitmapOne);
        BitmapUtils.recycle(bitmapTwo);
        bitmapOne = null;
        bitmapTwo = null;
        System.gc();
    }

    /**
     * Fills contentText, which must already have been set by bindActionText or bindLocationItem.
     * Types 4, 20, 32 and 34 to 36 set no text, and 10, 12 and 14 show the label as is. Type 7
     * tries gift links, and 11, 13 and 23 make part of the label clickable for some subTypes. All
     * others go through the face loader.
     */
    public void bindTextContent(BaseViewHolder helper, ChatExtra item) {
        switch (item.type) {
            case 4:
            case 20:
            case 32:
                break;
            case 7: {
                // buildGiftText returns null when no gift tag pair is present or parsing fails;
                // the label is then shown as plain text.
                SpannableStringBuilder builder = buildGiftText(item.label, helper.getAdapterPosition());
                if (builder != null) {
                    this.contentText.setText(builder);
                    // LinkMovementMethod is what lets taps on an ActionSpan reach its onClick.
                    this.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    this.contentText.setText(item.label);
                }
                break;
            }
            case 23:
                if (item.subType == 1) {
                    SpannableString string = new SpannableString(item.label);
                    ActionSpan span = new ActionSpan();
                    span.type = 1;
                    // The span covers characters 29 to 35 of the label, so subType 1 needs a label
                    // at least 35 characters long, or setSpan throws.
                    string.setSpan(span, 29, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    this.contentText.setText(string);
                    this.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    // Line breaks are removed, so 'a\nb' shows as 'ab'.
                    this.contentText.setText(item.label.replace("\n", ""));
                }
                break;
            case 10:
                this.contentText.setText(item.label);
                break;
            case 11:
                if (item.subType == 0) {
                    this.contentText.setText(item.label.replace("\n", ""));
                } else {
                    SpannableString string = new SpannableString(item.label);
                    ActionSpan span = new ActionSpan();
                    span.type = 4;
                    // The last six characters become the clickable span; for a 20-character label
                    // that is characters 14 to 20.
                    string.setSpan(span, item.label.length() - 6, item.label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    this.contentText.setText(string);
                    this.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                }
                break;
            case 12:
                this.contentText.setText(item.label);
                break;
            case 13:
                if (item.subType == 1) {
                    SpannableString string = new SpannableString(item.label);
                    ActionSpan span = new ActionSpan();
                    long messageId = item.serverId;
                    span.type = 5;
                    string.setSpan(span, item.label.length() - 6, item.label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    this.contentText.setText(string);
                    this.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    this.contentText.setText(item.label.replace("\n", ""));
                }
                break;
            case 14:
                this.contentText.setText(item.label);
                break;
            case 34:
            case 35:
            case 36:
                break;
            default:
                // Labels from system senders are shown unchanged. Other labels first pass through
                // formatPlain or formatRich, chosen by showPlainText.
                if (SystemUsers.isSystemUser(item.sendTime)) {
                    this.faceLoader.showFace(item.serverId, this.contentText, item.label, getDefaultFaces(FaceType.DefaultFace), getGifFaces(FaceType.ServerGifFace), this.tagContext);
                } else if (showPlainText) {
                    this.faceLoader.showFace(item.serverId, this.contentText, TextChecks.formatPlain(item.label), getDefaultFaces(FaceType.DefaultFace), getGifFaces(FaceType.ServerGifFace), this.tagContext);
                } else {
                    this.faceLoader.showFace(item.serverId, this.contentText, TextChecks.formatRich(item.label), getDefaultFaces(FaceType.DefaultFace), getGifFaces(FaceType.ServerGifFace), this.tagContext);
                }
                break;
        }
        try {
            if (item.type != 34 && item.type != 35 && item.type != 36) {
                // short texts are centred inside the bubble
                int textLength = this.contentText.getText().length();
                if (textLength < 6) {
                    this.contentText.setGravity(Gravity.CENTER);
                } else {
                    // Longer texts are centred only when the face loader counts 1 frame and the
                    // text is under 14 characters, or 2 frames and under 20. For example, 12
                    // characters with 1 frame are centred, but 16 characters with 1 frame are not.
                    int characterLength = faceLoader.getFrameCount(item.serverId);
                    if (characterLength == 1 && textLength < 14 || characterLength == 2 && textLength < 20) {
                        this.contentText.setGravity(Gravity.CENTER);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Type 7. Binds the common views, shows a FullCourseItem from rawData and rewrites item.label
     * and item.title. It then hands over to bindTextContent, whose gift-link parsing reads the
     * rewritten label, and to bindSendStatus. The click listener and tag on mediaImage are cleared
     * first, so a recycled holder does not keep them.
     */
    public void bindLocationItem(BaseViewHolder helper, ChatExtra item) {
        bindCommonViews(helper, item);
        this.mediaImage = helper.getView(2131296523);
        this.contentText = helper.getView(2131296520);
        TextView distanceText = helper.getView(2131296526);
        this.mediaImage.setOnClickListener(null);
        this.mediaImage.setTag(this.mediaImage.getId(), null);
        if (item.type == 7) {
            if (item.rawData == null) {
                ImMessageHelper.dispatchMessage(item);
            }
            FullCourseItem courseItem = null;
            if (item.rawData != null && item.rawData instanceof FullCourseItem) {
                courseItem = (FullCourseItem) item.rawData;
            }
            if (courseItem != null) {
                this.mediaImage.setVisibility(View.VISIBLE);
                distanceText.setVisibility(View.VISIBLE);
                // stage and level are joined with no separator, so stage 2 and level 3 show as
                // '23'.
                distanceText.setText(courseItem.stage + "" + courseItem.level);
                ImageLoadHelper.loadResized(this.context, this.mediaImage, courseItem.iconUrl, 0, 0);
                // For own items, the label depends on status: 0 and 4 each get a fixed string. Any
                // other status stores the resolved display name in title and a formatted string in
                // label. Incoming items always get the name and a different formatted string.
                if (item.level == 0) {
                    if (item.status == 0) {
                        item.label = ResUtils.getString(2131689901);
                    } else if (item.status == 4) {
                        item.label = ResUtils.getString(2131689900);
                    } else {
                        item.title = CallDataHolder.getInstance().getUser(item.sendTime).pickDisplayName(true, item.title);
                        item.label = ResUtils.formatResString(2131689902, new Object[]{});
                    }
                } else if (item.level == 1) {
                    item.title = CallDataHolder.getInstance().getUser(item.sendTime).pickDisplayName(true, item.title);
                    item.label = ResUtils.formatResString(2131689903, new Object[]{});
                    TextView balanceText = helper.getView(2131296525);
                    if (item.replayProfit > 0.0F && showBadge) {
                        Drawable faceIcon = ResUtils.getDrawable(2131231301);
                        faceIcon.setBounds(0, 0, ScreenUtils.scale(12), ScreenUtils.scale(12));
                        balanceText.setCompoundDrawables(faceIcon, null, null, null);
                        // This badge prints the raw float, so 1.5 shows as '+1.5', and its icon
                        // bounds are 12 units instead of 11.
                        balanceText.setText("+" + item.replayProfit);
                        balanceText.setVisibility(View.VISIBLE);
                    } else {
                        balanceText.setVisibility(View.GONE);
                    }
                }
            } else {
                this.mediaImage.setVisibility(View.GONE);
                distanceText.setVisibility(View.GONE);
            }
        }
        if (item.level == 0) {
            if (item.status != 4 || item.status != 0) {
                this.mediaImage.setTag(this.mediaImage.getId(), Integer.valueOf(helper.getAdapterPosition()));
                this.mediaImage.setOnLongClickListener(longClickListener);
            }
        } else if (item.level == 1) {
            this.mediaImage.setTag(this.mediaImage.getId(), Integer.valueOf(helper.getAdapterPosition()));
            this.mediaImage.setOnLongClickListener(longClickListener);
        }
        // At every level, mediaImage ends up tagged with this position and long-clickable, so a
        // long press sends code 15.
        this.mediaImage.setTag(this.mediaImage.getId(), Integer.valueOf(helper.getAdapterPosition()));
        this.mediaImage.setOnLongClickListener(longClickListener);
        bindTextContent(helper, item);
        bindSendStatus(helper, item);
    }

    /**
     * Inserts the new items at positionStart in the held list. The change is announced only when
     * isAllData is true; otherwise the caller must notify the adapter itself.
     */
    public void addItems(int positionStart, ArrayList<ChatExtra> items, boolean isAllData) {
        this.items.addAll(positionStart, items);
        if (isAllData) {
            notifyRangeInserted(positionStart, items == null ? 0 : items.size());
        }
    }

    /**
     * Picks one bind method per message type. The choice must match the layout that getItemType
     * registers for the same type, level and private flag, because each bind expects the view ids
     * of that layout.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, ChatExtra chatExtra) {
        switch (chatExtra.type) {
            case 1:
                if (PrivateMessageHelper.isPrivateCmdMessage(chatExtra)) {
                    bindSelfVoiceItem(baseViewHolder, chatExtra);
                } else {
                    bindPhotoItem(baseViewHolder, chatExtra);
                }
                break;
            case 3:
                if (PrivateMessageHelper.isPrivateCmdMessage(chatExtra)) {
                    bindSelfVoiceItem(baseViewHolder, chatExtra);
                } else {
                    bindVoiceItem(baseViewHolder, chatExtra);
                }
                break;
            case 5:
                bindLinkItem(baseViewHolder, chatExtra);
                break;
            case 100:
            case 115:
            case 122:
                bindHtmlItem(baseViewHolder, chatExtra);
                break;
            case 7:
                bindLocationItem(baseViewHolder, chatExtra);
                break;
            case 8:
                bindCardItem(baseViewHolder, chatExtra);
                break;
            case 34:
            case 35:
            case 36:
                bindEmptyItem(baseViewHolder, chatExtra);
                break;
            case 116:
                bindUserCardItem(baseViewHolder, chatExtra);
                break;
            case 117:
                bindShareItem(baseViewHolder, chatExtra);
                break;
            case 119:
                bindSharedItem(baseViewHolder, chatExtra);
                break;
            case 120:
                bindUserItem(baseViewHolder, chatExtra);
                break;
            case 121:
                bindSendItem(baseViewHolder, chatExtra);
                break;
            case 123:
                bindNoticeItem(baseViewHolder, chatExtra);
                break;
            case 124:
                bindTextMessage(baseViewHolder, chatExtra);
                break;
            case 118:
                bindStatusIcon(baseViewHolder, chatExtra);
                // continues with the common text binding
            default:
                // The order matters here. bindActionText sets contentText and, through
                // bindCommonViews, the status views; bindSendStatus and bindTextContent then read
                // them.
                cancelPreviousFace(baseViewHolder, chatExtra);
                bindActionText(baseViewHolder, chatExtra);
                bindSendStatus(baseViewHolder, chatExtra);
                bindTextContent(baseViewHolder, chatExtra);
                break;
        }
    }

    /**
     * Positions are shifted by the header count so they match the base adapter's rows. When the
     * inserted count equals the whole list, as with 20 items added to an empty list, a full
     * refresh follows as well.
     */
    public void notifyRangeInserted(int positionStart, int count) {
        notifyItemRangeInserted(positionStart + getHeaderLayoutCount(), count);
        if (getItemCount() == count) {
            notifyDataSetChanged();
        }
    }

    /**
     * Type 1 when not a private command. The image view is sized from the attachment before
     * loading. The source is, in order of preference, a local file path, an already downloaded
     * copy found by MediaManager, or the thumbnail URL.
     */
    public void bindPhotoItem(BaseViewHolder helper, ChatExtra item) {
        bindCommonViews(helper, item);
        this.progressText = helper.getView(2131296540);
        this.progressLayout = helper.getView(2131296539);
        this.mediaImage = helper.getView(2131296521);
        this.bubbleLayout = helper.getView(2131296529);
        this.loadingIcon = helper.getView(2131296538);
        if (item.attachment != null) {
            ViewGroup.LayoutParams layoutParams = this.mediaImage.getLayoutParams();
            MediaBase attachment = item.attachment;
            int screenWidth = ScreenUtils.screenWidth;
            int scaledWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Example on a 1080-pixel screen. An 800 by 400 image is wider than 360, gets ratio
            // 2.0 and height 180; if 180 is within the scaled 200 cap, the box becomes 360 by 180.
            // A 400 by 1600 image gets ratio 0.25 and height 1440, which exceeds the cap, so the
            // height is capped and the width stays wrap-content.
            if (attachment.width > screenWidth / 3) {
                // wide images take a third of the screen width, keeping the aspect ratio
                int boxWidth = screenWidth / 3;
                double ratio = (double) attachment.width * 1.0 / (double) attachment.height;
                int scaledHeight = (int) ((double) boxWidth / ratio);
                int scaledHeightMax = ScreenUtils.scaleByResolution(200);
                if (scaledHeight > scaledHeightMax) {
                    scaledHeight = scaledHeightMax;
                } else {
                    scaledWidth = boxWidth;
                }
                layoutParams.width = scaledWidth;
                layoutParams.height = scaledHeight;
            } else {
                // Narrow images keep their own width, and only the height is capped at the scaled
                // 200.
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                int scaledHeightMax = ScreenUtils.scaleByResolution(200);
                if (attachment.height > scaledHeightMax) {
                    layoutParams.height = scaledHeightMax;
                } else {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
            this.mediaImage.setLayoutParams(layoutParams);
            if (item.attachment.filePath != null && MediaFileUtil.isLocalFile(item.attachment.filePath)) {
                ImageLoadHelper.loadRoundedDefault(this.context, this.mediaImage, item.attachment.filePath);
            } else {
                String existImageUrl = MediaManager.getExistingFile(MediaManager.FileType.Image, item.attachment.url);
                if (TextUtils.isEmpty(existImageUrl)) {
                    ImageLoadHelper.loadRoundedDefault(this.context, this.mediaImage, item.attachment.thumbUrl);
                } else {
                    ImageLoadHelper.loadRoundedDefault(this.context, this.mediaImage, existImageUrl);
                }
            }
            // Upload progress shows only for own items not in status 4, while status is 0 and
            // state is between 1 and 100. A state of 0 hides it.
            if (item.level == 0 && item.status != 4 && progressText != null && this.progressLayout != null) {
                if (item.status == 0 && (item.attachment.state > 0 && item.attachment.state <= 100)) {
                    DialogUtils.playAnimation(AppContext.getContext(), loadingIcon, R.anim.rotate);
                    this.progressLayout.setVisibility(View.VISIBLE);
                    this.progressText.setText(String.valueOf(item.attachment.state) + "%");
                } else {
                    this.progressLayout.setVisibility(View.GONE);
                }
            } else {
                this.progressLayout.setVisibility(View.GONE);
            }
        } else {
            this.mediaImage.setImageResource(2131231445);
        }
        if (item.level == 0) {
            LinearLayout balanceArea = helper.getView(2131296560);
            if (item.replayProfit > 0.0F) {
                TextView badgeText = helper.getView(2131296561);
                if (item.replayProfit > 0.0F && item.status != 4 && showBadge) {
                    Drawable faceIcon = ResUtils.getDrawable(2131231301);
                    faceIcon.setBounds(0, 0, ScreenUtils.scale(11), ScreenUtils.scale(11));
                    badgeText.setCompoundDrawables(faceIcon, null, null, null);
                    badgeText.setText("+" + NumberUtil.formatFloatPrecise(item.replayProfit));
                    badgeText.setVisibility(View.VISIBLE);
                } else {
                    badgeText.setVisibility(View.GONE);
                }
                balanceArea.setVisibility(View.VISIBLE);
            } else {
                balanceArea.setVisibility(View.GONE);
            }
        }
        // A tap on the bubble goes to itemClickListener case 2131296529, which sends code 16 with
        // this position.
        this.bubbleLayout.setTag(this.bubbleLayout.getId(), Integer.valueOf(helper.getAdapterPosition()));
        this.bubbleLayout.setOnClickListener(itemClickListener);
        this.bubbleLayout.setOnLongClickListener(longClickListener);
        bindSendStatus(helper, item);
    }

    /**
     * toggleLoading does nothing while no listener is set.
     */
    public void setListener(CodeCallback listener) {
        datalistener = listener;
    }

    /**
     * Marks the voice item shown as loading. bindVoiceItem compares rows with it by hashCode on
     * their next bind.
     */
    public void setSelectedItem(ChatExtra selected) {
        this.selectedItem = selected;
    }

    /**
     * Binds the common views and contentText for the default types, with a click handler, a
     * long-click handler and a position tag. Type 4 drops the text background.
     */
    void bindActionText(BaseViewHolder helper, ChatExtra item) {
        bindCommonViews(helper, item);
        this.contentText = helper.getView(2131296520);
        this.loadingIcon = helper.getView(2131296538);
        if (item.type == 4) {
            this.contentText.setBackgroundResource(0);
        }
        this.contentText.setTag(this.contentText.getId(), Integer.valueOf(helper.getAdapterPosition()));
        this.contentText.setOnClickListener(childClickListener);
        this.contentText.setOnLongClickListener(longClickListener);
        if (item.level == 0) {
            LinearLayout balanceArea = helper.getView(2131296560);
            if (item.replayProfit > 0.0F) {
                TextView badgeText = helper.getView(2131296561);
                if (item.replayProfit > 0.0F && item.status != 4 && showBadge) {
                    Drawable faceIcon = ResUtils.getDrawable(2131231301);
                    faceIcon.setBounds(0, 0, ScreenUtils.scale(11), ScreenUtils.scale(11));
                    badgeText.setCompoundDrawables(faceIcon, null, null, null);
                    badgeText.setText("+" + NumberUtil.formatFloatPrecise(item.replayProfit));
                    badgeText.setVisibility(View.VISIBLE);
                } else {
                    badgeText.setVisibility(View.GONE);
                }
                balanceArea.setVisibility(View.VISIBLE);
            } else {
                balanceArea.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the one shared getter, creating it on first use and setting small size 27 on every
     * call.
     */
    FaceImageGetter getGifFaces(FaceType faceType) {
        if (gifFaceGroup == null) {
            gifFaceGroup = new FaceImageGetter(false);
        }
        gifFaceGroup.setSmallSize(27);
        return gifFaceGroup;
    }

    // Decides whether a time label is shown above the item at this position
    boolean isNewGroup(int position, ChatExtra item) {
        // An item starts a group when it is the first checked, when no anchor exists, when it is
        // the anchor's own position again, or when it falls on another day or at least 600 seconds
        // from the anchor. The gap is divided by 600, so 599 seconds gives 0 and 600 gives 1. Only
        // starting items move the anchor, so items 300 seconds apart start a group every second
        // item. Null and type 21 items start none and clear the anchor.
        boolean newGroup = false;
        if (item != null && item.type != 21) {
            if (position != lastPosition && lastPosition != -1 && lastTime != 0L) {
                // When the anchor lies below the item, the gap is taken as anchor time minus item
                // time, so the rule also works when scanning upwards.
                if (lastPosition > position
                        ? !DateUtil.isSameDaySeconds(lastTime, item.uid) || (lastTime - item.uid) / 600L > 0L
                        : !DateUtil.isSameDaySeconds(lastTime, item.uid) || (item.uid - lastTime) / 600L > 0L) {
                    newGroup = true;
                }
                if (newGroup) {
                    lastPosition = position;
                    lastTime = item.uid;
                }
                return newGroup;
            }
            lastPosition = position;
            lastTime = item.uid;
            return true;
        }
        lastPosition = -1;
        lastTime = 0L;
        return false;
    }

    // Registers one view type per message type, side and private flag
    @Override
    protected int getItemType(int position) {
        ChatExtra item = getItem(position);
        if (item != null) {
            // This layout stays only for own-side private command messages of type 1 or 3; every
            // other case below replaces it.
            int layoutId = 2131492926;
            switch (item.type) {
                case 1:
                    if (!PrivateMessageHelper.isPrivateCmdMessage(item)) {
                        layoutId = item.level == 0 ? 2131492921 : 2131492920;
                    } else if (item.level != 0) {
                        layoutId = 2131492925;
                    }
                    break;
                case 3:
                    if (!PrivateMessageHelper.isPrivateCmdMessage(item)) {
                        layoutId = item.level == 0 ? 2131492932 : 2131492931;
                    } else if (item.level != 0) {
                        layoutId = 2131492925;
                    }
                    break;
                case 5:
                    layoutId = item.level == 0 ? 2131492924 : 2131492923;
                    break;
                case 7:
                    layoutId = item.level == 0 ? 2131492918 : 2131492917;
                    break;
                case 8:
                    layoutId = 2131492933;
                    break;
                case 34:
                case 35:
                case 36:
                    layoutId = item.level == 0 ? 2131492929 : 2131492928;
                    break;
                case 100:
                case 115:
                case 122:
                case 124:
                    layoutId = 2131492919;
                    break;
                case 116:
                    layoutId = 2131492916;
                    break;
                case 117:
                    layoutId = 2131492936;
                    break;
                case 119:
                    layoutId = item.level == 0 ? 2131492935 : 2131492934;
                    break;
                case 120:
                    layoutId = item.level == 0 ? 2131492927 : 2131492930;
                    break;
                case 121:
                    layoutId = item.level == 0 ? 2131492915 : 2131492914;
                    break;
                case 123:
                    layoutId = 2131492913;
                    break;
                default:
                    layoutId = item.level == 0 ? 2131492927 : 2131492922;
                    break;
            }
            // The key joins type + 10000, the level and a private flag; type 3 at level 1, not
            // private, gives '1000310'. StringUtils.toIntKey turns that into the view type.
            // addItemType registers the layout for the key on every lookup, before the key is
            // returned. Positions without an item return -404.
            String typeValue = String.valueOf(item.type + 10000) + String.valueOf(item.level);
            if (PrivateMessageHelper.isPrivateCmdMessage(item)) {
                typeValue = typeValue + "1";
            } else {
                typeValue = typeValue + "0";
            }
            addItemType(StringUtils.toIntKey(typeValue), layoutId);
            return StringUtils.toIntKey(typeValue);
        }
        return -404;
    }

    /**
     * Same sharing as getGifFaces, but with small size 25.
     */
    FaceImageGetter getDefaultFaces(FaceType faceType) {
        if (defaultFaceGroup == null) {
            defaultFaceGroup = new FaceImageGetter(false);
        }
        defaultFaceGroup.setSmallSize(25);
        return defaultFaceGroup;
    }

    /**
     * Tags each given view with the holder's adapter position under the view's own id, the key
     * every listener reads. The avatar and the button get childClickListener, and the content view
     * gets only longClickListener. Null views are skipped.
     */
    private void bindClickTags(ImageView avatarView, View buttonView, View contentView, BaseViewHolder item) {
        if (avatarView != null) {
            avatarView.setTag(avatarView.getId(), Integer.valueOf(item.getAdapterPosition()));
            avatarView.setOnClickListener(childClickListener);
        }
        if (buttonView != null) {
            buttonView.setTag(buttonView.getId(), Integer.valueOf(item.getAdapterPosition()));
            buttonView.setOnClickListener(childClickListener);
        }
        if (contentView != null) {
            contentView.setTag(contentView.getId(), Integer.valueOf(item.getAdapterPosition()));
            contentView.setOnLongClickListener(longClickListener);
        }
    }

    // Turns a gift tag pair into a link with the given href
    private String replaceTag(String text, String tag, String href) {
        // The closing form is replaced first; replacing the bare tag first would turn
        // '/gift_resend' into '/<a …>'. For example, 'x gift_resendy/gift_resend' becomes "x <a
        // href='1'>y</a>".
        return text.replace("/" + tag, "</a>").replace(tag, "<a href='" + href + "'>");
    }

    /**
     * Converts only the first tag pair found, checked in the order resend, tovoice, rebate. The
     * HTML is parsed and all its spans are cleared. Each former link range then gets an ActionSpan
     * and a colour chosen by href. '1' gives red with code 9 and '2' gives orange with code 6,
     * both carrying the position. '3' gives orange with code 7 and no value.
     */
    private SpannableStringBuilder buildGiftText(String text, int position) {
        SpannableStringBuilder builder;
        if (text != null) {
            try {
                Spanned spanned;
                if (text.indexOf("gift_resend") > -1 && text.indexOf("/gift_resend") > -1) {
                    spanned = Html.fromHtml(replaceTag(text, "gift_resend", "1"));
                } else if (text.indexOf("gift_tovoice") > -1 && text.indexOf("/gift_tovoice") > -1) {
                    spanned = Html.fromHtml(replaceTag(text, "gift_tovoice", "2"));
                } else if (text.indexOf("gift_rebate") > -1 && text.indexOf("/gift_rebate") > -1) {
                    spanned = Html.fromHtml(replaceTag(text, "gift_rebate", "3"));
                } else {
                    spanned = null;
                }
                if (spanned != null) {
                    URLSpan[] spans = spanned.getSpans(0, spanned.length(), URLSpan.class);
                    builder = new SpannableStringBuilder(spanned);
                    builder.clearSpans();
                    for (URLSpan span : spans) {
                        ActionSpan actionSpan = new ActionSpan();
                        builder.setSpan(actionSpan, spanned.getSpanStart(span), spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if ("1".equals(span.getURL())) {
                            actionSpan.type = 9;
                            actionSpan.value = position;
                            builder.setSpan(new ForegroundColorSpan(Color.rgb(214, 0, 0)), spanned.getSpanStart(span),
                                    spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if ("2".equals(span.getURL())) {
                            actionSpan.type = 6;
                            actionSpan.value = position;
                            builder.setSpan(new ForegroundColorSpan(Color.rgb(250, 120, 0)), spanned.getSpanStart(span),
                                    spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if ("3".equals(span.getURL())) {
                            actionSpan.type = 7;
                            builder.setSpan(new ForegroundColorSpan(Color.rgb(250, 120, 0)), spanned.getSpanStart(span),
                                    spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                } else {
                    builder = null;
                }
            } catch (Exception ex) {
                // Parsing errors are logged twice and reported as null, so the caller falls back
                // to plain text.
                LogUtil.logError(1, ex);
                AppLogs.logException(ex);
                return null;
            }
        } else {
            builder = null;
        }
        return builder;
    }

    // Switches the voice bubble between its play icon and the loading indicator
    private void toggleLoading(View view, boolean keepLoading) {
        // Without a listener nothing changes, not even the views.
        if (datalistener == null) {
            return;
        }
        // On a tap, the views of the previous loading bubble are restored first. If the stored
        // hashCode tag matches selectedItem (an Integer hashes to its own value), the selection is
        // cleared and code 17 is sent. Any other bubble shows its progress bar and sends code 16.
        // If a selection exists, it also sets that item's subType to 0 and hides this bubble's
        // unread view. Both codes carry the position.
        if (!keepLoading) {
            if (this.loadingImage != null) {
                this.loadingImage.setVisibility(View.VISIBLE);
                this.loadingImage = null;
            }
            if (this.loadingBar != null) {
                this.loadingBar.setVisibility(View.GONE);
                this.loadingBar = null;
            }
            if (this.selectedItem != null && this.selectedItem.hashCode() == view.getTag(2131297440).hashCode()) {
                this.selectedItem = null;
                datalistener.onCode(17, view.getTag(view.getId()));
            } else {
                this.loadingImage = view.findViewById(2131296547);
                this.loadingBar = view.findViewById(2131296541);
                this.loadingImage.setVisibility(View.GONE);
                this.loadingBar.setVisibility(View.VISIBLE);
                if (this.selectedItem != null) {
                    this.selectedItem.subType = 0;
                    View unreadView = view.findViewById(2131296551);
                    if (unreadView != null) {
                        unreadView.setVisibility(View.GONE);
                    }
                }
                datalistener.onCode(16, view.getTag(view.getId()));
            }
        } else {
            this.loadingImage = view.findViewById(2131296547);
            this.loadingBar = view.findViewById(2131296541);
            this.loadingImage.setVisibility(View.GONE);
            this.loadingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Affects rows bound afterwards; rows already on screen keep their text until they are
     * rebound.
     */
    public void setPlainTextMode(boolean plainTextMode) {
        this.showPlainText = plainTextMode;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when items are inserted above a row.
        return position;
    }

    /**
     * Types 34 to 36 bind nothing here; only the layout chosen in getItemType is shown for them.
     */
    public void bindEmptyItem(BaseViewHolder helper, ChatExtra item) {
    }

    /**
     * Shows the send spinner only if a message is still sending 500 ms after its first bind. It
     * lives in item.payload, remembers when it was created, and follows the item to whichever
     * loadingIcon currently shows it.
     */
    class DelayedAnimation implements Runnable {
        ChatExtra item = null;
        View view = null;
        long startTime = 0L;
        long elapsed = 0L;

        public DelayedAnimation(ChatExtra item, View view) {
            this.startTime = System.currentTimeMillis();
            this.view = view;
            this.item = item;
        }

        /**
         * Moves the spinner to a new view. The old view's animation and any pending post are
         * cleared. The spinner then starts at once if 500 ms have passed since creation; otherwise
         * the task is posted again with a delay equal to the time already elapsed, so a rebind
         * after 200 ms posts with 200 ms.
         */
        public void attachView(View newView) {
            try {
                if (this.view != null) {
                    this.view.setAnimation(null);
                    handler.removeCallbacks(this);
                }
                this.view = newView;
                elapsed = System.currentTimeMillis() - startTime;
                if (elapsed >= 500L) {
                    DialogUtils.playAnimation(AppContext.getContext(), this.view, R.anim.rotate);
                } else {
                    handler.postDelayed(this, elapsed);
                }
            } catch (Exception ex) {
                AppLogs.logException(ex);
            }
        }

        @Override
        public void run() {
            // Plays the rotation only if the item is still in status 0 and a view is attached, so
            // a message sent within the delay never shows the spinner.
            if (this.item != null && this.item.status == 0 && this.view != null) {
                DialogUtils.playAnimation(AppContext.getContext(), this.view, R.anim.rotate).startNow();
            }
        }

        /**
         * Stops the animation and removes pending posts, then detaches the view so a late run does
         * nothing.
         */
        public void cancelAnimation() {
            if (this.view != null) {
                this.view.setAnimation(null);
                handler.removeCallbacks(this);
            }
            this.view = null;
        }
    }

    /**
     * A clickable text range whose type maps to a callback code. Types 0, 1, 5 and 7 send codes
     * 10, 2, 14 and 7 with no argument. Types 6 and 9 send codes 6 and 9 with value, which holds
     * the adapter position. Other types do nothing.
     */
    public class ActionSpan extends ClickableSpan {
        public int type = 0;
        public int value = -1;

        @Override
        public void onClick(View widget) {
            switch (type) {
                case 0:
                    if (datalistener != null) {
                        datalistener.onCode(10, null);
                    }
                    break;
                case 1:
                    if (datalistener != null) {
                        datalistener.onCode(2, null);
                    }
                    break;
                case 5:
                    if (datalistener != null) {
                        datalistener.onCode(14, null);
                    }
                    break;
                case 6:
                    if (datalistener != null) {
                        datalistener.onCode(6, value);
                    }
                    break;
                case 7:
                    if (datalistener != null) {
                        datalistener.onCode(7, null);
                    }
                    break;
                case 9:
                    if (datalistener != null) {
                        datalistener.onCode(9, value);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
