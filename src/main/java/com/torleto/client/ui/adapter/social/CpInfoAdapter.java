/*
 * Binds UserDetail entries to large cards sized from the screen width, either as a filled profile
 * card or as a placeholder slot. For a userId above 0, convert shows the cover, nickname, weight
 * with status icon, job, intro and role badge. Except for the system user, it also shows the pair
 * control and the detail and chat buttons. Every clickable view in a card shares the one
 * clickListener field and carries the adapter position as its tag, so the listener reads the tag
 * to find the row. Placeholders show tv_1 and a text chosen by the userId value.
 */
package com.torleto.client.ui.adapter.social;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.torleto.platform.tools.ResUtils;

public class CpInfoAdapter extends BaseQuickAdapter<UserDetail, BaseViewHolder> {
    private Context context;
    private int type;

    View.OnClickListener clickListener;

    protected CpInfoAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserDetail item) {
        ViewGroup.LayoutParams layoutParams = helper.getView(R.id.rl_cp_store).getLayoutParams();
        // Card width is 75% of ScreenUtils.screenWidth truncated to int, e.g. 1080 gives 810; the
        // existing layout params object is changed in place.
        layoutParams.width = (int) (ScreenUtils.screenWidth * 0.75);

        RoundImageView imageView = (RoundImageView) helper.getView(R.id.riv_cover);
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        // The cover height uses the same 75%, so it is as tall as the card is wide; only the top
        // two corners are rounded.
        imageParams.height = (int) (ScreenUtils.screenWidth * 0.75);
        imageView.setCornerRadii(15, 15, 0, 0);
        // Entries with userId <= 0 are placeholders and show the empty slot instead
        if (item.userId > 0) {
            helper.getView(R.id.tv_1).setVisibility(View.GONE);
            helper.getView(R.id.bg_1).setVisibility(View.VISIBLE);
            helper.getView(R.id.bg_2).setVisibility(View.VISIBLE);
            helper.getView(R.id.riv_cover).setVisibility(View.VISIBLE);

            // item.media is dereferenced without a check, so a filled card needs a non-null media.
            ImageLoadHelper.loadHeaderOrImage(helper.itemView.getContext(), 2, imageView, item.media.coverUrl, 0);

            // type picks the heart icon when it is 2 and the other icon for any other value.
            if (type == 2) {
                helper.setImageDrawable(R.id.index_tv_video, ResUtils.getDrawable(R.drawable.pio3_heart));
            } else {
                helper.setImageDrawable(R.id.index_tv_video, ResUtils.getDrawable(R.drawable.pio3_cps));
            }

            FaceHelper.setFaceText(helper.getView(R.id.tv_name), item.nickname);

            // Adding the char ' ' to a String concatenates, so a weight of 42 shows as " 42".
            helper.setText(R.id.tv_line_v, ' ' + String.valueOf(item.weight));
            Drawable leftDrawable;
            if (item.status == 1) {
                leftDrawable = ResUtils.getDrawable(R.drawable.pio3_radio);
                helper.setBackgroundRes(R.id.tv_line_v, R.drawable.circule_focus_visiable);
            } else {
                leftDrawable = ResUtils.getDrawable(R.drawable.pio3_radio_un);
                helper.setBackgroundRes(R.id.tv_line_v, R.drawable.circule_focus_disabled);
            }
            // Bounds are required before setCompoundDrawables, which uses them to size the icon.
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

            // For the system user, the pair control, detail and chat buttons are hidden with
            // INVISIBLE, so the card layout keeps their space.
            if (item.userId == UserSession.SYSTEM_USER_ID) {
                helper.getView(R.id.controls_cp).setVisibility(View.INVISIBLE);
            } else {
                helper.getView(R.id.controls_cp).setVisibility(View.VISIBLE);
                // When CallDataHolder reports the user as busy, the control shows the energy
                // label, icon and background. Otherwise it shows the str_add_cp label with its own
                // icon and background.
                if (CallDataHolder.getInstance().isBusy(item.userId)) {
                    ((ImageView) helper.getView(R.id.cp_umore)).setImageDrawable(ResUtils.getDrawable(R.drawable.pio4_heart));
                    helper.setText(R.id.tv_cp, ResUtils.getString(R.string.str_cp_ernergy));
                    helper.setBackgroundRes(R.id.controls_cp, R.drawable.icon_cp_bg);
                } else {
                    ((ImageView) helper.getView(R.id.cp_umore)).setImageDrawable(ResUtils.getDrawable(R.drawable.pio3_voice_y1));
                    helper.setText(R.id.tv_cp, ResUtils.getString(R.string.str_add_cp));
                    helper.setBackgroundRes(R.id.controls_cp, R.drawable.icon_cps_bg);
                }
            }


            if (item.userId == UserSession.SYSTEM_USER_ID) {
                helper.getView(R.id.btn_detail).setVisibility(View.INVISIBLE);
            } else {
                helper.getView(R.id.btn_detail).setVisibility(View.VISIBLE);
            }

            if (item.userId == UserSession.SYSTEM_USER_ID) {
                helper.getView(R.id.btn_chat).setVisibility(View.INVISIBLE);
            } else {
                helper.getView(R.id.btn_chat).setVisibility(View.VISIBLE);
                // The entity cache entry is fetched or created with true; a set altFlag shows the
                // plain message icon, otherwise the red one.
                DualValueEntry entry = CacheRegistry.getEntityCache().getOrCreateEntry(item.userId, true);
                if (entry != null && entry.altFlag) {
                    ((ImageView) helper.getView(R.id.btn_chat)).setImageDrawable(ResUtils.getDrawable(R.drawable.pio3_msg));
                } else {
                    ((ImageView) helper.getView(R.id.btn_chat)).setImageDrawable(ResUtils.getDrawable(R.drawable.pio3_msg_red));
                }
            }

            // Positions are captured at bind time and read back from the tag by the listener, so
            // changes to the list without a rebind leave stale positions.
            helper.getView(R.id.controls_cp).setTag(helper.getAdapterPosition());
            helper.getView(R.id.btn_detail).setTag(helper.getAdapterPosition());
            helper.getView(R.id.btn_chat).setTag(helper.getAdapterPosition());
            helper.getView(R.id.rl_cp_store).setTag(helper.getAdapterPosition());
            helper.getView(R.id.btn_cp_delete).setTag(helper.getAdapterPosition());

            helper.getView(R.id.controls_cp).setOnClickListener(clickListener);
            helper.getView(R.id.btn_detail).setOnClickListener(clickListener);
            helper.getView(R.id.btn_chat).setOnClickListener(clickListener);
            helper.getView(R.id.rl_cp_store).setOnClickListener(clickListener);
            helper.getView(R.id.btn_cp_delete).setOnClickListener(clickListener);
        } else {
            helper.getView(R.id.tv_1).setVisibility(View.VISIBLE);
            helper.getView(R.id.bg_1).setVisibility(View.INVISIBLE);
            helper.getView(R.id.bg_2).setVisibility(View.INVISIBLE);
            helper.getView(R.id.riv_cover).setVisibility(View.INVISIBLE);

            // In the placeholder state, only tv_1 gets the listener; the tags set on filled cards
            // are not refreshed here.
            helper.getView(R.id.tv_1).setOnClickListener(clickListener);
            // userId is narrowed to int so it can be switched on. -2 shows the entry's nickname as
            // the slot text, 0 shows the not-found string, and any other non-positive value leaves
            // tv_about_cp as it was.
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
}
