/*
 * Binds Stats rows for a topic's users, each showing an avatar, a nickname, a level view, a
 * relative time and an optional VIP icon. Every user field is read from item.detail without a null
 * check, so each item needs a non-null detail.
 */
package com.torleto.client.ui.adapter.coterie;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.json.DateUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.VipUtils;
import com.torleto.client.entity.room.detail.Stats;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.widget.CircleImageView;

import java.util.List;

public class TopicHotUserListAdapter extends BaseQuickAdapter<Stats, BaseViewHolder> {
    /**
     * Stored context that the avatar loader uses instead of the base adapter's mContext.
     */
    private Context context;

    public TopicHotUserListAdapter(Context context, @Nullable List<Stats> data) {
        super(2131492943, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, Stats item) {
        ImageLoadHelper.loadObject(this.context, 0, (CircleImageView)(viewHolder.getView(2131296893)), (Object) item.detail.avatar);
        viewHolder.setText(2131297695,  item.detail.nickname);
        VipUtils.bindLevelView((TextView)(viewHolder.getView(2131297690)), item.detail, false, false);
        // item.id holds the row's updateAt (EntityParser.fillUpdateInfo), read as seconds.
        viewHolder.setText(2131297545, DateUtil.formatRelativeSeconds(item.id));
        // The VIP icon is set and shown only for an active tier; otherwise it is hidden explicitly
        // so that recycled rows lose it.
        if(PrivilegeChecker.isActiveTier(item.detail.options)){
            viewHolder.setImageResource(2131296904, VipUtils.getVipIconRes(item.detail.options.type));
            viewHolder.getView(2131296904).setVisibility(View.VISIBLE);
        }else{
            viewHolder.getView(2131296904).setVisibility(View.GONE);
        }
    }
    /**
     * Returns 0 rather than throwing when getData is null.
     */
    public int getSize() {
        List<Stats> listData = getData();
        return listData == null ? 0:listData.size();
    }
}
