/*
 * Binds course items to rows of item_user_book. Each row shows the owner's avatar, nickname and
 * level text, the relative update time and, for active tiers, a VIP badge. The mode field, set
 * through setMode, switches a row between a book-count layout (mode 1) and a cover-plus-view-count
 * layout (any other value). Only rows bound after a mode change use the new layout.
 */
package com.torleto.client.ui.adapter.user;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.json.DateUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.VipUtils;
import com.torleto.client.entity.course.FullCourseItem;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.widget.CircleImageView;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

public class AlbumUserListAdapter extends BaseQuickAdapter<FullCourseItem, BaseViewHolder> {
    private Context context;
    /**
     * 1 selects the book-count layout; every other value, including the default 0, selects the
     * cover layout.
     */
    int mode = 0;

    public AlbumUserListAdapter(Context context, @Nullable List<FullCourseItem> data) {
        super(R.layout.item_user_book, data);
        this.context = context;
    }

    /**
     * Affects only rows bound afterwards, because this method does not trigger a rebind.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSize() {
        List<FullCourseItem> list = this.getData();
        // Returns 0 instead of throwing when the adapter holds no list.
        return list == null ? 0 : list.size();
    }

    @Override
    protected void convert(BaseViewHolder holder, FullCourseItem data) {
        // data.owner is dereferenced without a check, so every item must carry an owner.
        ImageLoadHelper.loadObject(context, 0, (CircleImageView) holder.getView(R.id.imgUser), data.owner.avatar);
        holder.setText(R.id.txtNickname, data.owner.nickname);
        holder.setText(R.id.txtUserLevel, VipUtils.getLevelText(data.owner));
        holder.setText(R.id.txtCreateDate, DateUtil.formatRelativeSeconds(data.updatedAt2));
        // The badge is set and shown here and hidden in the else branch, so a recycled row never
        // keeps a previous owner's badge.
        if(PrivilegeChecker.isActiveTier(data.owner.options)) {
            holder.setImageResource(R.id.imgVip, VipUtils.getVipIconRes(data.owner.options.type));
            holder.getView(R.id.imgVip).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.imgVip).setVisibility(View.GONE);
        }
        // Each branch sets the visibility of all three views, so a recycled row is fully reset
        // whichever mode it was last bound in.
        if(mode == 1) {
            holder.getView(R.id.imgAuthor).setVisibility(View.GONE);
            holder.getView(R.id.txtViewCount).setVisibility(View.GONE);
            holder.getView(R.id.txtBookCount).setVisibility(View.VISIBLE);
            holder.setText(R.id.txtBookCount, String.valueOf(ResUtils.formatResString(R.string.text_format_items_0, new Object[]{})));
        } else {
            holder.getView(R.id.imgAuthor).setVisibility(View.VISIBLE);
            holder.getView(R.id.txtViewCount).setVisibility(View.VISIBLE);
            holder.getView(R.id.txtBookCount).setVisibility(View.GONE);
            ImageLoadHelper.loadResized(context, (ImageView) holder.getView(R.id.imgAuthor), data.coverUrl, 0, 0);
            holder.setText(R.id.txtViewCount, String.valueOf(ResUtils.formatResString(R.string.text_format_views_0, new Object[]{})));
        }
    }
}
