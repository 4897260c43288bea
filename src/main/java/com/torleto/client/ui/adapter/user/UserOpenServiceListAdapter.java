/*
 * Lists a user's service memberships from Banner items in item_user_member rows. convert sets the
 * badge and title, a remaining-time or "permanent" text and, for some types, an open-service
 * button tagged with the row's adapter position. The child-click listener set in the constructor
 * reads that tag back and looks up the Banner. It then opens the open_vip target through
 * TagNavigator, using an intent built from the item's serviceId. formatExpireTime turns two
 * timestamps into a minutes, hours or days text.
 */
package com.torleto.client.ui.adapter.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.json.DateUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.call.VipUtils;
import com.torleto.client.entity.course.Banner;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.platform.tools.ResUtils;

import java.util.Date;
import java.util.List;

public class UserOpenServiceListAdapter extends BaseQuickAdapter<Banner, BaseViewHolder> {
    private Context context;
    /**
     * Overwritten on every bind, so it holds the serviceId of the most recently bound row, not
     * that of any tapped row.
     */
    private int serviceId = -1;

    public UserOpenServiceListAdapter(Context context, @Nullable List<Banner> data) {
        super(R.layout.item_user_member, data);
        this.context = context;
        this.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.txtOpenService) {
                    // convert sets this tag to the adapter position; any tag that is missing or
                    // not an Integer is ignored.
                    Object object = view.getTag();
                    if(object != null && object instanceof Integer) {
                        Banner item = getItem((Integer) object);
                        // Items without a positive serviceId are not opened.
                        if(item != null && item.serviceId > 0) {
                            Intent intent = IntentFactory.intentTypeTarget(item.serviceId, false);
                            TagNavigator.openTag(UserOpenServiceListAdapter.this.context, ServerTag.open_vip, intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder holder, Banner data) {
        this.serviceId = data.serviceId;
        ((ImageView)holder.getView(R.id.imgVip)).setImageResource(VipUtils.getVipLabelRes(data.serviceId));
        // An empty title falls back to the member label for the service.
        if(TextUtils.isEmpty(data.title)) {
            holder.setText(R.id.txtTitle, VipUtils.getMemberLabel(data.serviceId, true));
        } else {
            holder.setText(R.id.txtTitle, data.title);
        }
        // Types 1, 3 and 4 show a remaining-time text and type 2 shows "permanent". Any other type
        // clears the text, so a recycled row does not keep an old value.
        switch (data.type) {
            case 1:
            case 3:
            case 4:
                holder.setText(R.id.txtContent, formatExpireTime(data.endTime, data.startTime));
                break;
            case 2:
                holder.setText(R.id.txtContent, R.string.permanent);
                break;
            default:
                holder.setText(R.id.txtContent, "");
                break;
        }
        // Types 2, 3 and 4 show the button (setGone with true means visible); every other type
        // hides it.
        switch (data.type) {
            case 2:
            case 3:
                holder.setText(R.id.txtOpenService, R.string.text_open_service);
                holder.setGone(R.id.txtOpenService, true);
                break;
            case 4:
                if(TextUtils.isEmpty(data.url)) {
                    holder.setText(R.id.txtOpenService, R.string.text_open_service);
                } else {
                    holder.setText(R.id.txtOpenService, R.string.text_open_service);
                }
                holder.setGone(R.id.txtOpenService, true);
                break;
            default:
                holder.setGone(R.id.txtOpenService, false);
                break;
        }
        // The tag and the click registration are redone on every bind, so the tag matches the
        // row's current position.
        holder.setTag(R.id.txtOpenService, holder.getAdapterPosition());
        holder.addOnClickListener(R.id.txtOpenService);
    }

    private static String formatExpireTime(long start, long end) {
        Date startDate = DateUtil.toDate(start);
        Date endDate = DateUtil.toDate(end);
        // A null end date gives an empty string.
        if (endDate != null) {
            // The gap is converted from milliseconds to whole seconds and compared with one hour
            // (3600) and one day (86400). For example, a gap of 7200 gives the hours text and
            // 90000 gives the days text.
            int diff = (int) ((endDate.getTime() - startDate.getTime()) / 1000);
            if (diff < 60 * 60) {
                return ResUtils.formatResString(R.string.remained_minutes_0, new Object[]{});
            } else if (diff < 24 * 60*60) {
                return ResUtils.formatResString(R.string.remained_hours_0, new Object[]{});
            } else {
                return ResUtils.formatResString(R.string.remained_days_0, new Object[]{});
            }
        } else {
            return "";
        }
    }
}
