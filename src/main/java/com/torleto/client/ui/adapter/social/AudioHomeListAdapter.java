/*
 * Binds UserDetail entries to item_audio_home rows in a social user list and turns taps on four
 * row buttons into TripleCallback calls. convert fills each row from its UserDetail: avatar,
 * nickname, status badge with weight, job, voice intro and length, role badge, call and message
 * buttons, tier styling, follow control and login status. It then registers the four buttons as
 * child clicks, which BaseQuickAdapter routes to childClickListener. That listener maps each
 * button to an action code and forwards it to the callback set through setClickListener. The
 * allowDelete and allowReport flags are fixed at construction and gate the call and message
 * buttons.
 */
package com.torleto.client.ui.adapter.social;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.callback.TripleCallback;
import app.json.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.VipUtils;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.RoundImageView;
import com.torleto.client.widget.UserLoginStatusLayout;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

public class AudioHomeListAdapter extends BaseQuickAdapter<UserDetail, BaseViewHolder> implements ClickableAdapter {
    /**
     * Receives tap actions; it stays null until setClickListener is called, and taps are dropped
     * while it is null.
     */
    TripleCallback clickListener = null;
    private Context context;
    private boolean allowDelete = true;
    private boolean allowReport = true;

    public AudioHomeListAdapter(Context context,
                                @Nullable List<UserDetail> list,
                                boolean allowDelete,
                                boolean allowReport) {
        super(R.layout.item_audio_home, list);
        this.context = context;
        this.allowDelete = allowDelete;
        this.allowReport = allowReport;
        // childClickListener is a field initializer, and those run before the constructor body, so
        // the listener passed here is already non-null.
        setOnItemChildClickListener(childClickListener);
    }

    @Override
    public void setClickListener(TripleCallback clickListener) {
        this.clickListener = clickListener;
    }

    // Forwards child clicks to the callback with an action code as first argument
    OnItemChildClickListener childClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Action codes: 1 is read-aloud, with position, item and the tapped view; 2 is call
            // and 3 is message, each with the item; 4 is the follow control, with the item's
            // userId. The position comes from the adapter, so getData() must still hold that row
            // when the tap arrives.
            switch (view.getId()) {
                case R.id.tv_read_aloud:
                    if (clickListener != null) {
                        clickListener.onTriple(1, position, getData().get(position), view);
                    }
                    break;

                case R.id.tv_call:
                    if (clickListener != null) {
                        clickListener.onTriple(2, getData().get(position), null, null);
                    }
                    break;

                case R.id.tv_message:
                    if (clickListener != null) {
                        clickListener.onTriple(3, getData().get(position), null, null);
                    }
                    break;

                case R.id.avatar_controls_cp:
                    TripleCallback statusCallback = clickListener;
                    if (statusCallback != null) {
                        statusCallback.onTriple(4, getData().get(position).userId, null, null);
                    }
                    break;
            }
        }
    };

    @Override
    public int getSize() {
        // Null-safe count for the ClickableAdapter contract: a null data list reports 0.
        List<UserDetail> data = getData();
        return data == null ? 0 : data.size();
    }

    @Override
    protected void convert(BaseViewHolder helper, UserDetail item) {
        RoundImageView imageView = (RoundImageView) helper.getView(R.id.riv_head);
        imageView.setCornerRadii(15, 15, 15, 15);
        ImageLoadHelper.loadObject(context, 2, imageView, item.avatar);

        FaceHelper.setDefaultFaceText(helper.getView(R.id.tv_nickname), item.nickname);

        Drawable leftDrawable;
        // status 1 selects the active radio icon and focus background for the weight label; any
        // other value uses the disabled pair.
        if (item.status == 1) {
            leftDrawable = ResUtils.getDrawable(R.drawable.pio3_radio);
            helper.getView(R.id.tv_line_v).setBackgroundResource(R.drawable.circule_focus_visiable);
        } else {
            leftDrawable = ResUtils.getDrawable(R.drawable.pio3_radio_un);
            helper.getView(R.id.tv_line_v).setBackgroundResource(R.drawable.circule_focus_disabled);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
        // the icon is not shown; scale(8) by scale(11) fixes its size.
        leftDrawable.setBounds(0, 0, ScreenUtils.scale(8), ScreenUtils.scale(11));
        ((TextView) helper.getView(R.id.tv_line_v)).setCompoundDrawables(leftDrawable, null, null, null);

        ((TextView) helper.getView(R.id.tv_line_v)).setText((item.weight + ""));
        if (TextUtils.isEmpty(item.job)) {
            helper.getView(R.id.tv_line_job).setVisibility(View.GONE);
        } else {
            helper.setText(R.id.tv_line_job, String.valueOf(item.job));
            helper.getView(R.id.tv_line_job).setVisibility(View.VISIBLE);
        }
        // A missing voice hides the intro with INVISIBLE, keeping its space, and the read-aloud
        // button with GONE.
        if (item.voice != null) {
            if (item.voice.body != null) {
                FaceHelper.setDefaultFaceText(helper.getView(R.id.tv_intro), item.voice.body);
                helper.getView(R.id.tv_intro).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.tv_intro).setVisibility(View.INVISIBLE);
            }
            // The length check is strict, so a duration of exactly 1000 hides the read-aloud
            // button. The label shows duration divided by 1000 with an s suffix.
            if (item.voice.duration > 1000 && !StringUtils.isEmpty(item.voice.url)) {
                helper.setText(R.id.tv_read3, item.voice.duration / 1000 + "s");
                helper.getView(R.id.tv_read_aloud).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.tv_read_aloud).setVisibility(View.GONE);
            }
        } else {
            helper.getView(R.id.tv_intro).setVisibility(View.INVISIBLE);
            helper.getView(R.id.tv_read_aloud).setVisibility(View.GONE);
        }

        if (item.role == 1 || item.role == 3) {
            helper.getView(R.id.iv_v).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.iv_v).setVisibility(View.GONE);
        }

        // The call button needs allowDelete, a non-null price with videoStatus 1, and a user other
        // than SYSTEM_USER_ID. The message button below follows the same pattern with allowReport
        // and voiceStatus.
        if (allowDelete && item.price != null && item.price.videoStatus == 1
                && item.userId != UserSession.SYSTEM_USER_ID) {
            helper.getView(R.id.tv_call).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_call).setVisibility(View.GONE);
        }
        if (allowReport && item.price != null && item.price.voiceStatus == 1
                && item.userId != UserSession.SYSTEM_USER_ID) {
            helper.getView(R.id.tv_message).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_message).setVisibility(View.GONE);
        }

        // An active tier colours the nickname and shows the icon for options.type. Otherwise both
        // revert, so recycled rows lose earlier styling.
        if (PrivilegeChecker.isActiveTier(item.options)) {
            ((TextView) helper.getView(R.id.tv_nickname)).setTextColor(ResUtils.getColor(R.color.pick_vip_header_color));
            helper.setImageResource(R.id.iv_comment_type, VipUtils.getVipIconRes(item.options.type));
            helper.getView(R.id.iv_comment_type).setVisibility(View.VISIBLE);
        } else {
            ((TextView) helper.getView(R.id.tv_nickname)).setTextColor(ResUtils.getColor(R.color.text_title_color));
            helper.getView(R.id.iv_comment_type).setVisibility(View.GONE);
        }

        // The system user gets no follow control; for others, its icon follows whether status is
        // 1.
        if (item.userId == UserSession.SYSTEM_USER_ID) {
            helper.getView(R.id.avatar_controls_cp).setVisibility(View.GONE);
        } else {
            if (item.status == 1) {
                helper.setImageResource(R.id.avatar_controls_cp, R.drawable.favorite_btn);
            } else {
                helper.setImageResource(R.id.avatar_controls_cp, R.drawable.favorite_btn_un);
            }
            helper.getView(R.id.avatar_controls_cp).setVisibility(View.VISIBLE);
        }

        if (item.isVip()) {
            helper.getView(R.id.img_vip_logo).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.img_vip_logo).setVisibility(View.GONE);
        }

        UserLoginStatusLayout statusLayout = (UserLoginStatusLayout) helper.getView(R.id.avatar_status_layout);
        statusLayout.updateStatus(item, true);

        // Only these four ids reach childClickListener; a button left out here would never produce
        // its action code.
        helper.addOnClickListener(R.id.tv_read_aloud);
        helper.addOnClickListener(R.id.avatar_controls_cp);
        helper.addOnClickListener(R.id.tv_call);
        helper.addOnClickListener(R.id.tv_message);
    }
}
