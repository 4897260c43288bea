/*
 * Binds conversation-list rows in the item_chat layout from ChatExtra items. convert handles two
 * kinds of row: system users take their name and avatar from SystemUsers and show a badge, while
 * other peers are looked up in CallDataHolder for avatar, display name, VIP tier and role flag.
 * After that, every row gets its time, unread counter or muted styling, a state tag, preview text
 * from setContentText and an icon from setTypeIcon. Avatar taps report code 1 with the row's
 * sendTime to the callback field, which both setCodeCallback and setUserClickListener assign, so
 * the later call replaces the earlier one.
 */
package com.torleto.client.ui.adapter.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.json.DateUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.SystemUsers;
import com.torleto.client.call.VipUtils;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceImageGetter;
import com.torleto.client.tools.face.FaceType;
import com.torleto.client.ui.TextChecks;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.CircleImageView;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseQuickAdapter<ChatExtra, BaseViewHolder> {
    /**
     * Created lazily by getImageGetter and then shared by all rows for face rendering.
     */
    FaceImageGetter imageGetter = null;
    public CodeCallback tagListener;
    public CodeCallback codeCallback = null;
    /**
     * Gets avatar taps as code 1 with the tapped row's sendTime.
     */
    CodeCallback callback = null;
    private Context context;

    public MessageListAdapter(Context context) {
        super(R.layout.item_chat);
        this.context = context;
    }

    /**
     * Replaces the whole list through setNewData rather than appending to it.
     */
    public void setData(ArrayList<ChatExtra> chatList) {
        setNewData(chatList);
    }

    /**
     * The small face size comes from the text_size_small dimension, falling back to a scaled value
     * of 16 when that dimension is not available.
     */
    FaceImageGetter getImageGetter() {
        if (imageGetter == null) {
            imageGetter = new FaceImageGetter(true);
            imageGetter.setSmallSize(ResUtils.getDimensionOr(R.dimen.text_size_small, ScreenUtils.scale(16)));
        }

        return imageGetter;
    }

    public int getDataCount() {
        List<ChatExtra> data = getData();
        return data == null ? 0 : data.size();
    }

    /**
     * Returns whatever getItem yields for the position, which may be null.
     */
    public ChatExtra getConversation(int position) {
        ChatExtra item = getItem(position);
        if (item != null) {
            return item;
        }
        return null;
    }

    @Override
    protected void convert(BaseViewHolder holder, ChatExtra item) {
        // sendTime holds the peer's id in this adapter and selects the system-user branch.
        if (SystemUsers.isSystemUser(item.sendTime)) {
            item.title = SystemUsers.getName(item.sendTime).trim();
            ImageLoadHelper.loadObject(context, 1, (CircleImageView) holder.getView(R.id.avatar), (Object) SystemUsers.getUnreadCount(item.sendTime));

            holder.setGone(R.id.textVip, false);
            holder.setGone(R.id.vipImg, false);
            TextView nameText = holder.getView(R.id.username);
            nameText.setText(item.title);


            holder.getView(R.id.badgeImg).setVisibility(View.VISIBLE);
            // Special users and rows with counter 1 get the second background; other system rows
            // get the first.
            if (UserSession.isSpecialUser(item.sendTime)) {
                holder.setBackgroundRes(R.id.item_chat, R.drawable.item_chat_bg2);
            } else {
                if (item.counter == 1) {
                    holder.setBackgroundRes(R.id.item_chat, R.drawable.item_chat_bg2);
                } else {
                    holder.setBackgroundRes(R.id.item_chat, R.drawable.item_chat_bg1);
                }
            }
        } else {

            holder.getView(R.id.badgeImg).setVisibility(View.GONE);

            // Rows with a positive createdAt or updatedAt hide both VIP views and skip the user
            // lookup; setTypeIcon uses the same test to keep its icon hidden.
            if (item.createdAt > 0 || item.updatedAt > 0) {
                holder.setGone(R.id.textVip, false);
                holder.setGone(R.id.vipImg, false);
            } else {
                UserInfo2 userInfo2 = CallDataHolder.getInstance().getUser(item.sendTime);
                if (userInfo2 != null) {
                    ImageLoadHelper.loadObject(context, 1, (ImageView) holder.getView(R.id.avatar), (Object) userInfo2.avatar);

                } else {
                    holder.setImageResource(R.id.avatar, R.drawable.icon_avatar_default);
                }

                item.title = userInfo2.pickDisplayName(true, item.title).trim();
                TextView nameText = holder.getView(R.id.username);
                FaceHelper.setDefaultFaceText(nameText, item.title);

                if (userInfo2 != null) {
                    holder.setGone(R.id.textVip, false);
                } else {
                    holder.setGone(R.id.textVip, true);
                    holder.setText(R.id.textVip, VipUtils.getLevelText(userInfo2));
                }

                // An active tier shows the tier's icon and colours the name with the VIP colour;
                // otherwise the name uses the gold colour and the icon is hidden.
                if (PrivilegeChecker.isActiveTier(userInfo2.options)) {
                    holder.setGone(R.id.vipImg, true);
                    nameText.setTextColor(ResUtils.getColor(R.color.vip_text_color));

                    holder.setImageResource(R.id.vipImg, VipUtils.getVipIconRes(userInfo2.options.type));
                } else {
                    nameText.setTextColor(ResUtils.getColor(R.color.text_color_gold));
                    holder.setGone(R.id.vipImg, false);
                }

                int role = userInfo2.role;
                // Only roles 1 and 3 show the guide flag.
                if (role == 1 || role == 3) {
                    holder.setVisible(R.id.guideFlag, true);
                } else {
                    holder.setVisible(R.id.guideFlag, false);
                }
            }

            // A row is marked as the user's own when counter is 1 or the peer id equals the
            // current user's id.
            if (item.counter == 1 || item.sendTime == CallDataHolder.getInstance().getCurrentUserId()) {
                holder.setBackgroundRes(R.id.item_chat, R.drawable.item_chat_bg_my);
            } else {
                holder.setBackgroundRes(R.id.item_chat, R.drawable.item_chat_bg1);
            }
        }


        // The listener is replaced on every bind, so a recycled avatar view always reports the row
        // it now shows.
        holder.getView(R.id.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCode(1, item.sendTime);
                }
            }
        });

        holder.setText(R.id.receivedTime, DateUtil.formatRelativeSeconds(item.uid));

        // Muting wins over unread counts: muted rows hide the counter even when priority is
        // positive. Otherwise the count is capped for display, so 150 shows "99+" and 7 shows "7".
        if (CallDataHolder.getInstance().isMuted(item.sendTime)) {
            holder.setGone(R.id.msgCounter, false);
            TextView tv = holder.getView(R.id.receivedTime);
            tv.setTextColor(ResUtils.getColor(R.color.date2_text_color));

        } else if (item.priority > 0) {
            holder.setGone(R.id.msgCounter, true);
            int count = item.priority;
            if (count > 99) {
                holder.setText(R.id.msgCounter, "99+");
            } else {
                holder.setText(R.id.msgCounter, String.valueOf(count));
            }
            TextView tv = holder.getView(R.id.receivedTime);
            tv.setTextColor(ResUtils.getColor(R.color.date_text_color));
        } else {
            holder.setGone(R.id.msgCounter, false);
            TextView tv = holder.getView(R.id.receivedTime);
            tv.setTextColor(ResUtils.getColor(R.color.date2_text_color));
        }

        // The state tag is shown, empty and with the common tag background, only when level is 0
        // and status is 4; every other case hides it.
        if (item.level == 0) {
            TextView v = holder.getView(R.id.img_state);
            v.setVisibility(View.GONE);

            if (item.status != 4) {
                holder.setGone(R.id.img_state, false);
            } else {
                v.setVisibility(View.VISIBLE);
                v.setText("");
                v.setBackgroundResource(R.drawable.bg_tag_common);
            }
        } else {
            holder.setGone(R.id.img_state, false);
        }

        setContentText((TextView) holder.getView(R.id.message), item);
        setTypeIcon((ImageView) holder.getView(R.id.typeIcon), item);
    }

    /**
     * The icon is hidden by default and shown only for types 34 to 36 on rows whose createdAt and
     * updatedAt are both zero.
     */
    private void setTypeIcon(ImageView view, ChatExtra item) {
        view.setVisibility(View.GONE);

        if (item.updatedAt > 0 || item.createdAt > 0) {
            return;
        }

        switch (item.type) {
            case 34:
            case 35:
            case 36:
                view.setImageResource(R.drawable.ic_file_collection_small);
                view.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Types 1, 2, 3, 5 and 7 show the label, or a fixed string resource when the label is empty;
     * type 4 always shows its resource. Types 34 to 36 share one description. Type 100 writes a
     * single space. Type 121 shows a collection caption when collectFlag is 0 and the label
     * otherwise, both with face images.
     */
    void setContentText(TextView textView, ChatExtra item) {
        switch (item.type) {
            case 1:
                if (TextUtils.isEmpty(item.label)) {
                    textView.setText(2131689874);
                } else {
                    textView.setText(item.label);
                }
                break;
            case 2:
                if (TextUtils.isEmpty(item.label)) {
                    textView.setText(2131689878);
                } else {
                    textView.setText(item.label);
                }
                break;

            case 3:
                if (TextUtils.isEmpty(item.label)) {
                    textView.setText(2131689877);
                } else {
                    textView.setText(item.label);
                }
                break;
            case 4:
                textView.setText(2131689872);
                break;

            case 5:
                if (TextUtils.isEmpty(item.label)) {
                    textView.setText(2131689875);
                } else {
                    textView.setText(item.label);
                }
                break;

            case 7:
                if (TextUtils.isEmpty(item.label)) {
                    textView.setText(2131689873);
                } else {
                    textView.setText(item.label);
                }
                break;

            case 34:
            case 35:
            case 36:
                textView.setText(ResUtils.getString(R.string.resource_collect_desc));
                break;

            // Although default is written among the cases, Java still sends types 100, 115 and 121
            // to their own cases; only the remaining types arrive here.
            default:
                String text = FaceHelper.getFaceKey(FaceType.DefaultFace, 0);
                // Labels from system notifiers skip TextChecks filtering; all other labels are
                // filtered before face images are applied.
                boolean w = SystemUsers.isSystemNotifier(item.sendTime);

                String t2 = item.label;
                if (!w) {
                    t2 = TextChecks.filterText(t2);
                }

                FaceHelper.applyFaceText(text, textView, t2, getImageGetter(), null);
                break;

            case 100:
                textView.setText(" ");
                break;

            case 115:
                // this type leaves the preview text unchanged
                break;

            case 121:
                if (item.collectFlag == 0) {
                    FaceHelper.applyFaceText(FaceHelper.getFaceKey(FaceType.DefaultFace, 0), textView, ResUtils.getString(R.string.collection_resource_label), getImageGetter(), null);
                } else {
                    FaceHelper.applyFaceText(FaceHelper.getFaceKey(FaceType.DefaultFace, 0), textView, item.label, getImageGetter(), null);
                }

                break;
        }
    }

    /**
     * Assigns the same field as setUserClickListener, so whichever of the two is called last
     * receives avatar taps.
     */
    public void setCodeCallback(CodeCallback callback) {
        this.callback = callback;
    }

    public void setUserClickListener(CodeCallback listener) {
        this.callback = listener;
    }


}
