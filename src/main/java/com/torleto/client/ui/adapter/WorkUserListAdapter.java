/*
 * Binds user rows through BaseQuickAdapter, filling the avatar, name, gender icon, level badge,
 * relative time, VIP icon, an optional dimming mask and an auth tag from each EntryItem's detail.
 * Users that SystemUsers recognises take their image source and name from SystemUsers instead of
 * from the detail. Each view is set in both branches of its check, so a recycled row never keeps a
 * previous user's state.
 */
package com.torleto.client.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.SystemUsers;
import com.torleto.client.call.VipUtils;
import com.torleto.client.entity.order.EntryItem;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.widget.CircleImageView;
import com.torleto.platform.tools.ResUtils;
import app.json.DateUtil;

import java.util.List;

public class WorkUserListAdapter extends BaseQuickAdapter<EntryItem, BaseViewHolder> {

    private Context context;
    /**
     * Fixed at construction; when true, every row shows the mask.
     */
    private Boolean showMask = false;

    public WorkUserListAdapter(Context context, @Nullable List<EntryItem> data, boolean showMask) {
        super(R.layout.support_simple_user_list_item_layout, data);
        this.context = context;
        this.showMask = showMask;
    }

    @Override
    protected void convert(BaseViewHolder helper, EntryItem item) {
        // A system user's image and name come from SystemUsers lookups keyed by the user id.
        if (SystemUsers.isSystemUser(item.detail.userId)) {
            ImageLoadHelper.loadObject(context, 1, (CircleImageView) helper.getView(R.id.call_list_item_header), SystemUsers.getUnreadCount(item.detail.userId));
            FaceHelper.setDefaultFaceText((TextView) helper.getView(R.id.user_name_view), SystemUsers.getName(item.detail.userId));
        } else {
            ImageLoadHelper.loadObject(context, 1, (CircleImageView) helper.getView(R.id.call_list_item_header), item.detail.avatar);
            FaceHelper.setDefaultFaceText((TextView) helper.getView(R.id.user_name_view), item.detail.nickname);
        }

        // Gender 2 shows the male icon. Any other value, including 0, shows the female icon.
        if (item.detail.gender == 2) {
            helper.setImageDrawable(R.id.user_sex_img, ResUtils.getDrawable(R.drawable.support_ic_sex_male));
        } else {
            helper.setImageDrawable(R.id.user_sex_img, ResUtils.getDrawable(R.drawable.support_ic_sex_female));
        }
        //级别
        VipUtils.bindLevelView((TextView) helper.getView(R.id.user_level_view), item.detail, false, true);



        // The entry's id is passed to the formatter as the time in seconds.
        helper.setText(R.id.call_list_item_time, DateUtil.formatRelativeSeconds(item.id));


        // Active-tier users get an orange name and a VIP icon chosen by options.type. Everyone
        // else gets a green name with the icon hidden.
        if (PrivilegeChecker.isActiveTier(item.detail.options)) {
            ((TextView) helper.getView(R.id.user_name_view)).setTextColor(context.getResources().getColor(R.color.orange_common));
            helper.setImageResource(R.id.call_list_item_vip_view, VipUtils.getVipIconRes(item.detail.options.type));
            helper.getView(R.id.call_list_item_vip_view).setVisibility(View.VISIBLE);
        } else {
            ((TextView) helper.getView(R.id.user_name_view)).setTextColor(context.getResources().getColor(R.color.app_green_common));
            helper.getView(R.id.call_list_item_vip_view).setVisibility(View.GONE);
        }

        if (showMask) {
            helper.getView(R.id.call_list_item_mask_view).setVisibility(View.VISIBLE);
            // At 0.7 alpha the mask dims the row without hiding it.
            helper.getView(R.id.call_list_item_mask_view).setAlpha(0.7f);
        } else {
            helper.getView(R.id.call_list_item_mask_view).setVisibility(View.GONE);
        }

        int tagType = item.detail.role;
        // Roles 1 and 3 show the auth tag; every other role hides it.
        if (tagType == 1 || tagType == 3) {
            helper.getView(R.id.call_list_item_auth_tag).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.call_list_item_auth_tag).setVisibility(View.GONE);
        }
    }

    /**
     * Counts items without failing on a null list, returning 0 when the base adapter holds no
     * data.
     */
    public int getSize() {
        List<EntryItem> list = this.getData();
        if (list == null) {
            return 0;
        }
        return list.size();
    }

}
