/*
 * Binds UserDetail records into large video-mode cards and forwards taps on chosen child views to
 * one TripleCallback, using the same codes as the compact social list. The constructor fixes the
 * layout, stores the delete and report flags and wires childClickListener. convert sizes the card
 * container from the screen width, fills avatar, name, weight badge, job, host tag, voice preview,
 * tier and online status, then registers the clickable children. childClickListener turns the
 * clicked view id into a code and passes the row's data to the callback set through
 * setClickListener, and does nothing while none is set.
 */
package com.torleto.client.ui.adapter.social;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.callback.TripleCallback;
import app.json.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.VipUtils;
import com.torleto.client.app.UserSession;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.RoundImageView;
import com.torleto.client.widget.UserLoginStatusLayout;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

/**
 * 视频模式列表适配器
 */
public class VideoHomeListAdapter extends BaseQuickAdapter<UserDetail, BaseViewHolder> implements ClickableAdapter {

    /**
     * Null until setClickListener runs; each dispatch checks it before calling.
     */
    private TripleCallback clickListener;
    /**
     * Context used for loading avatars.
     */
    private Context context;
    /**
     * When false, no row shows the delete button.
     */
    private boolean allowDelete = false;
    /**
     * When false, no row shows the report button.
     */
    private boolean allowReport = false;

    public VideoHomeListAdapter(Context context, @Nullable List<UserDetail> data, boolean allowDelete, boolean allowReport) {
        super(R.layout.item_video_home, data);
        this.context = context;
        this.allowDelete = allowDelete;
        this.allowReport = allowReport;
        // The childClickListener initializer has already run before this body, so the registered
        // listener is non-null.
        setOnItemChildClickListener(childClickListener);
    }

    @Override
    public int getSize() {
        // Null data counts as zero rows.
        List<UserDetail> list = getData();
        return list == null ? 0 : list.size();
    }

    @Override
    public void setClickListener(TripleCallback mclickListerer) {
        // Replaces any earlier callback; null turns forwarding off.
        clickListener = mclickListerer;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserDetail item) {
        // 容器高度设为屏幕宽度的0.8倍
        final RelativeLayout test = helper.getView(R.id.rl_container);
        ViewGroup.LayoutParams layoutParams = test.getLayoutParams();
        // The cast truncates: a 1080-pixel screen gives 864, and a 1079-pixel screen gives 863
        // (from 863.2).
        layoutParams.height = (int) (ScreenUtils.screenWidth * 0.8);

        RoundImageView headPic = (RoundImageView) helper.getView(R.id.iv_head);
        headPic.setCornerRadii(15, 15, 15, 15);
        ImageLoadHelper.loadObject(context, 3, headPic, (Object) item.avatar);
        FaceHelper.setDefaultFaceText(helper.getView(R.id.user_titlename), item.nickname);
        Drawable drawable;
        // Status 1 chooses the call icon and background, and later the call status image; any
        // other value chooses the chat ones.
        if (item.status == 1) {
            drawable = ResUtils.getDrawable(R.drawable.vip_call_icon);
            helper.getView(R.id.user_weight).setBackgroundResource(R.drawable.vip_call_bg);
        } else {
            drawable = ResUtils.getDrawable(R.drawable.chat_call_icon);
            helper.getView(R.id.user_weight).setBackgroundResource(R.drawable.vip_chat_bg);
        }
        // setCompoundDrawables draws only within explicit bounds, so the icon gets an 8 by 11
        // scaled box.
        drawable.setBounds(0, 0, ScreenUtils.scale(8)
                , ScreenUtils.scale(11));// 设置边界
        ((TextView) helper.getView(R.id.user_weight)).setCompoundDrawables(drawable, null, null, null);
        ((TextView) helper.getView(R.id.user_weight)).setText(item.weight + "");

        // A null or empty job hides the signature line.
        if (TextUtils.isEmpty(item.job)) {
            helper.getView(R.id.user_signature).setVisibility(View.GONE);
        } else {
            helper.setText(R.id.user_signature, String.valueOf(item.job));
            helper.getView(R.id.user_signature).setVisibility(View.VISIBLE);
        }

        // Roles 1 and 3 both show the host tag.
        if (item.role == 1 || item.role == 3) {
            helper.getView(R.id.host_tag).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.host_tag).setVisibility(View.GONE);
        }

        // Missing voice text uses GONE here, which collapses its space; the compact list uses
        // INVISIBLE instead.
        if (item.voice != null) {
            if (item.voice.body != null) {
                FaceHelper.setDefaultFaceText(helper.getView(R.id.voiceText), item.voice.body);
                helper.getView(R.id.voiceText).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.voiceText).setVisibility(View.GONE);
            }
            // The pill needs a duration over 1000 and a non-empty URL. The label is
            // integer-divided, so 2999 shows "2s".
            if (item.voice.duration > 1000 && !StringUtils.isEmpty(item.voice.url)) {
                helper.setText(R.id.audio_length, item.voice.duration / 1000 + "s");
                helper.getView(R.id.llVoice).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.llVoice).setVisibility(View.GONE);
            }
        } else {
            helper.getView(R.id.voiceText).setVisibility(View.GONE);
            helper.getView(R.id.llVoice).setVisibility(View.GONE);
        }

        // Delete shows here for any videoStatus except 3, while the compact list requires exactly
        // 1. The flag must also be set, price data must exist and the row must not be the system
        // user.
        if (allowDelete && item.price != null && item.price.videoStatus != 3 && item.userId != UserSession.SYSTEM_USER_ID) {
            helper.getView(R.id.delete_item).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.delete_item).setVisibility(View.GONE);
        }

        // Report requires voiceStatus 1 under the same other gates.
        if (allowReport && item.price != null && item.price.voiceStatus == 1 && item.userId != UserSession.SYSTEM_USER_ID) {
            helper.getView(R.id.report_item).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.report_item).setVisibility(View.GONE);
        }
        // 判断会员
        if (PrivilegeChecker.isActiveTier(item.options)) {
            ((TextView) helper.getView(R.id.user_titlename)).setTextColor(ResUtils.getColor(R.color.black));
            // Reached only when isActiveTier accepts options, so options.type is read only then.
            helper.setImageResource(R.id.iv_level, VipUtils.getVipIconRes(item.options.type));
            helper.getView(R.id.iv_level).setVisibility(View.VISIBLE);
        } else {
            ((TextView) helper.getView(R.id.user_titlename)).setTextColor(ResUtils.getColor(R.color.line));
            helper.getView(R.id.iv_level).setVisibility(View.GONE);
        }
        // isVip drives the title badge independently of the tier check above.
        if (item.isVip()) {
            helper.getView(R.id.user_title).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.user_title).setVisibility(View.GONE);
        }
        // The system user never gets the chat-type button, so code 4 never fires for it.
        if (item.userId == UserSession.SYSTEM_USER_ID) {
            helper.getView(R.id.iv_chatt_type).setVisibility(View.GONE);
        } else {
            if (item.status == 1) {
                helper.setImageResource(R.id.iv_chatt_type, R.drawable.call_call_status);
            } else {
                helper.setImageResource(R.id.iv_chatt_type, R.drawable.call_chat_status);
            }
            helper.getView(R.id.iv_chatt_type).setVisibility(View.VISIBLE);
        }
        // 用户在线状态
        UserLoginStatusLayout statusLayout = helper.getView(R.id.layout_user_login_status);
        statusLayout.updateStatus(item, true);

        // Registration is what routes taps to childClickListener, so every id registered here
        // needs a matching case there.
        helper.addOnClickListener(R.id.llVoice);
        helper.addOnClickListener(R.id.delete_item);
        helper.addOnClickListener(R.id.report_item);
        helper.addOnClickListener(R.id.iv_chatt_type);
    }

    /**
     * Codes sent to the callback are 1 for voice with (position, item, view), 2 for delete with
     * the item, 3 for report with the item, and 4 for chat-type with the user id. The position
     * indexes the current getData list.
     */
    OnItemChildClickListener childClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.llVoice:
                    if (clickListener != null)
                        clickListener.onTriple(1, position, getData().get(position), view);
                    break;
                case R.id.delete_item:
                    if (clickListener != null)
                        clickListener.onTriple(2, getData().get(position), null, null);
                    break;
                case R.id.report_item:
                    if (clickListener != null)
                        clickListener.onTriple(3, getData().get(position), null, null);
                    break;
                case R.id.iv_chatt_type:
                    if (clickListener != null)
                        clickListener.onTriple(4, getData().get(position).userId, null, null);
                    break;
                default:
                    break;
            }
        }
    };

}
