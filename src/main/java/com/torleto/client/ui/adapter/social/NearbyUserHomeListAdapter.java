/*
 * Binds each EntryItem's nested detail record into one row of vw_nearby_user_home_list_item. Each
 * row shows the avatar, the nickname, a gender-styled badge carrying the age text, the level, a
 * distance and last-seen line, an optional voice caption and a privilege badge. The viewer's own
 * location is read from LocationStore once, in the constructor, and every later bind measures
 * against that copy, so a location stored afterwards only appears in a new adapter. Each branch
 * sets its views' text or visibility both ways because the list recycles row views, and a skipped
 * reset would show the previous user's data.
 */
package com.torleto.client.ui.adapter.social;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.json.DateUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.VipUtils;
import com.torleto.client.entity.location.GeoPoint;
import com.torleto.client.entity.order.EntryItem;
import com.torleto.client.platform.location.DistanceUtil;
import com.torleto.client.storage.LocationStore;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.CircleImageView;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

public class NearbyUserHomeListAdapter extends BaseQuickAdapter<EntryItem, BaseViewHolder> {

    /**
     * When this is null, convert blanks the distance line for every row instead of measuring.
     */
    private GeoPoint myLocation = null;

    /**
     * Kept for avatar loading and for resolving the name colours in convert.
     */
    private Context context;

    public NearbyUserHomeListAdapter(Context context, @Nullable List<EntryItem> data) {
        super(R.layout.vw_nearby_user_home_list_item, data);
        myLocation = LocationStore.loadLocation();
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, EntryItem item) {
        CircleImageView iconView = helper.getView(R.id.civ_user_home_item_user_icon);
        ImageLoadHelper.loadObject(context, 1, iconView, item.detail.avatar);

        TextView nameView = helper.getView(R.id.tv_my_friend_item_user_name);
        FaceHelper.setDefaultFaceText(nameView, item.detail.nickname);

        Drawable drawable;
        // A gender of 1 picks the ic_sex_nan icon with bg_user_online; any other value, including
        // an unset one, falls to the ic_sex_nv pair.
        if (item.detail.gender == 1) {
            drawable = ResUtils.getDrawable(R.drawable.ic_sex_nan);
            helper.getView(R.id.tv_my_friend_item_user_sex).setBackgroundResource(R.drawable.bg_user_online);
        } else {
            drawable = ResUtils.getDrawable(R.drawable.ic_sex_nv);
            helper.getView(R.id.tv_my_friend_item_user_sex).setBackgroundResource(R.drawable.bg_user_offline);
        }
        // setCompoundDrawables draws a drawable at its current bounds, and a fresh drawable's
        // bounds are empty, so without this the icon would not show.
        drawable.setBounds(0, 0, ScreenUtils.scale(8), ScreenUtils.scale(11));
        ((TextView) helper.getView(R.id.tv_my_friend_item_user_sex)).setCompoundDrawables(drawable, null,
                null, null);

        // The badge text is the age string from getAge, not the gender; the gender only decides
        // the icon and background.
        String strSex = item.detail.getAge();
        ((TextView) helper.getView(R.id.tv_my_friend_item_user_sex)).setText(strSex);

        TextView levelTv = helper.getView(R.id.tv_user_home_item_user_level);
        VipUtils.bindLevelView(levelTv, item.detail, false, true);

        // A null privacy record or a missing own location writes an empty string rather than
        // leaving the previous row's text in place.
        if ((item.detail.privacy != null) && (myLocation != null)) {
            // a coordinate of 200.0 means no position is known
            if (myLocation.getLatitude() == 200.0 ||
                    myLocation.getLongitude() == 200.0 ||
                    item.detail.privacy.getLatitude() == 200.0 ||
                    item.detail.privacy.getLongitude() == 200.0) {
                String text = ResUtils.getString(R.string.location_unknown);
                helper.setText(R.id.tv_my_friend_item_user_town, text);
            } else {
                // The value from distanceKm goes straight to formatDistance, which decides unit
                // and wording; the result is joined with a middle dot to the relative time since
                // privacy's timestamp, giving a line of the form distance·time.
                double meters = DistanceUtil.distanceKm(item.detail.privacy.getLatitude(), item.detail.privacy.getLongitude(),
                        myLocation.getLatitude(), myLocation.getLongitude());
                String name = DistanceUtil.formatDistance(meters);

                String lastTime = DateUtil.formatRelativeSeconds(item.detail.privacy.getTimestamp());
                helper.setText(R.id.tv_my_friend_item_user_town, name + "·" + lastTime);
            }
        } else {
            helper.setText(R.id.tv_my_friend_item_user_town, "");
        }

        // Both a missing voice and a voice with a null body collapse the caption with GONE, so the
        // row closes up that space.
        if (item.detail.voice != null) {
            if (item.detail.voice.body != null) {
                FaceHelper.setDefaultFaceText(((TextView) helper.getView(R.id.tv_user_home_item_user_voice)), item.detail.voice.body);
                helper.getView(R.id.tv_user_home_item_user_voice).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.tv_user_home_item_user_voice).setVisibility(View.GONE);
            }
        } else {
            helper.getView(R.id.tv_user_home_item_user_voice).setVisibility(View.GONE);
        }

        // options.type is read only after isActiveTier has passed; otherwise the name turns
        // skin_black and the VIP icon is hidden.
        if (PrivilegeChecker.isActiveTier(item.detail.options)) {
            ((TextView) helper.getView(R.id.tv_my_friend_item_user_name)).setTextColor(context.getResources().getColor(R.color.skin_light_blue));
            helper.setImageResource(R.id.iv_user_vip, VipUtils.getVipIconRes(item.detail.options.type));
            helper.getView(R.id.iv_user_vip).setVisibility(View.VISIBLE);
        } else {
            ((TextView) helper.getView(R.id.tv_my_friend_item_user_name)).setTextColor(context.getResources().getColor(R.color.skin_black));
            helper.getView(R.id.iv_user_vip).setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 instead of failing when getData() gives null; otherwise the number of loaded
     * entries.
     */
    public int getSize() {
        List<EntryItem> folders = getData();
        if (folders == null) {
            return 0;
        }
        return folders.size();
    }

}
