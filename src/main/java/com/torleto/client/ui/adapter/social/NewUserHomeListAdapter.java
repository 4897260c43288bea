/*
 * Binds UserDetail records into rows of vw_new_user_home_list_item and turns taps on four child
 * views into TripleCallback events. convert fills the row and registers container, iv_to_im,
 * tv_delete and tv_report as child-click sources. The shared childClickListener, installed in the
 * constructor, maps each of those ids to an event code and forwards the row's data to the callback
 * that setClickListener last stored. Delete and report appear only when the constructor flags
 * allow them and the row's price status permits, and never on the signed-in user's own row, where
 * the chat button is hidden too.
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

public class NewUserHomeListAdapter extends BaseQuickAdapter<UserDetail, BaseViewHolder> implements ClickableAdapter {
    /**
     * Null until setClickListener is called; while null, every child tap is silently dropped.
     */
    private TripleCallback clickListener;

    /**
     * Set only in the constructor; tv_delete shows only when this, price.videoStatus == 1 and the
     * not-self check all hold.
     */
    private boolean allowDelete = false;

    /**
     * Set only in the constructor; tv_report shows only when this, price.voiceStatus == 1 and the
     * not-self check all hold.
     */
    private boolean allowReport = false;

    private Context context;

    public NewUserHomeListAdapter(Context context, @Nullable List<UserDetail> data, boolean allowDelete, boolean allowReport) {
        super(R.layout.vw_new_user_home_list_item, data);
        this.context = context;
        this.allowDelete = allowDelete;
        this.allowReport = allowReport;
        // Java runs field initializers before the rest of the constructor body, so
        // childClickListener is already non-null when it is registered here.
        setOnItemChildClickListener(childClickListener);
    }

    public int getSize() {
        List<UserDetail> folders = getData();
        if (folders == null) {
            return 0;
        }
        return folders.size();
    }

    public void setClickListener(TripleCallback clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Event codes: 1 for the container, with position, item and the tapped view; 2 for delete and
     * 3 for report, with the item only; 4 for the chat button, with just the userId. Taps on any
     * other id fall to default and are ignored.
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
    protected void convert(BaseViewHolder helper, UserDetail item) {
        CircleImageView iconView = helper.getView(R.id.civ_user_home_item_user_icon);
        ImageLoadHelper.loadObject(context, 1, iconView, item.avatar);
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
        // The bounds are required because setCompoundDrawables draws at them; a fresh drawable's
        // empty bounds would hide the icon.
        drawable.setBounds(0, 0, ScreenUtils.scale(8), ScreenUtils.scale(11));
        ((TextView) helper.getView(R.id.tv_my_friend_item_user_sex)).setCompoundDrawables(drawable, null,
                null, null);

        ((TextView) helper.getView(R.id.tv_my_friend_item_user_sex)).setText(item.weight + "");

        // TextUtils.isEmpty treats a null job and an empty one alike, and both collapse the
        // occupation view.
        if (TextUtils.isEmpty(item.job)) {
            helper.getView(R.id.tv_user_home_item_user_occupation).setVisibility(View.GONE);
        } else {
            helper.setText(R.id.tv_user_home_item_user_occupation, String.valueOf(item.job));
            helper.getView(R.id.tv_user_home_item_user_occupation).setVisibility(View.VISIBLE);
        }

        // With a voice present, the caption and the duration container are decided separately. A
        // null body hides only the caption, using INVISIBLE to keep its space. The container needs
        // both a duration above 1000 and a non-empty url, so a duration of exactly 1000 hides it
        // even with a url. Hiding the container also removes the tap target that sends event 1.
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

        // Roles 1 and 3 show the blossoms icon; every other role hides it.
        if (item.role == 1 || item.role == 3) {
            helper.getView(R.id.iv_blossoms).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.iv_blossoms).setVisibility(View.GONE);
        }

        // options.type is read only once isActiveTier has passed; otherwise the name reverts to
        // skin_black and the VIP icon is hidden.
        if (PrivilegeChecker.isActiveTier(item.options)) {
            ((TextView) helper.getView(R.id.tv_my_friend_item_user_name)).setTextColor(ResUtils.getColor(R.color.skin_light_blue));
            helper.setImageResource(R.id.iv_user_vip, VipUtils.getVipIconRes(item.options.type));
            helper.getView(R.id.iv_user_vip).setVisibility(View.VISIBLE);
        } else {
            ((TextView) helper.getView(R.id.tv_my_friend_item_user_name)).setTextColor(ResUtils.getColor(R.color.skin_black));
            helper.getView(R.id.iv_user_vip).setVisibility(View.GONE);
        }


        // The chat button is hidden on the signed-in user's own row, so event 4 never carries
        // one's own userId; on other rows its icon follows the same gender rule as the badge.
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


        // All four conditions must hold; a null price hides the button before its status field is
        // read.
        if (allowDelete && item.price != null && item.price.videoStatus == 1 &&
                item.userId != UserSession.userId) {
            helper.getView(R.id.tv_delete).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_delete).setVisibility(View.GONE);
        }

        if (allowReport && item.price != null && item.price.voiceStatus == 1 &&
                item.userId != UserSession.userId) {
            helper.getView(R.id.tv_report).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_report).setVisibility(View.GONE);
        }

        // Child clicks reach childClickListener only for ids registered here, so a new tappable
        // view needs both a registration and a case in the switch.
        helper.addOnClickListener(R.id.container);
        helper.addOnClickListener(R.id.iv_to_im);
        helper.addOnClickListener(R.id.tv_delete);
        helper.addOnClickListener(R.id.tv_report);
    }
}
