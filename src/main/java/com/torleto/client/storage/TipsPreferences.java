/*
 * Stores per-user tip and prompt state in a store named "app_info" followed by UserSession.userId,
 * so each account's flags stay apart from each other and from AppPreferences' shared "app_info"
 * store. Setters always write under the current name, while getFlag, getString, getLong and getInt
 * return the caller's default whenever the user id is 0 or less. Popup bubbles are saved as
 * PopupFrequency text: each setter raises the interval and marks the record shown before saving.
 * Each bubble getter rebuilds the record and returns null unless it reports shown. The task and
 * invitation stamps expire 24 hours after they were set.
 */
package com.torleto.client.storage;

import app.json.KeyValueStore;

import com.torleto.client.app.UserSession;
import com.torleto.client.entity.media.ServerToken;
import com.torleto.client.model.Share.PopupFrequency;

public class TipsPreferences extends KeyValueStore {

    /**
     * Evaluated on every call, so the store follows the current session; e.g. user 7 reads and
     * writes "app_info7".
     */
    public static String getPrefsName() {
        return "app_info" + UserSession.userId;
    }

    public static boolean setFlag(String key, boolean val) {
        return KeyValueStore.setFlag(getPrefsName(), key, val);
    }

    public static boolean setString(String key, String val) {
        return KeyValueStore.setString(getPrefsName(), key, val);
    }

    /**
     * The unqualified three-argument call resolves to the inherited KeyValueStore.getFlag, not
     * back to this overload.
     */
    public static boolean getFlag(String key, boolean def) {
        if (UserSession.userId <= 0)
            return def;
        return getFlag(getPrefsName(), key, def);
    }

    public static boolean setLong(String key, long val) {
        return KeyValueStore.setLong(getPrefsName(), key, val);
    }

    public static boolean setInt(String key, int val) {
        return KeyValueStore.setInt(getPrefsName(), key, val);
    }

    public static String getString(String key, String def) {
        if (UserSession.userId <= 0)
            return def;
        return KeyValueStore.getString(getPrefsName(), key, def);
    }

    public static long getLong(String key, long def) {
        if (UserSession.userId <= 0)
            return def;
        return KeyValueStore.getLong(getPrefsName(), key, def);
    }

    public static int getInt(String key, int def) {
        if (UserSession.userId <= 0)
            return def;
        return KeyValueStore.getInt(getPrefsName(), key, def);
    }

    /**
     * Stamps are in milliseconds; isTaskNewStatusExpired and isInvitationNewStatusExpired compare
     * against them.
     */
    public static boolean setTaskNewStatus() {
        return setLong("app_show_task_new_status", System.currentTimeMillis());
    }

    public static boolean setInvitationNewStatus() {
        return setLong("app_show_invitation_new_status", System.currentTimeMillis());
    }

    public static boolean isTodayTaskOpen() {
        return getFlag("user_today_task_open", false);
    }

    public static boolean setTodayTaskOpen(boolean today) {
        return setFlag("user_today_task_open", today);
    }

    /**
     * Unlike the task flag, this one defaults to true for a user who has never set it.
     */
    public static boolean isTodayFateOpen() {
        return getFlag("user_today_fate_open", true);
    }

    public static boolean setTodayFateOpen(boolean today) {
        return setFlag("user_today_fate_open", today);
    }

    public static boolean isWalletNewStatus() {
        return getFlag("app_show_wallet_new_status", false);
    }

    public static boolean setWalletNewStatus(boolean val) {
        return setFlag("app_show_wallet_new_status", val);
    }

    /**
     * null is the read default. The stored text becomes a ServerToken only if fromJson returns one
     * and isValid() accepts it; otherwise null is returned.
     */
    public static ServerToken getInterimMedia() {
        String info = getString("interimMedia", null);
        ServerToken token = ServerToken.fromJson(info);
        if (token == null || !token.isValid())
            return null;
        return token;
    }

    public static boolean setInterimMedia(ServerToken token) {
        // Passing null saves an empty string in place of the token text.
        return setString("interimMedia", token == null ? "" : token.toString());
    }

    public static boolean isTaskListTip() {
        return getFlag("user_tips_task_list", false);
    }

    /**
     * These tip setters only ever store true, so once set a tip stays marked for that user.
     */
    public static boolean setTaskListTip() {
        return setFlag("user_tips_task_list", true);
    }

    public static boolean isAskPhotoTip() {
        return getFlag("user_tips_ask_for_photo", false);
    }

    public static boolean setAskPhotoTip() {
        return setFlag("user_tips_ask_for_photo", true);
    }

    public static boolean isSelectPhotoTip() {
        return getFlag("user_tips_select_photo", false);
    }

    public static boolean setSelectPhotoTip() {
        return setFlag("user_tips_select_photo", true);
    }

    public static boolean isCoterieContributeAgree() {
        return getFlag("coterie_contribute_agree", false);
    }

    public static boolean setCoterieContributeAgree(boolean agree) {
        return setFlag("coterie_contribute_agree", agree);
    }

    public static boolean isDynamicContributeAgree() {
        return getFlag("dynamic_contribute_agree", false);
    }

    public static boolean setDynamicContributeAgree(boolean agree) {
        return setFlag("dynamic_contribute_agree", agree);
    }

    public static boolean setTopicContributeAgree(boolean agree) {
        return setFlag("topic_contribute_agree", agree);
    }

    public static boolean isDynamicRule() {
        return getFlag("dynamic_rule", false);
    }

    /** The post recorded as pinned (setDynamicSetTopId), sent as the old one when another is pinned. */
    public static long getDynamicRuleValue() {
        return getLong("dynamic_set_top_id", 0);
    }

    public static boolean setDynamicRule(boolean agree) {
        return setFlag("dynamic_rule", agree);
    }

    // 无论如何都会自增生效间隔
    public static boolean setAlbumTipsBubble(PopupFrequency frequency) {
        // A null argument starts from a fresh PopupFrequency. A passed-in object is changed in
        // place, so the caller sees the raised interval and the shown mark after the call.
        if (frequency == null)
            frequency = new PopupFrequency();
        frequency.increaseInterval();
        frequency.markShown();
        return setString("user_album_tips_bubble", frequency.toString());
    }

    // 已展示为真
    public static PopupFrequency getAlbumTipsBubble() {
        // Returns the rebuilt record only when hasShown() is true and null otherwise, so callers
        // test for null rather than for the shown state.
        PopupFrequency freq = new PopupFrequency();
        freq.loadFromJson(getString("user_album_tips_bubble", null));
        if (!freq.hasShown())
            return null;
        return freq;
    }

    // 无论如何都会自增生效间隔
    /** The pages' names for the album bubble and the post's share tip. */
    public static boolean saveAlbumTipsBubble(PopupFrequency frequency) {
        // Alias that writes the same "user_album_tips_bubble" key as setAlbumTipsBubble.
        return setAlbumTipsBubble(frequency);
    }

    public static PopupFrequency getShareTipsInfo() {
        // The share-tip pair are aliases for getDynamicShareTips and setDynamicShareTips, so both
        // read and write "dynamic_share_tips_bubble".
        return getDynamicShareTips();
    }

    public static boolean saveShareTipsInfo(PopupFrequency frequency) {
        return setDynamicShareTips(frequency);
    }

    public static boolean setDynamicShareTips(PopupFrequency frequency) {
        if (frequency == null)
            frequency = new PopupFrequency();
        frequency.increaseInterval();
        frequency.markShown();
        return setString("dynamic_share_tips_bubble", frequency.toString());
    }

    // 已展示为真
    public static PopupFrequency getDynamicShareTips() {
        PopupFrequency freq = new PopupFrequency();
        freq.loadFromJson(getString("dynamic_share_tips_bubble", null));
        if (!freq.hasShown())
            return null;
        return freq;
    }

    // 无论如何都会自增生效间隔
    public static boolean setUserinfoShareTipsBubble(PopupFrequency frequency) {
        // Same steps as setAlbumTipsBubble, under the "userinfo_share_tips_bubble" key.
        if (frequency == null)
            frequency = new PopupFrequency();
        frequency.increaseInterval();
        frequency.markShown();
        return setString("userinfo_share_tips_bubble", frequency.toString());
    }

    // 已展示为真
    public static PopupFrequency getUserinfoShareTipsBubble() {
        PopupFrequency freq = new PopupFrequency();
        freq.loadFromJson(getString("userinfo_share_tips_bubble", null));
        if (!freq.hasShown())
            return null;
        return freq;
    }

    /**
     * These bubble flags default to true, so a bubble counts as pending until its setter stores
     * false.
     */
    public static boolean isCpOpenTipsBubble() {
        return getFlag("cp_open_tips_bubble", true);
    }

    public static boolean setCpOpenTipsBubble(boolean state) {
        return setFlag("cp_open_tips_bubble", state);
    }

    public static boolean isGoToTalkTipsBubble() {
        return getFlag("go_to_talk_tips_bubble", true);
    }

    public static boolean setGoToTalkTipsBubble(boolean state) {
        return setFlag("go_to_talk_tips_bubble", state);
    }

    public static boolean isProfileGoToTalkTipsBubble() {
        return getFlag("go_to_talk_tips_bubble2", true);
    }

    public static boolean setProfileGoToTalkTipsBubble(boolean state) {
        return setFlag("go_to_talk_tips_bubble2", state);
    }

    public static int getWomenSigninTips() {
        return getInt("user_women_special_signin_tips", 0);
    }

    /**
     * Writes the same key that getWomenSigninTips reads.
     */
    public static boolean setUserSignin(int state) {
        return setInt("user_women_special_signin_tips", state);
    }

    public static boolean setAccstedGift() {
        return setFlag("user_accsted_gift", true);
    }

    public static boolean isAccstedGift() {
        return getFlag("user_accsted_gift", false);
    }

    public static boolean setFateSayHello() {
        // Unlike the task and invitation stamps, this one is saved in seconds (milliseconds
        // divided by 1000).
        return setLong("fate_say_hello", System.currentTimeMillis() / 1000);
    }

    public static long getFateSayHello() {
        return getLong("fate_say_hello", 0);
    }

    public static boolean setAlbumContributeAgree(boolean agree) {
        return setFlag("album_contribute_agree", agree);
    }

    public static boolean setDynamicSetTopId(long id) {
        return setLong("dynamic_set_top_id", id);
    }

    public static boolean isAlbumContributeAgree() {
        return getFlag("album_contribute_agree", false);
    }

    /**
     * A day is 24*60*60*1000 = 86,400,000 ms. A stamp 25 hours old gives a diff of 90,000,000 ms
     * and counts as expired, and a missing stamp (0) also counts as expired.
     */
    public static boolean isInvitationNewStatusExpired() {
        long Timer = getLong("app_show_invitation_new_status", 0);
        if (Timer > 0) {
            long diff = System.currentTimeMillis() - Timer;
            if (diff > 24 * 60 * 60 * 1000)
                return true; // 过期
            return false; // 未过期
        }
        return true;// 无存储
    }

    public static boolean isTaskNewStatusExpired() {
        long Timer = getLong("app_show_task_new_status", 0);
        if (Timer > 0) {
            long diff = System.currentTimeMillis() - Timer;
            if (diff > 24 * 60 * 60 * 1000)
                return true; // 过期
            return false; // 未过期
        }
        return true;// 无存储
    }

}
