/*
 * Binds UserDetail entries to item_cp_photo2 cards, each showing either a profile card or a
 * placeholder slot, and reports taps through a TripleCallback. The constructor computes the card
 * dimensions once from the screen width and reads callType from CallDataHolder. convert then sizes
 * each card and fills the cover, nickname, weight, job, intro, role badge, chat and pair buttons
 * and login status. It also tags each clickable view with its adapter position. itemClickListener
 * translates the tapped view id into an action code and passes the tag to the callback set via
 * setClickListener.
 */
package com.torleto.client.ui.adapter.social;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.callback.TripleCallback;
import app.json.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.cache.CacheRegistry;
import com.torleto.client.cache.DualValueEntry;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.RoundImageView;
import com.torleto.client.widget.UserLoginStatusLayout;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

public class CpInfoAdapter2 extends BaseQuickAdapter<UserDetail, BaseViewHolder> {
    private Context context;
    TripleCallback clickListener = null;
    private int contentHeight;
    private int contentWidth;
    /**
     * Assigned only in the constructor, from the call info for SYSTEM_USER_ID; a later change
     * there is not seen until a new adapter is built.
     */
    private int callType;

    public CpInfoAdapter2(Context context, @Nullable List<UserDetail> list) {
        super(R.layout.item_cp_photo2, list);
        this.context = context;
        callType = CallDataHolder.getInstance().getCallInfo(UserSession.SYSTEM_USER_ID, true).userType;
        // Width is 80% of the screen and height is width / 0.75, e.g. 1080 gives 864 wide and 1152
        // tall.
        contentWidth = (int) (ScreenUtils.screenWidth * 0.8);
        contentHeight = (int) (contentWidth / 0.75);
    }

    public void setClickListener(TripleCallback clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserDetail item) {
        ViewGroup.LayoutParams layoutParams = helper.getView(R.id.rl_cp_store).getLayoutParams();
        layoutParams.width = contentWidth;

        RoundImageView imageView = (RoundImageView) helper.getView(R.id.riv_cover);
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        imageParams.height = contentHeight;
        imageView.setCornerRadii(15, 15, 15, 15);

        RelativeLayout bgL = helper.getView(R.id.rl_center);
        // Fresh params replace whatever rl_center had, including any RelativeLayout rules from the
        // layout file. They push it down to 85% of the cover height, e.g. 1152 * 0.85 = 979.2,
        // truncated to 979.
        RelativeLayout.LayoutParams layoutParamsL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsL.topMargin = (int) (contentHeight * 0.85);
        bgL.setLayoutParams(layoutParamsL);
        // Entries with userId <= 0 are placeholders and show the empty slot instead
        if (item.userId > 0) {
            helper.getView(R.id.tv_1).setVisibility(View.GONE);
            helper.getView(R.id.bg_2).setVisibility(View.VISIBLE);
            helper.getView(R.id.riv_cover).setVisibility(View.VISIBLE);
            // item.media is dereferenced directly, so filled cards need non-null media.
            ImageLoadHelper.loadHeaderOrImage(context, 2, imageView, item.media.coverUrl, 0);

            // btn_cp_delete is hidden for the system user. For others it carries the heart icon
            // when callType is 2 and the other icon otherwise.
            if (item.userId == UserSession.SYSTEM_USER_ID) {
                helper.getView(R.id.btn_cp_delete).setVisibility(View.INVISIBLE);
            } else {
                if (callType == 2) {
                    helper.setImageDrawable(R.id.btn_cp_delete, ResUtils.getDrawable(R.drawable.pio3_heart));
                } else {
                    helper.setImageDrawable(R.id.btn_cp_delete, ResUtils.getDrawable(R.drawable.pio3_cps));
                }
                helper.getView(R.id.btn_cp_delete).setVisibility(View.VISIBLE);
            }

            FaceHelper.setFaceText(helper.getView(R.id.tv_name), item.nickname);

            // A char plus a String concatenates, so a weight of 42 renders as " 42". The drawable
            // bounds set below must come before setCompoundDrawables.
            helper.setText(R.id.tv_line_v, ' ' + String.valueOf(item.weight));
            Drawable leftDrawable;
            if (item.status == 1) {
                leftDrawable = ResUtils.getDrawable(R.drawable.pio3_radio);
                helper.setBackgroundRes(R.id.tv_line_v, R.drawable.circule_focus_visiable);
            } else {
                leftDrawable = ResUtils.getDrawable(R.drawable.pio3_radio_un);
                helper.setBackgroundRes(R.id.tv_line_v, R.drawable.circule_focus_disabled);
            }
            leftDrawable.setBounds(0, 0, ScreenUtils.scale(8), ScreenUtils.scale(11));
            ((TextView) helper.getView(R.id.tv_line_v)).setCompoundDrawables(leftDrawable, null, null, null);

            if (!StringUtils.isEmpty(item.job)) {
                helper.setText(R.id.tv_line_job, item.job);
                helper.setVisible(R.id.tv_line_job, true);
            } else {
                helper.setVisible(R.id.tv_line_job, false);
            }

            if (item.voice != null && !StringUtils.isEmpty(item.voice.body)) {
                FaceHelper.setFaceText(helper.getView(R.id.tv_sign), item.voice.body);
            } else {
                helper.setText(R.id.tv_sign, ResUtils.getString(R.string.str_not_introduction));
            }

            if (item.role == 1 || item.role == 3) {
                helper.setVisible(R.id.iv_v, true);
            } else {
                helper.setVisible(R.id.iv_v, false);
            }

            if (item.userId == UserSession.SYSTEM_USER_ID) {
                helper.getView(R.id.btn_chat).setVisibility(View.INVISIBLE);
            } else {
                helper.getView(R.id.btn_chat).setVisibility(View.VISIBLE);
                // A set altFlag on the cached entry selects the plain message icon, otherwise the
                // red one.
                DualValueEntry entry = CacheRegistry.getEntityCache().getOrCreateEntry(item.userId, true);
                if (entry != null && entry.altFlag) {
                    ((ImageView) helper.getView(R.id.btn_chat)).setImageDrawable(ResUtils.getDrawable(R.drawable.pio3_msg));
                } else {
                    ((ImageView) helper.getView(R.id.btn_chat)).setImageDrawable(ResUtils.getDrawable(R.drawable.pio3_msg_red));
                }
            }
            // The login status layout is refreshed for every filled card, using the same call as
            // the audio home list.
            UserLoginStatusLayout statusLayout = (UserLoginStatusLayout) helper.getView(R.id.avatar_status_layout);
            statusLayout.updateStatus(item, true);

            // Only the chat, card and delete views get position tags here; itemClickListener
            // passes these tags on as the callback's second argument.
            helper.getView(R.id.btn_chat).setTag(helper.getAdapterPosition());
            helper.getView(R.id.rl_cp_store).setTag(helper.getAdapterPosition());
            helper.getView(R.id.btn_cp_delete).setTag(helper.getAdapterPosition());
            helper.getView(R.id.btn_chat).setOnClickListener(itemClickListener);
            helper.getView(R.id.rl_cp_store).setOnClickListener(itemClickListener);
            helper.getView(R.id.btn_cp_delete).setOnClickListener(itemClickListener);
        } else {
            helper.getView(R.id.tv_1).setVisibility(View.VISIBLE);
            helper.getView(R.id.bg_2).setVisibility(View.INVISIBLE);
            helper.getView(R.id.riv_cover).setVisibility(View.INVISIBLE);

            helper.getView(R.id.tv_1).setOnClickListener(itemClickListener);
            // userId is narrowed to int: -2 shows the nickname as the slot text, 0 shows the
            // not-found string, and other non-positive values leave the text untouched.
            int pos = (int) item.userId;
            switch (pos) {
                case -2:
                    helper.setText(R.id.tv_about_cp, item.nickname);
                    break;
                case 0:
                    helper.setText(R.id.tv_about_cp, R.string.str_not_find_cp);
                    break;
            }
        }
    }

    /**
     * Action codes: 4 for the placeholder slot with no argument, then 5 for the card, 6 for the
     * delete button and 3 for chat, each with the Integer position from the tag. Unlike
     * AudioHomeListAdapter, code 3 here carries a position rather than a UserDetail. Taps are
     * dropped while clickListener is null.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                switch (v.getId()) {
                    case R.id.tv_1:
                        clickListener.onTriple(4, null, null, null);
                        break;
                    case R.id.rl_cp_store:
                        clickListener.onTriple(5, v.getTag(), null, null);
                        break;
                    case R.id.btn_cp_delete:
                        clickListener.onTriple(6, v.getTag(), null, null);
                        break;
                    case R.id.btn_chat:
                        clickListener.onTriple(3, v.getTag(), null, null);
                        break;
                }
            }
        }
    };
}
