/*
 * Binds UserDetail records into grid cells of vw_new_social_list_item, sizing each cell from the
 * width of the parent list. onCreateViewHolder computes itemSize from the parent before the holder
 * is built, and convert then applies that height to the cell and the avatar. The sizing therefore
 * relies on creation running before binding, which RecyclerView does for each holder. The rest of
 * convert fills the avatar, name colour, weight badge, role icon, verification mark, login status
 * and voice caption, setting each view both ways because cells are recycled.
 */
package com.torleto.client.ui.adapter.social;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.call.VipUtils;
import com.torleto.client.widget.UserLoginStatusLayout;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

import app.callback.TripleCallback;

public class NewSocialListAdapter extends BaseQuickAdapter<UserDetail, BaseViewHolder> implements ClickableAdapter {
    /**
     * Cell height in pixels, 0 until the first onCreateViewHolder; it is recomputed from the
     * current parent on every holder creation.
     */
    private int itemSize = 0;
    /**
     * These view fields are overwritten on each convert and only point at the most recently bound
     * cell, so they hold no per-row state.
     */
    private ImageView avatarView;
    private RelativeLayout itemLayout;
    private TextView weightView;
    private TextView roleView;
    public NewSocialListAdapter(@Nullable List<UserDetail> data) {
        super(R.layout.vw_new_social_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserDetail item) {
        avatarView = helper.getView(R.id.civ_user_head);
        itemLayout = helper.getView(R.id.rl_item);
        setItemHeight(avatarView, itemLayout);
        ImageLoadHelper.loadObject(mContext, 2, ((ImageView) helper.getView(R.id.civ_user_head)),
                item.avatar);
        FaceHelper.setDefaultFaceText(((TextView) helper.getView(R.id.tv_my_friend_item_user_name)), item.nickname);

        // An active tier gives a gold name and a type-specific VIP icon; options.type is read only
        // on that branch.
        if (PrivilegeChecker.isActiveTier(item.options)) {
            ((TextView) helper.getView(R.id.tv_my_friend_item_user_name)).setTextColor(ResUtils.getColor(R.color.new_base_gold_color));
            helper.setImageResource(R.id.iv_user_vip, VipUtils.getVipIconRes(item.options.type));
            helper.getView(R.id.iv_user_vip).setVisibility(View.VISIBLE);
        } else {
            ((TextView) helper.getView(R.id.tv_my_friend_item_user_name)).setTextColor(ResUtils.getColor(R.color.new_bg_userTag_boy));
            helper.getView(R.id.iv_user_vip).setVisibility(View.GONE);
        }

        weightView  = helper.getView(R.id.tv_my_friend_item_user_sex);
        // Shows the weight after a single space, so a weight of 60 reads " 60".
        weightView.setText(" " + item.weight);
        Drawable drawable;
        // A gender of 1 takes the ic_sex_nan icon with bg_user_online; every other value takes the
        // ic_sex_nv pair.
        if (item.gender == 1) {
            drawable = mContext.getResources().getDrawable(R.drawable.ic_sex_nan);
            weightView.setBackgroundResource(R.drawable.bg_user_online);
        } else {
            drawable = mContext.getResources().getDrawable(R.drawable.ic_sex_nv);
            weightView.setBackgroundResource(R.drawable.bg_user_offline);
        }
        // The bounds must be set because setCompoundDrawables draws at them as given; here the
        // icon is 7 by 10 scaled units, against 8 by 11 in the list-row adapters.
        drawable.setBounds(0, 0, ScreenUtils.scale(7), ScreenUtils.scale(10));
        weightView.setCompoundDrawables(drawable, null,
                null, null);

        roleView = helper.getView(R.id.iv_blossoms);
        // Roles 1 and 3 show the blossoms drawable at 11 by 11 scaled units, with the bounds set
        // first for the same reason as the gender icon; any other role hides the view.
        if (item.role == 1 || item.role == 3) {
            Drawable drawable2 = mContext.getResources().getDrawable(R.drawable.ic_blossoms);
            drawable2.setBounds(0, 0, ScreenUtils.scale(11), ScreenUtils.scale(11));
            roleView.setCompoundDrawables(drawable2, null,
                    null, null);
            roleView.setVisibility(View.VISIBLE);
        } else {
            roleView.setVisibility(View.GONE);
        }

        if (item.isVip()) {
            helper.getView(R.id.iv_verification).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.iv_verification).setVisibility(View.GONE);
        }

        UserLoginStatusLayout loginView = helper.getView(R.id.userStatusView);
        loginView.updateStatus(item, true);

        // A missing voice or a null body hides the caption with INVISIBLE, which unlike GONE keeps
        // its space in the cell.
        if (item.voice != null) {
            if (item.voice.body != null) {
                FaceHelper.setDefaultFaceText(((TextView) helper.getView(R.id.tv_user_home_item_user_voice)), item.voice.body);
                helper.getView(R.id.tv_user_home_item_user_voice).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.tv_user_home_item_user_voice).setVisibility(View.INVISIBLE);
            }
        } else {
            helper.getView(R.id.tv_user_home_item_user_voice).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setClickListener(TripleCallback clickListener) {
        
    }
    
    public int getSize() {
        List<UserDetail> folders = getData();
        if (folders == null) {
            return 0;
        }
        return folders.size();
    }

    /**
     * Runs before convert for each new holder, so itemSize is already set when setItemHeight reads
     * it.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        updateItemSize(parent);
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Usable width is the screen width minus the parent's horizontal padding and two scaled 5-unit
     * gaps, halved for two columns: with screenWidth 1080, no padding and scale(5) returning 15,
     * (1080 - 30) / 2 gives 525.
     */
    private void updateItemSize(ViewGroup parent) {
        // two items per row, 5dp spacing on each side
        int heightItem = (ScreenUtils.screenWidth - parent.getPaddingLeft() - parent.getPaddingRight() - ScreenUtils.scale(5) * 2) / 2;
        itemSize = heightItem;
        int scaledHeight = itemSize * 165 / 188;
    }

    /**
     * Only heights change and widths stay as the layout sets them; the avatar gets the same height
     * as the whole cell.
     */
    private void setItemHeight(ImageView avatarView, RelativeLayout itemLayout) {
        ViewGroup.LayoutParams params = itemLayout.getLayoutParams();
        params.height = itemSize;
        itemLayout.setLayoutParams(params);

        ViewGroup.LayoutParams paramsAvatar = avatarView.getLayoutParams();
        paramsAvatar.height = itemSize;
        avatarView.setLayoutParams(paramsAvatar);
    }
}
