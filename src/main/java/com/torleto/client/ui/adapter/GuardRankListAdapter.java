/*
 * Binds PricedItem rows of item_guard_rank into a ranking list. Each row shows the avatar and name
 * (taken from SystemUsers for system users), a gender icon, a level badge, the contribution amount
 * and a level name derived from the price. It also shows a rank number with a medal, circle or
 * nothing depending on position, plus VIP marks and optional zebra stripes. The two constructor
 * flags fix the rank numbering and the striping for the adapter's lifetime, and rankListener is
 * told when the row of UserSession.SYSTEM_USER_ID is bound.
 */
package com.torleto.client.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.callback.TripleCallback;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.SystemUsers;
import com.torleto.client.call.VipUtils;
import com.torleto.client.entity.order.PricedItem;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.widget.CircleImageView;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

public class GuardRankListAdapter extends BaseQuickAdapter<PricedItem, BaseViewHolder> {


    /**
     * Receives the row whose user id equals UserSession.SYSTEM_USER_ID, each time that row is
     * bound.
     */
    TripleCallback rankListener = null;

    /**
     * When true, displayed ranks start at 2 instead of 1 and the icon thresholds shift with them.
     */
    private boolean offsetRank = false;

    /**
     * When true, rows get alternating backgrounds; when false, backgrounds are left unchanged and
     * the price and level text turn grey.
     */
    private boolean zebraStripes = true;

    public GuardRankListAdapter(Context context, @Nullable List<PricedItem> data, boolean offsetRank, boolean zebraStripes) {
        super(R.layout.item_guard_rank, data);
        this.offsetRank = offsetRank;
        this.zebraStripes = zebraStripes;
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, PricedItem item) {
        // The instanceof test fails only for a null item, which leaves the recycled row as it was.
        if (item instanceof PricedItem) {
            convertItem(baseViewHolder, item);
        }
    }

    public void setRankListener(TripleCallback rankListener) {
        this.rankListener = rankListener;
    }

    /**
     * Counts the adapter's current data, returning 0 when it is null.
     */
    public int getSize() {
        List<PricedItem> list = getData();
        return list == null ? 0 : list.size();
    }

    private void convertItem(BaseViewHolder holder, PricedItem item) {
        // The avatar load for a system user gets the user's unread count as its source object.
        if (SystemUsers.isSystemUser(item.item.userId)) {
            ImageLoadHelper.loadObject(mContext, 1, (CircleImageView) holder.getView(R.id.avatarView), Integer.valueOf(SystemUsers.getUnreadCount(item.item.userId)));
            FaceHelper.setDefaultFaceText((TextView) holder.getView(R.id.nameView), SystemUsers.getName(item.item.userId).trim());
        } else {
            ImageLoadHelper.loadObject(mContext, 1, (ImageView) holder.getView(R.id.avatarView), (Object) item.item.avatar);
            FaceHelper.setDefaultFaceText((TextView) holder.getView(R.id.nameView), item.item.nickname);
        }


        // A status of 2 selects ic_female_bs; every other value selects ic_male_bs.
        if (item.item.status == 2) {
            holder.setImageDrawable(R.id.genderView, ResUtils.getDrawable(R.drawable.ic_female_bs));
        } else {
            holder.setImageDrawable(R.id.genderView, ResUtils.getDrawable(R.drawable.ic_male_bs));
        }

        VipUtils.bindLevelView((TextView) holder.getView(R.id.levelView), item.item, false, true);


        // The price is cast to long before it fills the guard_contribute format string.
        holder.setText(R.id.priceView, ResUtils.formatResString(R.string.guard_contribute, new Object[]{(long) item.price}));

        // The level comes from the price, and the label puts the number directly before the name;
        // for example, level 3 gives "3" followed by getLevelName(3).
        int level = VipUtils.getLevelByRecharge(item.price);
        String levelName = "" + level + VipUtils.getLevelName(level);
        holder.setText(R.id.levelNameView, levelName);

        // Every branch sets all three rank views, because a recycled row would otherwise keep the
        // visibility from the row it showed before. With the offset, position 0 shows rank 2;
        // positions 0 and 1 get the silver icon, 2 to 7 the numbered circle, and 8 onward no rank
        // marks.
        if (offsetRank) {
            holder.setText(R.id.rankView, "" + (holder.getAdapterPosition() + 2));
            if (holder.getAdapterPosition() < 2) {
                holder.setImageDrawable(R.id.rankIconView, ResUtils.getDrawable(R.drawable.ic_rank_silver));
                holder.setVisible(R.id.rankCircleView, false);
                holder.setVisible(R.id.rankIconView, true);
                holder.setVisible(R.id.rankView, true);
            } else {
                if (holder.getAdapterPosition() < 8) {
                    holder.setVisible(R.id.rankIconView, false);
                    holder.setVisible(R.id.rankCircleView, true);
                    holder.setVisible(R.id.rankView, true);
                } else {
                    holder.setVisible(R.id.rankView, false);
                    holder.setVisible(R.id.rankIconView, false);
                    holder.setVisible(R.id.rankCircleView, false);
                }
            }
        } else {
            // Without the offset, position 0 shows rank 1 with ic_rank_first, positions 1 and 2
            // the silver icon, 3 to 9 the circle, and 10 onward nothing.
            holder.setText(R.id.rankView, "" + (holder.getAdapterPosition() + 1));
            if (holder.getAdapterPosition() == 0) {
                holder.setImageDrawable(R.id.rankIconView, ResUtils.getDrawable(R.drawable.ic_rank_first));
                holder.setVisible(R.id.rankCircleView, false);
                holder.setVisible(R.id.rankIconView, true);
                holder.setVisible(R.id.rankView, true);
            } else {
                if (holder.getAdapterPosition() < 3) {
                    holder.setImageDrawable(R.id.rankIconView, ResUtils.getDrawable(R.drawable.ic_rank_silver));
                    holder.setVisible(R.id.rankCircleView, false);
                    holder.setVisible(R.id.rankIconView, true);
                    holder.setVisible(R.id.rankView, true);
                } else {
                    if (holder.getAdapterPosition() < 10) {
                        holder.setVisible(R.id.rankIconView, false);
                        holder.setVisible(R.id.rankCircleView, true);
                        holder.setVisible(R.id.rankView, true);
                    } else {
                        holder.setVisible(R.id.rankView, false);
                        holder.setVisible(R.id.rankIconView, false);
                        holder.setVisible(R.id.rankCircleView, false);
                    }
                }
            }
        }

        // An active tier colors the name with the theme color and shows the icon for options.type;
        // otherwise the name is dark grey and the icon is hidden.
        if (PrivilegeChecker.isActiveTier(item.item.options)) {
            holder.setTextColor(R.id.nameView, ResUtils.getColor(R.color.colorTheme));
            holder.setImageResource(R.id.activeVipView, VipUtils.getVipIconRes(item.item.options.type));
            holder.getView(R.id.activeVipView).setVisibility(View.VISIBLE);
        } else {
            holder.setTextColor(R.id.nameView, ResUtils.getColor(R.color.dark_grey));
            holder.getView(R.id.activeVipView).setVisibility(View.GONE);
        }


        // The callback gets key 1, the item and the same rank number shown in rankView; since it
        // runs during binding, it fires again whenever the row is rebound.
        if (item.item.userId == UserSession.SYSTEM_USER_ID) {
            if (rankListener != null)
                rankListener.onTriple(1, item, (offsetRank ? holder.getAdapterPosition() + 2 : holder.getAdapterPosition() + 1), null);
        }

        // Roles 1 and 3 show primeVipView; every other role hides it.
        if (item.item.role == 1 || item.item.role == 3) {
            holder.getView(R.id.primeVipView).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.primeVipView).setVisibility(View.GONE);
        }

        // Stripes cover only the first 10 positions, with even positions item_white and odd ones
        // translucentWhite; position 10 and later are all translucentWhite.
        if (zebraStripes) {
            if (holder.getAdapterPosition() < 10) {
                if (holder.getAdapterPosition() % 2 == 0) {
                    holder.setBackgroundColor(R.id.itemLayout, ResUtils.getColor(R.color.item_white));
                } else {
                    holder.setBackgroundColor(R.id.itemLayout, ResUtils.getColor(R.color.translucentWhite));
                }
            } else {
                holder.setBackgroundColor(R.id.itemLayout, ResUtils.getColor(R.color.translucentWhite));
            }
        } else {
            holder.setTextColor(R.id.priceView, ResUtils.getColor(R.color.grey));
            holder.setTextColor(R.id.levelNameView, ResUtils.getColor(R.color.grey));
        }
    }

}
