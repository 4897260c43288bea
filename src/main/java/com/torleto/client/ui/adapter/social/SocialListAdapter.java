/*
 * Binds UserDetail records into grid cards whose cover height is derived from the parent's width.
 * onCreateViewHolder computes coverHeight from the parent's padding before each holder is
 * inflated. convert applies that height to the cover before loading the avatar, then fills the
 * name, tier, weight badge, job, host tag and online status. coverHeight is one field shared by
 * all rows, so it reflects the parent seen most recently.
 */
package com.torleto.client.ui.adapter.social;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.TripleCallback;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.VipUtils;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.UserLoginStatusLayout;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

public class SocialListAdapter extends BaseQuickAdapter<UserDetail, BaseViewHolder> implements ClickableAdapter {

    @Override
    public int getSize() {
        // Null data counts as zero rows.
        List<UserDetail> list = getData();
        return list == null ? 0 : list.size();
    }

    @Override
    public void setClickListener(TripleCallback mclickListerer) {

    }

    @Override
    protected void convert(BaseViewHolder helper, UserDetail item) {
        // coverView and countView are scratch fields that each bind overwrites; they point at
        // views of the row being bound at that moment.
        coverView = helper.getView(R.id.image_cover);
        // Uses the coverHeight set in onCreateViewHolder, which RecyclerView runs for a holder
        // before that holder is ever bound.
        applyCoverHeight(coverView);
        ImageLoadHelper.loadObject(mContext, 2, helper.getView(R.id.image_cover), (Object) item.avatar);
        FaceHelper.setDefaultFaceText(helper.getView(R.id.user_titlename), item.nickname);

        // 判断会员
        if (PrivilegeChecker.isActiveTier(item.options)) {
            ((TextView) helper.getView(R.id.user_titlename)).setTextColor(ResUtils.getColor(R.color.black));
            helper.setImageResource(R.id.iv_level, VipUtils.getVipIconRes(item.options.type));
            helper.getView(R.id.iv_level).setVisibility(View.VISIBLE);
        } else {
            ((TextView) helper.getView(R.id.user_titlename)).setTextColor(ResUtils.getColor(R.color.line));
            helper.getView(R.id.iv_level).setVisibility(View.GONE);
        }
        countView = helper.getView(R.id.user_weight);
        // The leading space separates the number from the compound icon drawn to its left.
        countView.setText(" " + item.weight);
        Drawable drawable;
        // Status 1 selects the call icon and background; any other value selects the chat ones.
        if (item.status == 1) {
            drawable = mContext.getResources().getDrawable(R.drawable.vip_call_icon);
            countView.setBackgroundResource(R.drawable.vip_call_bg);
        } else {
            drawable = mContext.getResources().getDrawable(R.drawable.chat_call_icon);
            countView.setBackgroundResource(R.drawable.vip_chat_bg);
        }
        // setCompoundDrawables ignores intrinsic size, so without these bounds the icon would not
        // be drawn.
        drawable.setBounds(0, 0, ScreenUtils.scale(8),
                ScreenUtils.scale(11));// 设置边界

        countView.setCompoundDrawables(drawable, null, null, null);

        // A null or empty job hides the signature line.
        if (TextUtils.isEmpty(item.job)) {
            helper.getView(R.id.user_signature).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.user_signature).setVisibility(View.VISIBLE);
            helper.setText(R.id.user_signature, String.valueOf(item.job));
        }

        // Roles 1 and 3 both show the host tag.
        if (item.role == 1 || item.role == 3) {
            helper.getView(R.id.host_tag).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.host_tag).setVisibility(View.GONE);
        }

        // isVip controls the title badge separately from the tier check, so the two can disagree.
        if (item.isVip()) {
            helper.getView(R.id.user_title).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.user_title).setVisibility(View.GONE);
        }

        // 用户在线状态
        UserLoginStatusLayout statusLayout = helper.getView(R.id.layout_user_login_status);
        statusLayout.updateStatus(item, true);
    }


    //从父容器拿到间距之后再赋值
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This runs before super, so coverHeight is ready for the first convert of this holder. It
        // is recomputed for every new holder, not once.
        updateCoverHeight(parent);
        return super.onCreateViewHolder(parent, viewType);
    }

    protected SocialListAdapter() {
        super(0);
    }

    /**
     * Pixel height shared by all covers; it stays 0 until the first holder is created.
     */
    private int coverHeight;
    private TextView countView;
    private ImageView coverView;

    private void updateCoverHeight(ViewGroup parent) {
        // Two columns split the width left after side padding and two 5-unit gaps. For example, a
        // screen width of 1080, padding of 20 on each side and scale(5)=15 give (1080-40-30)/2 =
        // 505.
        int coverWidth = (ScreenUtils.screenWidth - parent.getPaddingLeft() - parent.getPaddingRight() - ScreenUtils.scale(5) * 2) / 2;
        // Keeps a 165:188 ratio, multiplying before dividing to keep integer precision:
        // 505*165/188 = 443.
        coverHeight = coverWidth * 165 / 188;
    }

    private void applyCoverHeight(ImageView coverView) {
        ViewGroup.LayoutParams lp = coverView.getLayoutParams();
        // Reassigning the params through setLayoutParams makes the view lay out again with the new
        // height.
        lp.height = coverHeight;
        coverView.setLayoutParams(lp);
    }
}
