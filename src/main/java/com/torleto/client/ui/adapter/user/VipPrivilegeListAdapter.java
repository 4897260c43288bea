/*
 * Shows privilege entries from Course items in one of two layouts, chosen by type at construction.
 * Type 0 uses the privilege list with a description line, and any other type uses the VIP list
 * with an optional member label.
 */
package com.torleto.client.ui.adapter.user;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.call.VipUtils;
import com.torleto.client.entity.course.Course;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;

import java.util.List;

public class VipPrivilegeListAdapter extends BaseQuickAdapter<Course, BaseViewHolder> {
    private Context context;
    private int type = 0;


    public VipPrivilegeListAdapter(Context context, int type) {
        super(type == 0 ? R.layout.item_vip_privilege_list : R.layout.item_vip_list);
        this.context = context;
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder holder, Course data) {
        // A positive level is used directly as a drawable resource id; otherwise the icon is
        // loaded from data.icon.
        if(data.level > 0) {
            holder.setImageResource(R.id.imgPrivilegeIcon, data.level);
        } else {
            ImageLoadHelper.loadWithBitmapTarget(context, (ImageView) holder.getView(R.id.imgPrivilegeIcon), data.icon);
        }
        holder.setText(R.id.txtTitle, data.name);
        if(type == 0) {
            holder.setText(R.id.txtTips, data.description);
        } else {
            // The member label appears only when state is above 2. setVisible(false) keeps the
            // label's space in the layout rather than removing it.
            if(data.state > 2) {
                holder.setText(R.id.txtVipLabel, VipUtils.getMemberLabel(data.state, true));
                holder.setVisible(R.id.txtVipLabel, true);
            } else {
                holder.setVisible(R.id.txtVipLabel, false);
            }
        }
    }

    public int getSize() {
        List<Course> list = this.getData();
        return list == null ? 0 : list.size();
    }
}
