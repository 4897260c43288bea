/*
 * Binds UserProfile entries to item_user_dynamic rows in a BaseQuickAdapter list. Each convert
 * call fills in the distance and counters, then the avatar, name and badges, then the image grid,
 * and finally registers the clickable children. Taps on those children go through one child-click
 * listener. That listener either opens the user's info page for the avatar or passes an action
 * code and the position to the TripleCallback set through setActionListener. The viewer's location
 * is read once at construction, and mineMode decides whether a row shows a guard level or the like
 * and flower counters. Several bindings dereference item.wallet, so every item needs a non-null
 * wallet.
 */
package com.torleto.client.ui.adapter.dynamic;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.callback.TripleCallback;
import app.json.DateUtil;
import app.json.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.SystemUsers;
import com.torleto.client.call.VipUtils;
import com.torleto.client.cache.SecondaryCacheHub;
import com.torleto.client.storage.LocationStore;
import com.torleto.client.entity.location.GeoPoint;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.platform.location.DistanceUtil;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceImageGetter;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.ImageNineLayout;
import com.torleto.client.widget.UserLoginStatusLayout;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

public class DynamicListAdapter extends BaseQuickAdapter<UserProfile, BaseViewHolder> {

    /**
     * The same list handed to the superclass. getSize and the child-click listener index it by
     * adapter position.
     */
    private List<UserProfile> items;

    /**
     * Receives the action codes sent from childClickListener. While it is null, taps on those
     * children are ignored.
     */
    TripleCallback actionListener = null;

    /**
     * Created lazily by getEmojiHelper and shared by every row's name text.
     */
    FaceImageGetter emojiHelper = null;

    /**
     * Read once in the constructor, so later location changes are not reflected in rows bound by
     * this adapter.
     */
    private GeoPoint userLocation = null;

    private boolean mineMode = false;

    /**
     * Field initializers run right after super(), before the rest of this body, so
     * childClickListener is already set when it is registered here.
     */
    public DynamicListAdapter(int layoutResId, @Nullable List<UserProfile> data, boolean mineMode) {
        super(R.layout.item_user_dynamic, data);
        this.items = data;
        this.mineMode = mineMode;
        userLocation = LocationStore.loadLocation();
        setOnItemChildClickListener(childClickListener);
    }

    /**
     * Shows the nickname with emoji images, builds the distance and last-login line, and picks
     * either guard or counters content. It also shows or hides the sex icon.
     */
    private void bindCounters(BaseViewHolder viewHolder, UserProfile item) {
        if (!StringUtils.isEmpty(item.nickname)){
            viewHolder.getView(R.id.tv_user_name).setVisibility(View.VISIBLE);
            FaceHelper.setFaceTextWithImageGetter((TextView) viewHolder.getView(R.id.tv_user_name),
                    item.nickname, getEmojiHelper(), null);
        }else{
            viewHolder.getView(R.id.tv_user_name).setVisibility(View.GONE);
        }

        if (userLocation != null){
            // A coordinate equal to 200, on either the viewer or the item side, shows the unknown
            // text instead of a distance, for example "unknown·" followed by the relative
            // last-login time.
            if (item.latitude == 200L || item.longitude == 200L || userLocation.getLatitude() == 200L || userLocation.getLongitude() == 200L){
                viewHolder.setText(R.id.tv_distance, ResUtils.getString(R.string.unknown)+ "·"
                        +DateUtil.formatRelativeSeconds(item.lastLogin));
            }else{
                // The distance is computed in kilometres from the viewer's stored point to the
                // item's coordinates, then formatted by DistanceUtil.
                double distance = DistanceUtil.distanceKm(userLocation.getLatitude(), userLocation.getLongitude(),
                        item.latitude, item.longitude);
                viewHolder.setText(R.id.tv_distance, DistanceUtil.formatDistance(distance) + "·"
                        + DateUtil.formatRelativeSeconds(item.lastLogin));
            }
        }else{
            // Without a stored location only the relative last-login time is shown, with no
            // separator.
            viewHolder.setText(R.id.tv_distance,DateUtil.formatRelativeSeconds(item.lastLogin));
        }

        // Guard level 1 takes the counters branch. Level 2 shows guard_two, level 3 shows
        // guard_three, and any other level, such as 0 or 4, shows guard_one.
        if (mineMode && item.guardLevel!=1){
            switch (item.guardLevel){
                case 2:
                    viewHolder.setText(R.id.tv_guard,ResUtils.getString(R.string.guard_two));
                    break;
                case 3:
                    viewHolder.setText(R.id.tv_guard,ResUtils.getString(R.string.guard_three));
                    break;
                default:
                    viewHolder.setText(R.id.tv_guard,ResUtils.getString(R.string.guard_one));
                    break;
            }
            viewHolder.getView(R.id.tv_guard).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.ll_counters).setVisibility(View.GONE);
            viewHolder.getView(R.id.ll_dynamics).setVisibility(View.GONE);
        }else{
            // All four values come from the primary item cache keyed by userId. item.level and
            // item.charm are passed along with it to the two counter lookups.
            viewHolder.setText(R.id.tv_good,  String.valueOf(SecondaryCacheHub.getPrimaryItemCache().getValue(item.userId,item.level)));
            viewHolder.setText(R.id.tv_charm, String.valueOf(SecondaryCacheHub.getPrimaryItemCache().getAltValue(item.userId,item.charm)));
            viewHolder.setImageResource(R.id.iv_elected, SecondaryCacheHub.getPrimaryItemCache().isAltFlag(item.userId) ? R.drawable.btn_users_liked : R.drawable.btn_users_like);
            viewHolder.setImageResource(R.id.iv_flower, SecondaryCacheHub.getPrimaryItemCache().getRemoteFlag(item.userId) ? R.drawable.ic_flower_high : R.drawable.ic_flower);
            viewHolder.getView(R.id.tv_guard).setVisibility(View.GONE);
            viewHolder.getView(R.id.ll_counters).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.ll_dynamics).setVisibility(View.VISIBLE);
        }

        // Items whose createdAt equals the session's system user id get no sex icon. Otherwise
        // wallet.status 1 picks the women icon and any other value picks the man icon.
        if (UserSession.SYSTEM_USER_ID.longValue() != item.createdAt){
            int sex = item.wallet.status;
            if (sex == 1){
                viewHolder.setImageDrawable(R.id.right_icon, ResUtils.getDrawable(R.drawable.ic_sex_women));
            }else{
                viewHolder.setImageDrawable(R.id.right_icon, ResUtils.getDrawable(R.drawable.ic_sex_man));
            }
            viewHolder.getView(R.id.right_icon).setVisibility(View.VISIBLE);
        }else{
            viewHolder.getView(R.id.right_icon).setVisibility(View.GONE);
        }
    }

    /**
     * Binds the avatar and name, VIP colour and icon, level, gender and age, signature, voice
     * length, and a set of badge views for one row.
     */
    private void bindUserInfo(BaseViewHolder viewHolder, UserProfile item) {
        //设置头像
        if (SystemUsers.isSystemUser(item.createdAt)){ //系统用户
            // System users are detected by createdAt, and their avatar is loaded with mode 1 from
            // SystemUsers data instead of the wallet.
            ImageLoadHelper.loadObject(mContext,
                    1,
                    (ImageView) viewHolder.getView(R.id.head_img),
                    SystemUsers.getUnreadCount(item.createdAt));
            FaceHelper.setDefaultFaceText((TextView) viewHolder.getView(R.id.user_name_tv),SystemUsers.getName(item.createdAt).trim());
        }else if (item.vipDays == 0 || item.createdAt == UserSession.SYSTEM_USER_ID.longValue()){ //普通用户
            ImageLoadHelper.loadObject(mContext,
                    0,
                    (ImageView) viewHolder.getView(R.id.head_img), item.wallet.avatar);
            FaceHelper.setDefaultFaceText((TextView) viewHolder.getView(R.id.user_name_tv),item.wallet.nickname);
        }else{ //注销用户
            // Reached when vipDays is not 0 and createdAt is not the system user id. The VIP and
            // badge bindings below still run for these rows.
            viewHolder.setImageDrawable(R.id.head_img, ResUtils.getDrawable(R.drawable.default_avatar));
            viewHolder.setText(R.id.user_name_tv, ResUtils.getString(R.string.user_account_deleted));
        }
        //显示昵称
        if (PrivilegeChecker.isActiveTier(item.wallet.options)) {
            ((TextView) viewHolder.getView(R.id.user_name_tv)).setTextColor(mContext.getResources().getColor(R.color.color_vip_name));
            // The icon resource depends on the privilege type, and the name colour switches to the
            // VIP colour.
            viewHolder.setImageResource(R.id.vip_icon, VipUtils.getVipIconRes(item.wallet.options.type));
            viewHolder.getView(R.id.vip_icon).setVisibility(View.VISIBLE);
        } else {
            ((TextView) viewHolder.getView(R.id.user_name_tv)).setTextColor(mContext.getResources().getColor(R.color.color_text));
            viewHolder.getView(R.id.vip_icon).setVisibility(View.GONE);
        }

        //等级
        VipUtils.bindLevelView((TextView) viewHolder.getView(R.id.tv_user_level), item.wallet, false, true);

        TextView genderTV = (TextView) viewHolder.getView(R.id.user_gender_tv);
        Drawable drawable;
        if (item.wallet.status == 1) {
            drawable = mContext.getResources().getDrawable(R.drawable.ic_women);
            genderTV.setBackgroundResource(R.drawable.bg_gender_women);
        } else {
            drawable = mContext.getResources().getDrawable(R.drawable.ic_man);
            genderTV.setBackgroundResource(R.drawable.bg_gender_man);
        }
        // setCompoundDrawables uses the drawable's bounds as set, so the 8 by 11 scaled size must
        // be applied before the call.
        drawable.setBounds(0, 0, ScreenUtils.scale(8), ScreenUtils.scale(11));
        genderTV.setCompoundDrawables(drawable, null, null, null);
        // The badge text is the age derived from the wallet's birthday.
        genderTV.setText(item.wallet.getBirthdayAge());

        if (!StringUtils.isEmpty(item.signature)) {
            viewHolder.setText(R.id.signature_tv, item.signature);
            viewHolder.getView(R.id.signature_tv).setVisibility(View.VISIBLE);
        } else
            viewHolder.getView(R.id.signature_tv).setVisibility(View.GONE);

        if (item.medals != null && !item.medals.isEmpty()) {
            viewHolder.getView(R.id.voice_layout).setVisibility(View.VISIBLE);
            // Integer division drops the fraction, so a duration of 2500 shows "2s".
            viewHolder.setText(R.id.voice_length, item.medals.get(0).duration / 1000L + "s");
        } else
            viewHolder.getView(R.id.voice_layout).setVisibility(View.GONE);

        //财富等级
        if (item.wealth == 1)
            viewHolder.getView(R.id.wealth).setVisibility(View.VISIBLE);
        else
            viewHolder.getView(R.id.wealth).setVisibility(View.GONE);

        //是否是vip会员
        if (item.vipLevel == 1)
            viewHolder.getView(R.id.tv_is_vip).setVisibility(View.VISIBLE);
        else
            viewHolder.getView(R.id.tv_is_vip).setVisibility(View.GONE);

        //是否是vip年费会员
        if (item.vipDays == 1) {
            // The annual VIP tag appears only when vipDays is 1 and createdAt equals the system
            // user id. Every other case hides it.
            if (item.createdAt == UserSession.SYSTEM_USER_ID.longValue())
                viewHolder.getView(R.id.tv_is_svip).setVisibility(View.VISIBLE);
            else
                viewHolder.getView(R.id.tv_is_svip).setVisibility(View.GONE);
        } else {
            viewHolder.getView(R.id.tv_is_svip).setVisibility(View.GONE);
        }

        //游戏玩家等级
        int vipGrade = item.wallet.grade;
        // The game grade badge shows only for grades 1 and 3.
        if (vipGrade == 1 || vipGrade == 3) {
            viewHolder.getView(R.id.game_grade).setVisibility(View.VISIBLE);
        } else {
            viewHolder.getView(R.id.game_grade).setVisibility(View.GONE);
        }

        //来自定制版
        if (item.wallet.isStaff())
            viewHolder.getView(R.id.from_good_custom).setVisibility(View.VISIBLE);
        else
            viewHolder.getView(R.id.from_good_custom).setVisibility(View.GONE);

        //用户在线状态
        UserLoginStatusLayout userLoginStatusLayout = viewHolder.getView(R.id.loginStatusLayout);
        // Refreshes the online status indicator from the wallet on every bind.
        userLoginStatusLayout.updateStatus(item.wallet,true);
    }

    /**
     * Counts the list kept by this adapter, and a null list counts as 0.
     */
    public int getSize(){
        if (items == null){
            return 0;
        }
        return items.size();
    }

    /**
     * A non-null badge list shows the grid even when it is empty. The grid also receives userId
     * and createdAt.
     */
    private void bindImages(BaseViewHolder viewHolder, UserProfile item) {
        ImageNineLayout imageNineLayout = (ImageNineLayout) viewHolder.getView(R.id.ninelayout);
        if (item.badges != null) {
            imageNineLayout.setVisibility(View.VISIBLE);
            imageNineLayout.setImages(item.badges,item.userId,item.createdAt);
        }else {
            imageNineLayout.setVisibility(View.GONE);
        }
    }

    public void setActionListener(TripleCallback listener){
        actionListener = listener;
    }

    /**
     * Bindings run in a fixed order: counters, user info, images, click registration. A null item
     * fails the instanceof test and is not bound.
     */
    @Override
    protected void convert(BaseViewHolder viewHolder, UserProfile item) {
        if (item instanceof UserProfile){
            UserProfile dynamicItem = item;
            bindCounters(viewHolder, dynamicItem);
            bindUserInfo(viewHolder, dynamicItem);
            bindImages(viewHolder,dynamicItem);
            bindClickListeners(viewHolder);
        }
    }

    /**
     * Action codes passed to onTriple are 2 for elected_layout (with the view), 1 for voice_layout
     * (with the profile and the view), 4 for ll_dynamics and 3 for right_icon.
     */
    BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()){
                case R.id.elected_layout:{
                    TripleCallback listener = actionListener;
                    if (listener != null) {
                        listener.onTriple(2,position,view,null);
                    }
                    break;
                }
                case R.id.voice_layout:{
                    TripleCallback listener = actionListener;
                    if (listener != null) {
                        // The profile is taken from the adapter's own list at the tapped position.
                        listener.onTriple(1,position,items.get(position),view);
                    }
                    break;
                }
                case R.id.ll_dynamics:{
                    TripleCallback listener = actionListener;
                    if (listener != null) {
                        listener.onTriple(4,position,null,null);
                    }
                    break;
                }
                case R.id.right_icon:{
                    TripleCallback listener = actionListener;
                    if (listener != null) {
                        listener.onTriple(3,position,null,null);
                    }
                    break;
                }
                case R.id.head_img:{
                    if (items != null && items.size() > 0){
                        if (items.get(position).wallet != null){
                            // Opens the user's info page at index 0 only when vipDays is 0, or
                            // when the wallet's userId equals the system user id. This compares
                            // wallet.userId, whereas bindUserInfo compares createdAt.
                            if (items.get(position).vipDays == 0 || items.get(position).wallet.userId == UserSession.SYSTEM_USER_ID.longValue())
                                TagNavigator.openTag(mContext,
                                    ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(items.get(position).wallet.userId, 0));
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Only these five child ids reach childClickListener. They are registered on every bind so
     * recycled holders keep them.
     */
    private void bindClickListeners(BaseViewHolder viewHolder){
        viewHolder.addOnClickListener(R.id.head_img);
        viewHolder.addOnClickListener(R.id.voice_layout);
        viewHolder.addOnClickListener(R.id.right_icon);
        viewHolder.addOnClickListener(R.id.ll_dynamics);
        viewHolder.addOnClickListener(R.id.elected_layout);
    }

    /**
     * Built once per adapter. The small emoji size uses the text_height dimension, falling back to
     * 16 scaled units when it is not available.
     */
    FaceImageGetter getEmojiHelper() {
        if (emojiHelper == null) {
            emojiHelper = new FaceImageGetter(true);
            emojiHelper.setSizeBase(1);
            emojiHelper.setSmallSize(ResUtils.getDimensionOr(R.dimen.text_height, ScreenUtils.scale(16)));
        }
        return emojiHelper;
    }

}
