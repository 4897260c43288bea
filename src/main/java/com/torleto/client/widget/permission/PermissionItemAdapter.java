/*
 * Binds each PermissionInfo into one permission_tool_item row for the list in PermissionDialog,
 * filling in its icon, name and description.
 */
package com.torleto.client.widget.permission;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.list.PermissionInfo;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.dravirix.packet.R;

import java.util.List;

public class PermissionItemAdapter extends BaseQuickAdapter<PermissionInfo, BaseViewHolder> {

    public PermissionItemAdapter(@Nullable List<PermissionInfo> data) {
        super(R.layout.permission_tool_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PermissionInfo item) {
        ImageLoadHelper.loadWithPlaceholder(mContext,((ImageView)helper.getView(R.id.iv_tool_icon)) ,"",item.getIconRes());
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_description, item.getDescription());
    }
}
