/*
 * Binds message items to photo tiles of item_user_image, in one of two viewing modes chosen in the
 * constructor. A status of 1, 2 or 3 selects one of three caches from CacheRegistry, keyed by
 * createTime, which supplies the number shown and the liked flag; any other status shows only the
 * price background. ownerMode chooses between unlock controls with a read mark and, for other
 * viewers, a "new" label with a mask.
 */
package com.torleto.client.ui.adapter.user;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.cache.CacheRegistry;
import com.torleto.client.chat.model.MessageItem;
import com.torleto.client.storage.SessionCache;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class UserAlbumListAdapter extends BaseQuickAdapter<MessageItem, BaseViewHolder> {

    /**
     * Fixed at construction. true shows the owner's unlock controls; false shows the viewer's
     * new-item label.
     */
    boolean ownerMode = false;

    public UserAlbumListAdapter(@Nullable ArrayList<MessageItem> data, boolean ownerMode) {
        super(R.layout.item_user_image, data);
        this.ownerMode = ownerMode;
    }

    @Override
    protected void convert(BaseViewHolder holder, MessageItem data) {
        ImageLoadHelper.loadAlbumPhotoDefault(mContext, (ImageView)holder.getView(R.id.imgPhoto), data.imageUrl);
        // Each status makes the same pair of calls on its own cache: getValue(createTime, type)
        // gives the text, and getFlag(createTime) chooses ic_like over ic_like_off.
        if(data.status == 3) {
            holder.setText(R.id.txtPriceLike, String.valueOf(CacheRegistry.getSlotCache().getValue(data.createTime, data.type)));
            holder.setImageResource(R.id.imgPriceLike,
                    CacheRegistry.getSlotCache().getFlag(data.createTime) ? R.drawable.ic_like : R.drawable.ic_like_off);
        } else if(data.status == 2) {
            holder.setText(R.id.txtPriceLike, String.valueOf(CacheRegistry.getChunkCache().getValue(data.createTime, data.type)));
            holder.setImageResource(R.id.imgPriceLike,
                    CacheRegistry.getChunkCache().getFlag(data.createTime) ? R.drawable.ic_like : R.drawable.ic_like_off);
        } else if (data.status == 1) {
            holder.setText(R.id.txtPriceLike, String.valueOf(CacheRegistry.getQuaternaryEntryCache().getValue(data.createTime, data.type)));
            holder.setImageResource(R.id.imgPriceLike,
                    CacheRegistry.getQuaternaryEntryCache().getFlag(data.createTime) ? R.drawable.ic_like : R.drawable.ic_like_off);
        } else {
            holder.setImageResource(R.id.imgPriceLike, R.drawable.photo_price_bg);
        }

        boolean displayNewLabel = false;
        boolean displayReadMark = false;

        if(ownerMode) {
            // extra values 1, 0 and 3 choose the scores-required, co-creation and charge-lock
            // texts.
            if(data.extra == 1) {
                holder.setText(R.id.txtPriceUnlocked, ResUtils.formatResString(R.string.text_format_scores_required_0, new Object[]{}));
            } else if(data.extra == 0) {
                holder.setText(R.id.txtPriceUnlocked, ResUtils.getString(R.string.text_co_creation));
            } else if ( data.extra == 3) {
                holder.setText(R.id.txtPriceUnlocked, ResUtils.getString(R.string.text_photo_price_charge_lock_short));
            } else {
                holder.getView(R.id.txtPriceUnlocked).setVisibility(View.GONE);
            }
            holder.getView(R.id.txtUnlockButton).setVisibility(View.VISIBLE);
            holder.getView(R.id.txtPriceUnlocked).setVisibility(View.VISIBLE);
            holder.getView(R.id.txtNewLabel).setVisibility(View.GONE);
            // Registers the unlock button for item-child clicks on every bind.
            holder.addOnClickListener(R.id.txtUnlockButton);
            // In owner mode a read item gets the read mark applied further down. Non-owner rows
            // leave this false.
            displayReadMark = data.read;
        } else {
            holder.getView(R.id.txtUnlockButton).setVisibility(View.GONE);
            holder.getView(R.id.txtPriceUnlocked).setVisibility(View.GONE);
            // For a viewer, a read item counts as new until SessionCache has the flag for its
            // createTime set.
            if( data.read && !SessionCache.isFlagSet(data.createTime)) {
                holder.getView(R.id.txtNewLabel).setVisibility(View.VISIBLE);
                displayNewLabel = true;
            } else {
                holder.getView(R.id.txtNewLabel).setVisibility(View.GONE);
            }
        }

        // setGone(id, true) shows a view and setGone(id, false) hides it. New items hide the type
        // tag and show the mask. All other items hide the mask, show the read mark according to
        // displayReadMark, and show the type tag only for status 2.
        if(displayNewLabel) {
            holder.setGone(R.id.imgTypeTag, false);
            holder.setGone(R.id.viewNewMask, true);
        } else {
            holder.setGone(R.id.viewNewMask, false);
            holder.setGone(R.id.imgReadMark, displayReadMark);
            if(data.status == 2) {
                holder.setGone(R.id.imgTypeTag, true);
            } else {
                holder.setGone(R.id.imgTypeTag, false);
            }
        }
    }

    public int getSize() {
        List<MessageItem> list = this.getData();
        return list == null ? 0 : list.size();
    }
}
