/*
 * Binds notification rows about praise, feedback, donations and notices from ChatExtra items into
 * the item_chat_praise layout. convert fills a missing rawData through ImMessageHelper, rewrites
 * item.sendTime to the id of the user to show, and then picks the labels, picture strip and bottom
 * info by subType. It finishes with the avatar and name, then registers the clickable child views.
 * The constructor installs one child-click listener: author and avatar taps open the user page,
 * voice taps go to the TripleCallback, and username taps try the view tag as a link before falling
 * back to openItemDetail. setLikeText reads the state left by setPicList and setBottomInfo, so it
 * must run after them.
 */
package com.torleto.client.ui.adapter.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.callback.TripleCallback;
import app.json.DateUtil;
import app.json.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.message.call.CallSession;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.entity.media.MediaBase;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.chat.model.MessageItem;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.entity.text.TextItem;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.platform.im.ImMessageHelper;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.ui.adapter.viewHolder.ChatPraiseViewHolder;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatPraiseListAdapter extends BaseQuickAdapter<ChatExtra, ChatPraiseViewHolder> {
    /**
     * Receives voice-area taps; while it is null those taps are ignored.
     */
    TripleCallback tripleCallback = null;
    Context context;
    /**
     * Handles only the ids registered in openBottomLayout and dispatches on the clicked view's id.
     */
    BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, position) -> {
        switch (view.getId()) {
            case R.id.comment_avatar:
            case R.id.comment_author:
            case R.id.comment_owner_tag: {
                ChatExtra item = getItem(position);
                if (item != null) {
                    // item.sendTime is used as the user id here because convert has already
                    // replaced it with the participant's userId or the session timeout.
                    TagNavigator.openTag(mContext, ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(item.sendTime, 0));
                }
                break;
            }
            case R.id.post_content_voice: {
                if (tripleCallback != null) {
                    ChatExtra item = getItem(position);
                    // Only sessions whose extra is a UserProfile are forwarded, as action code 1
                    // with the row position, the profile and the tapped view.
                    if (item.rawData instanceof CallSession) {
                        if (((CallSession) item.rawData).extra instanceof UserProfile) {
                            tripleCallback.onTriple(1, position, ((CallSession) item.rawData).extra, view);
                        }
                    }
                }
                break;
            }
            case R.id.usernameText:
                ChatExtra item = getItem(position);
                if (item != null) {
                    Object tag = view.getTag();
                    if (tag != null) {
                        // A non-null tag on the view is tried first as a link; only when openUrl
                        // reports false does the tap fall through to the item's detail screen.
                        if (TagNavigator.openUrl(context, tag.toString(), true, null)) {
                            break;
                        }
                    }

                    openItemDetail(item);
                }
                break;
        }

    };

    public ChatPraiseListAdapter(Context context) {
        // Starts with a null data list, so rows appear only after data is set through the base
        // adapter.
        super(R.layout.item_chat_praise, null);
        this.context = context;
        setOnItemChildClickListener(childClickListener);
    }


    /**
     * An empty or null text hides the name view instead of showing a blank label.
     */
    void setNameText(ChatPraiseViewHolder holder, String buttonText) {
        if (TextUtils.isEmpty(buttonText)) {
            holder.nameText.setVisibility(View.GONE);
        } else {
            holder.nameText.setText(buttonText);
            holder.nameText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts zero when the adapter has no backing list.
     */
    public int getSize() {
        List<ChatExtra> data = getData();
        return data == null ? 0 : data.size();
    }

    public void setTripleCallback(TripleCallback tripleCallback) {
        this.tripleCallback = tripleCallback;
    }

    /**
     * The key is stored as the view's tag, so a click handler can read it later; it is cleared
     * when the view is hidden, so a recycled row keeps no old key.
     */
    void setReplyText(ChatPraiseViewHolder holder, String buttonText, String key) {
        if (TextUtils.isEmpty(buttonText)) {
            holder.replyText.setVisibility(View.GONE);
            holder.replyText.setTag(null);
        } else {
            holder.replyText.setText(buttonText);
            holder.replyText.setVisibility(View.VISIBLE);
            holder.replyText.setTag(key);
        }
    }

    void setLikeText(ChatPraiseViewHolder holder, String buttonText) {
        // The whole praise block is hidden only when there is no label, no picture in picList and
        // no visible bottom layout. For example, a donation row with a medal but no label stays
        // visible and shows the fallback string.
        if (TextUtils.isEmpty(buttonText) && holder.picList.getSize() == 0 && holder.bottomLayout.getVisibility() == View.GONE) {
            holder.praiseLayout.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(buttonText)) {
                // The label is empty but pictures or bottom info exist, so a default praise
                // caption fills the text.
                holder.likeCountText.setText(ResUtils.formatString(R.string.label_praise_me, new Object[]{}));
            } else {
                FaceHelper.setDefaultFaceText(holder.likeCountText, buttonText);
            }
            holder.praiseLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses a detail screen by the runtime class of the session's extra, and the first three
     * matches return at once. A UserProfile extra does not return, so for subType 100022 the user
     * page below is opened as well.
     */
    private void openItemDetail(ChatExtra item) {
        {
            CallSession session = item.rawData instanceof CallSession ? (CallSession) item.rawData : null;
            Object extra = session != null ? session.extra : null;
            if (extra != null) {
                if (extra instanceof MessageItem) {
                    ActivityNavigator.getInstance().open(ViewType.AAlbumItemDetail, context, IntentFactory.intentForItemDefalt((MessageItem) extra, false));
                    return;
                } else if (extra instanceof TextItem) {
                    TagNavigator.openTag(context, ServerTag.ui_finePush_detail, IntentFactory.intentIdInfo(((TextItem) extra).id, (TextItem) extra));
                    return;
                } else if (extra instanceof RoomDetail) {
                    TagNavigator.openTag(context, ServerTag.ui_coteric_paper_detail, IntentFactory.intentIdDetail(((RoomDetail) extra).id, ((RoomDetail) extra)));
                    return;
                } else if (extra instanceof UserProfile) {
                    TagNavigator.openTag(context, ServerTag.ui_dynamic_paper_detail, IntentFactory.intentIdInfoDefault(((UserProfile) extra).userId, (UserProfile) extra));
                }
            }

            // Notice rows also open the sender's page, passing the participant object when present
            // and only the id otherwise.
            if (item.subType == 100022) {
                UserInfo2 userInfo2 = session != null ? session.participant : null;
                if (userInfo2 != null) {
                    TagNavigator.openTag(mContext, ServerTag.open_userInfo, IntentFactory.intentForItem(userInfo2, 0));
                } else {
                    TagNavigator.openTag(mContext, ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(item.sendTime, 0));
                }
            }
        }
    }

    @Override
    protected void convert(ChatPraiseViewHolder holder, ChatExtra item) {
        // The helper gets one chance to fill rawData; a row whose rawData is still null is left
        // unbound.
        if (item.rawData == null) {
            ImMessageHelper.dispatchMessage(item);
        }

        if (item.rawData == null) {
            return;
        }

        CallSession t;
        UserInfo2 userInfo2 ;
        if (item.rawData instanceof CallSession) {
            t = (CallSession) item.rawData;
            userInfo2 = t.participant;
        }else {
            t = null;
            userInfo2 = null;
        }
        Object extra = t != null ? t.extra : null;

        // The participant's positive userId wins; otherwise a positive session timeout is used;
        // otherwise sendTime keeps its value. For example, a participant with id 42 and a timeout
        // of 300 gives 42.
        if (userInfo2 != null && userInfo2.userId > 0) {
            item.sendTime = userInfo2.userId;
        } else if (t != null && t.timeout > 0) {
            item.sendTime = t.timeout;
        }

        // Both are reset before the switch, so subtypes that never call setBottomInfo or
        // setPicList show neither, and setLikeText sees bottomLayout as GONE.
        holder.bottomLayout.setVisibility(View.GONE);
        holder.picList.setVisibility(View.GONE);
        // Unlisted subtypes change none of the reply, name or like views.
        switch (item.subType) {
            case 100004: {
                setReplyText(holder, ResUtils.getString(R.string.label_recieve_feedback), null);
                setNameText(holder, ResUtils.getString(R.string.edit_resource_name));
                setPicList(holder, extra, item.subType);
                setLikeText(holder, item.label);
            }
            break;
            case 100010: {
                setReplyText(holder, ResUtils.getString(R.string.label_reply_message), null);
                setNameText(holder, ResUtils.getString(R.string.appove_message_name));
                setLikeText(holder, item.label);
            }
            break;
            case 100022: {
                setReplyText(holder, ResUtils.getString(R.string.label_send_you_notice), null);
                setNameText(holder, ResUtils.getString(R.string.name_praise));
                setLikeText(holder, item.label);
            }
            break;
            case 100024: {
                setReplyText(holder, ResUtils.getString(R.string.label_donate), null);
                setNameText(holder, ResUtils.getString(R.string.name_donate));
                setBottomInfo(holder, extra);
                setPicList(holder, extra, item.subType);
                setLikeText(holder, item.label);
            }
            break;
            case 100043:
                setReplyText(holder, ResUtils.getString(R.string.label_coterie_notice), null);
                setNameText(holder, ResUtils.getString(R.string.name_coterie_name));
                setPicList(holder, extra, item.subType);
                // A fixed caption replaces an empty label, so rows of this subtype always keep the
                // praise block visible.
                if (StringUtils.isEmpty(item.label)) {
                    setLikeText(holder, ResUtils.getString(R.string.button_praise_me));
                } else {
                    setLikeText(holder, item.label);
                }

                break;
        }


        // 设置日期
        holder.dateText.setText(DateUtil.formatRelativeSeconds(item.uid));

        // A cached UserDetail for sendTime that reports not visible takes priority. Next comes a
        // participant with a positive id; otherwise the name and avatar are blanked.
        UserDetail userDetail2 = CallDataHolder.getInstance().getUser(item.sendTime);
        if (userDetail2 != null && !userDetail2.isVisible()) {
            FaceHelper.setDefaultFaceText(holder.timeText, userDetail2.nickname);
            ImageLoadHelper.loadObject(context, 1, holder.avatar, (Object) userDetail2.avatar);
        } else if (userInfo2 != null && userInfo2.userId > 0) {
            FaceHelper.setDefaultFaceText(holder.timeText, userInfo2.nickname);
            ImageLoadHelper.loadObject(context, 1, holder.avatar, (Object) userInfo2.avatar);
        } else {
            holder.timeText.setText("");
            ImageLoadHelper.loadObject(context, 1, holder.avatar, (Object) "");
        }

        // Click ids are registered again on every bind, so recycled holders keep routing taps to
        // childClickListener.
        openBottomLayout(holder);
    }

    /**
     * Shows the first medal's duration divided by 1000 using long division, so 5500 shows as "5".
     * Without a UserProfile that has at least one medal, the layout is hidden.
     */
    private void setBottomInfo(ChatPraiseViewHolder holder, Object attachment) {
        if (attachment instanceof UserProfile) {
            UserProfile v = (UserProfile) attachment;
            if (v.medals != null && v.medals.size() > 0) {
                holder.moreText.setText(v.medals.get(0).duration / 1000L + "");
                holder.bottomLayout.setVisibility(View.VISIBLE);
                return;
            }
        }

        holder.bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Each subtype expects its own extra type: RoomDetail covers, a single MessageItem image, or
     * the urls of UserProfile badges. picList becomes visible only when setImages leaves at least
     * one image; every other path hides it.
     */
    private void setPicList(ChatPraiseViewHolder holder, Object attachment, int subType) {
        if (attachment != null) {
            boolean v = false;
            switch (subType) {
                case 100004: {
                    if (attachment instanceof RoomDetail) {
                        RoomDetail t = (RoomDetail) attachment;
                        if (t.covers != null && t.covers.size() > 0) {
                            holder.picList.setImages(t.covers, 3, t.id);
                            v = holder.picList.getSize() > 0;
                        }
                    }
                }
                break;
                case 100043: {
                    if (attachment instanceof MessageItem) {
                        MessageItem t = (MessageItem) attachment;
                        if (!StringUtils.isEmpty(t.imageUrl)) {
                            List<String> tList = new ArrayList<>();
                            tList.add(t.imageUrl);
                            holder.picList.setImages(tList, 4, t.updateTime);
                            v = holder.picList.getSize() > 0;
                        }
                    }
                }
                break;
                case 100024:
                    if (attachment instanceof UserProfile) {
                        UserProfile user = (UserProfile) attachment;
                        if (user.badges != null && user.badges.size() > 0) {
                            List<String> list = new ArrayList<>();
                            // Badge urls are copied in list order, one entry for each badge.
                            for (MediaBase mediaBase : user.badges) {
                                list.add(mediaBase.url);
                            }
                            holder.picList.setImages(list, 2, user.createdAt);
                            v = holder.picList.getSize() > 0;
                        }
                    }
                    break;
            }

            if (v) {
                holder.picList.setVisibility(View.VISIBLE);
                return;
            }
        }

        holder.picList.setVisibility(View.GONE);
    }

    /**
     * Registers the six child ids whose taps BaseQuickAdapter forwards to the listener set in the
     * constructor.
     */
    private void openBottomLayout(BaseViewHolder holder) {
        holder.addOnClickListener(R.id.usernameText);
        holder.addOnClickListener(R.id.comment_avatar);
        holder.addOnClickListener(R.id.comment_author);
        holder.addOnClickListener(R.id.comment_owner_tag);
        holder.addOnClickListener(R.id.replyText);
        holder.addOnClickListener(R.id.post_content_voice);
    }

}
