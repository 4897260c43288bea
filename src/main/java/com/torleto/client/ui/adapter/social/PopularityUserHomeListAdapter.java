/*
 * Binds UserDetail records into rows of vw_popularity_user_home_list_item and forwards taps on
 * four child views to a TripleCallback. convert fills the row and registers container, iv_to_im,
 * tv_delete and tv_report as child-click sources. childClickListener, installed in the
 * constructor, turns a tap on one of them into an event code plus the row's data and passes it to
 * the callback last given to setClickListener. The delete and report buttons depend on the
 * constructor flags, the row's price status and the row not being the signed-in user, and the chat
 * button is also hidden on that user's own row.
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
import com.torleto.client.widget.CircleImageView;
import com.torleto.client.widget.UserLoginStatusLayout;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

public class PopularityUserHomeListAdapter extends BaseQuickAdapter<UserDetail, BaseViewHolder> implements ClickableAdapter {
    /**
     * Used only to load the avatar image in convert.
     */
    private Context context;

    /**
     * Fixed at construction; tv_delete shows only when this is true, price.videoStatus is 1 and
     * the row is not the signed-in user.
     */
    private boolean allowDelete = false;

    /**
     * Fixed at construction; tv_report shows only when this is true, price.voiceStatus is 1 and
     * the row is not the signed-in user.
     */
    private boolean allowReport = false;

    public PopularityUserHomeListAdapter(Context context, @Nullable List<UserDetail> data, boolean allowDelete, boolean allowReport) {
        super(R.layout.vw_popularity_user_home_list_item, data);
        this.context = context;
        this.allowDelete = allowDelete;
        this.allowReport = allowReport;
        // childClickListener is declared further down but, like every field initializer, runs
        // before this constructor body, so a non-null listener is registered.
        setOnItemChildClickListener(childClickListener);
    }

    /**
     * Package-visible and null by default, normally set through setClickListener; while it is
     * null, taps on the row's child views do nothing.
     */
    TripleCallback clickListener = null;

    /**
     * Maps tapped ids to event codes: 1 for the container with position, item and view; 2 for
     * delete and 3 for report with the item alone; 4 for the chat button with only the userId. Any
     * other id is ignored.
     */
    BaseQuickAdapter.OnItemChildClickListener childClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.container:
                    if (clickListener != null) {
                        clickListener.onTriple(1, position, getData().get(position), view);
                    }
                    break;
                case R.id.tv_delete:
                    if (clickListener != null) {
                        clickListener.onTriple(2, getData().get(position), null, null);
                    }
                    break;
                case R.id.tv_report:
                    if (clickListener != null) {
                        clickListener.onTriple(3, getData().get(position), null, null);
                    }
                    break;
                case R.id.iv_to_im:
                    if (clickListener != null) {
                        clickListener.onTriple(4, getData().get(position).userId, null, null);
                    }
                    break;
                default:

                    break;
            }
        }
    };

    @Override
    public void setClickListener(TripleCallback clickListener) {
        this.clickListener = clickListener;
    }

    public int getSize() {
        List<UserDetail> folders = getData();
        if (folders == null) {
            return 0;
        }
        return folders.size();
    }

    @Override
    protected void convert(BaseViewHolder helper, UserDetail item) {
        CircleImageView iconView = helper.getView(R.id.civ_user_home_item_user_icon);
        ImageLoadHelper.loadObject(context, 2, iconView, item.avatar);
        TextView nameView = helper.getView(R.id.tv_my_friend_item_user_name);
        FaceHelper.setDefaultFaceText(nameView, item.nickname);

        Drawable drawable;
        // A gender of 1 selects the ic_sex_nan icon with bg_user_online; any other value selects
        // the ic_sex_nv pair.
        if (item.gender == 1) {
            drawable = ResUtils.getDrawable(R.drawable.ic_sex_nan);
            helper.getView(R.id.tv_my_friend_item_user_sex).setBackgroundResource(R.drawable.bg_user_online);
        } else {
            drawable = ResUtils.getDrawable(R.drawable.ic_sex_nv);
            helper.getView(R.id.tv_my_friend_item_user_sex).setBackgroundResource(R.drawable.bg_user_offline);
        }
        // setCompoundDrawables draws at the drawable's existing bounds, which start empty, so the
        // size is set first or the icon disappears.
        drawable.setBounds(0, 0, ScreenUtils.scale(8), ScreenUtils.scale(11));
        ((TextView) helper.getView(R.id.tv_my_friend_item_user_sex)).setCompoundDrawables(drawable, null,
                null, null);

        ((TextView) helper.getView(R.id.tv_my_friend_item_user_sex)).setText(item.weight + "");

        // A null job and an empty one both collapse the occupation view, since TextUtils.isEmpty
        // covers both.
        if (TextUtils.isEmpty(item.job)) {
            helper.getView(R.id.tv_user_home_item_user_occupation).setVisibility(View.GONE);
        } else {
            helper.setText(R.id.tv_user_home_item_user_occupation, String.valueOf(item.job));
            helper.getView(R.id.tv_user_home_item_user_occupation).setVisibility(View.VISIBLE);
        }

        // With a voice present, a null body makes the caption INVISIBLE, keeping its space.
        // Separately, the duration container shows only for a duration above 1000 with a non-empty
        // url, so 1000 itself hides it. A hidden container also has no tap that could send event
        // 1.
        if (item.voice != null) {
            if (item.voice.body != null) {
                FaceHelper.setDefaultFaceText(((TextView) helper.getView(R.id.tv_user_home_item_user_voice)), item.voice.body);
                helper.getView(R.id.tv_user_home_item_user_voice).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.tv_user_home_item_user_voice).setVisibility(View.INVISIBLE);
            }

            if (item.voice.duration > 1000 && !StringUtils.isEmpty(item.voice.url)) {
                helper.setText(R.id.tv_user_item_voice_duration, item.voice.duration / 1000 + "s");
                helper.getView(R.id.container).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.container).setVisibility(View.GONE);
            }
        } else {
            helper.getView(R.id.tv_user_home_item_user_voice).setVisibility(View.INVISIBLE);
            helper.getView(R.id.container).setVisibility(View.GONE);
        }

        // Roles 1 and 3 reveal the blossoms icon; every other role hides it.
        if (item.role == 1 || item.role == 3) {
            helper.getView(R.id.iv_blossoms).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.iv_blossoms).setVisibility(View.GONE);
        }

        // A null price short-circuits the check before videoStatus is read, so the button stays
        // hidden.
        if (allowDelete && item.price != null && item.price.videoStatus == 1 &&
                item.userId != UserSession.userId) {
            helper.getView(R.id.tv_delete).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_delete).setVisibility(View.GONE);
        }

        // Same short-circuit order as for delete, but this one reads voiceStatus.
        if (allowReport && item.price != null && item.price.voiceStatus == 1 &&
                item.userId != UserSession.userId) {
            helper.getView(R.id.tv_report).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_report).setVisibility(View.GONE);
        }

        // The VIP icon type comes from options.type, read only after isActiveTier has passed;
        // other rows get a skin_black name and no icon.
        if (PrivilegeChecker.isActiveTier(item.options)) {
            ((TextView) helper.getView(R.id.tv_my_friend_item_user_name)).setTextColor(ResUtils.getColor(R.color.skin_light_blue));
            helper.setImageResource(R.id.iv_user_vip, VipUtils.getVipIconRes(item.options.type));
            helper.getView(R.id.iv_user_vip).setVisibility(View.VISIBLE);
        } else {
            ((TextView) helper.getView(R.id.tv_my_friend_item_user_name)).setTextColor(ResUtils.getColor(R.color.skin_black));
            helper.getView(R.id.iv_user_vip).setVisibility(View.GONE);
        }

        // Hiding the chat button on the signed-in user's row keeps event 4 from carrying one's own
        // userId; elsewhere its icon follows the gender rule used for the badge.
        if (item.userId == UserSession.userId) {
            helper.getView(R.id.iv_to_im).setVisibility(View.GONE);
        } else {
            if (item.gender == 1) {
                helper.setImageResource(R.id.iv_to_im, R.drawable.ic_user_home_chat_nan);
            } else {
                helper.setImageResource(R.id.iv_to_im, R.drawable.ic_user_home_chat_nv);
            }
            helper.getView(R.id.iv_to_im).setVisibility(View.VISIBLE);
        }

        if (item.isVip()) {
            helper.getView(R.id.iv_verification).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.iv_verification).setVisibility(View.GONE);
        }

        UserLoginStatusLayout loginView = helper.getView(R.id.userStatusView);
        loginView.updateStatus(item, true);

        // Only these four ids reach childClickListener, so any view added to the switch must also
        // be registered here.
        helper.addOnClickListener(R.id.container);
        helper.addOnClickListener(R.id.iv_to_im);
        helper.addOnClickListener(R.id.tv_delete);
        helper.addOnClickListener(R.id.tv_report);
    }
}
