/*
 * Static, typed accessors over one preferences store named "app_info". The name-less wrappers near
 * the end of the class fix that store name and forward to KeyValueStore's static helpers, so every
 * unqualified get or set here lands in the same store. Rates and the trans minimum are kept as
 * strings and parsed back with defaults, and the splash ad is kept as raw JSON and parsed on each
 * read. setCoreDataTime pairs with getCoreDataState through a stored timestamp. setSystemTipId and
 * saveSystemTipShown pair with isSystemTipDue, which reads the shown id and the next date that
 * saveSystemTipShown wrote.
 */
package com.torleto.client.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppContext;
import app.json.DateUtil;
import app.json.JsonUtils;
import app.json.KeyValueStore;
import app.json.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.parser.ResponseParser;
import com.torleto.client.list.ConfigItemSmall;

import java.util.Date;
import java.util.Random;

public class AppPreferences extends KeyValueStore {
    public static String getAppInfo() {
        return getString("", "");
    }

    public static boolean setAppInfo(String info) {
        return setString("", info);
    }

    /**
     * One value serves two roles: the upper bound of the random delay in saveSystemTipShown,
     * giving 1 to 4 days, and the day count at which isSystemTipDue treats a tip as due again.
     */
    static int getDayInterval() {
        return 4;
    }

    public static int getMutvoLimit() {
        return getInt("user_config_mutvo", 15);
    }

    public static boolean setMutvoLimit(int limit) {
        return setInt("user_config_mutvo", limit);
    }

    public static String getPrefsName() {
        return "app_info";
    }

    /**
     * Forwards to the inherited three-argument setFlag with this class's store name; getFlag below
     * does the same for reads.
     */
    public static boolean setFlag(String key, boolean val) {
        return setFlag(getPrefsName(), key, val);
    }

    public static boolean getFlag(String key, boolean def) {
        return getFlag(getPrefsName(), key, def);
    }

    public static boolean setSystemTipId(long tipId) {
        return setLong("systemtip_id", tipId);
    }

    public static boolean setUserTransMin(int min) {
        return setString("user_trans_min", String.valueOf(min));
    }

    public static int getMutviLimit() {
        return getInt("user_config_mutvi", 20);
    }

    public static boolean setMutviLimit(int limit) {
        return setInt("user_config_mutvi", limit);
    }

    public static boolean setConfigTvom(int tf) {
        return setInt("user_config_tvom", tf);
    }

    public static boolean setConfigTvim(int tf) {
        return setInt("user_config_tvim", tf);
    }

    public static boolean setConfigMcKey(String mckey) {
        return setString("user_config_mckey", mckey);
    }

    public static boolean setCopyInvitationCode(String copy) {
        return setString("copy_invitation_code", copy);
    }

    // 是否已自动弹出引导界面
    public static boolean markPreviewShown() {
        // Writes through the platform SharedPreferences directly rather than KeyValueStore, into
        // the same "app_info" file. commit() writes synchronously and its result is returned, and
        // a null preference object yields false.
        SharedPreferences preference = AppContext.getApplication().getSharedPreferences(AppPreferences.getPrefsName(),
            Context.MODE_PRIVATE);
        if (preference != null) {
            SharedPreferences.Editor editor = preference.edit();
            editor.putInt("showPpreview", 2);
            return editor.commit();
        }
        return false;
    }

    public static boolean markAppStopped() {
        return setFlag("appRunState", false);
    }

    /**
     * The default is true, so this reports true until markAppStopped has stored false.
     */
    public static boolean isAppRunning() {
        return getFlag("appRunState", true);
    }

    /**
     * Records which tip was shown and schedules the next showing. nextInt(4) gives 0 to 3, and
     * adding 1 makes 1 to 4 days ahead, e.g. a draw of 2 stores the date three days from now. If
     * any step throws, "0" is stored, which isSystemTipDue reads as never show. Returns true
     * whatever the writes report.
     */
    public static boolean saveSystemTipShown(long showId) {
        try {
            setLong("systip_show_id", showId);
            int interv = new Random().nextInt(getDayInterval()) + 1;
            setString("systip_nextday", DateUtil.addDays(new Date(), interv));
        }
        catch (Exception ex) {
            setString("systip_nextday", "0");
        }
        return true;
    }

    public static String getDomainHosts() {
        return getString("user_domain_hosts", "");
    }

    public static boolean setDomainHosts(String hosts) {
        return setString("user_domain_hosts", hosts);
    }

    public static int getConfigTf() {
        return getInt("user_config_tf", 0);
    }

    public static boolean setConfigTf(int tf) {
        return setInt("user_config_tf", tf);
    }

    public static long getLoginCodeTime() {
        return getLong("user_login_code_time", 0);
    }

    public static boolean setLoginCodeTime(long t) {
        return setLong("user_login_code_time", t);
    }

    /**
     * Parses the raw JSON saved by setSplashAd into a fresh ConfigItemSmall and returns null when
     * parseLinkItem rejects it.
     */
    public static ConfigItemSmall getSplashAd() {
        String json = getString("app_ad_splash", "");
        JSONObject ad = JsonUtils.parseObject(json);
        ConfigItemSmall item = new ConfigItemSmall();
        if (ResponseParser.parseLinkItem(ad, item))
            return item;
        return null;
    }

    public static boolean setRechargeAdTip(String tip) {
        return setString("app_recharge_ad_tip", tip);
    }

    public static boolean setSplashAd(String ad) {
        return setString("app_ad_splash", ad);
    }

    public static boolean setSaveLocation(String path) {
        return setString("yxIm_file_save_location", path);
    }

    /**
     * These name-less overloads hide KeyValueStore's statics of the same names, so calls inside
     * this class resolve here and use the "app_info" store name.
     */
    public static boolean setLong(String key, long val) {
        return KeyValueStore.setLong(getPrefsName(), key, val);
    }

    public static boolean setAgreeUse(int use) {
        return setInt("app_agree_use", use);
    }

    public static boolean setJifenMall(int val) {
        return setInt("app_jifen_mall", val);
    }

    /**
     * true stamps the current time in milliseconds; false stores 0, which getCoreDataState reports
     * as state 0. ListFileStore uses the false case when a cached list file is missing.
     */
    public static boolean setCoreDataTime(boolean update) {
        return setLong("coreDataTime", update ? System.currentTimeMillis() : 0);
    }

    public static boolean setPayRate(double rate) {
        return setString("user_pay_rate", String.valueOf(rate));
    }

    public static boolean setTaxRate(double rate) {
        return setString("user_tax_rate", String.valueOf(rate));
    }

    public static boolean setTransRate(double rate) {
        return setString("user_trans_rate", String.valueOf(rate));
    }

    public static boolean setPromotoId(long pmId) {
        return setLong("promoto_id", pmId);
    }

    public static boolean setFloat(String key, float val) {
        return KeyValueStore.setFloat(getPrefsName(), key, val);
    }

    public static boolean setString(String key, String val) {
        return KeyValueStore.setString(getPrefsName(), key, val);
    }

    public static boolean setInt(String key, int val) {
        return KeyValueStore.setInt(getPrefsName(), key, val);
    }

    public static String getString(String key, String def) {
        return KeyValueStore.getString(getPrefsName(), key, def);
    }

    public static long getLong(String key, long def) {
        return KeyValueStore.getLong(getPrefsName(), key, def);
    }

    public static int getInt(String key, int def) {
        return KeyValueStore.getInt(getPrefsName(), key, def);
    }

    public static float getFloat(String key, float def) {
        return KeyValueStore.getFloat(getPrefsName(), key, def);
    }

    public static boolean clearFirstLogin() {
        return setFlag("app_first_login", false);
    }

    public static boolean isFirstLogin() {
        return getFlag("app_first_login", true);
    }

    /**
     * Only a stored value of exactly 1 counts as agreed; the default 0 or any other number reads
     * as false. isJifenMallEnabled follows the same rule.
     */
    public static boolean isAgreeUse() {
        return getInt("app_agree_use", 0) == 1;
    }

    public static boolean isJifenMallEnabled() {
        return getInt("app_jifen_mall", 0) == 1;
    }

    public static String getConfigMcKey() {
        return getString("user_config_mckey", "");
    }

    public static String getSaveLocation() {
        return getString("yxIm_file_save_location", "");
    }

    /**
     * Falls back to the literal "inputed" when the key has never been written.
     */
    public static String getCopyInvitationCode() {
        return getString("copy_invitation_code", "inputed");
    }

    public static double getPayRate() {
        String rate = getString("user_pay_rate", "");
        return StringUtils.toDouble(rate, 0);
    }

    public static double getTaxRate() {
        String rate = getString("user_tax_rate", "");
        return StringUtils.toDouble(rate, 0);
    }

    public static double getTransRate() {
        String rate = getString("user_trans_rate", "");
        return StringUtils.toDouble(rate, 0);
    }

    public static long getPromotoId() {
        return getLong("promoto_id", 0);
    }

    public static long getSystemTipId() {
        return getLong("systemtip_id", 0);
    }

    /**
     * The count is stored as text by setUserTransMin and parsed back with toInteger, which is
     * given 100 as its fallback.
     */
    public static int getTransMin() {
        String val = getString("user_trans_min", "");
        return StringUtils.toInteger(val, 100);
    }

    public static String getRechargeAdTip() {
        return getString("app_recharge_ad_tip", "");
    }

    /**
     * Returns 0 when no stamp is stored or it was reset to 0, 1 when the stamp is more than 30
     * minutes (1,800,000 ms) old, and 2 otherwise. For example, a stamp from 10 minutes ago gives
     * a diff of 600,000 ms and state 2.
     */
    public static int getCoreDataState() {
        long timer = getLong("coreDataTime", 0);
        if (timer > 0) {
            long diff = System.currentTimeMillis() - timer;
            if (diff > 30 * 60 * 1000)
                return 1; // 过期
            return 2; // 未过期
        }
        return 0;// 无存储
    }

    /**
     * Checks run in order. A stored "0" suppresses the tip. A shown id that differs from the
     * current tip id makes a new tip due at once. Otherwise the tip is due when the scheduled date
     * string equals today, or when daysBetween(today, scheduled) is at least getDayInterval(),
     * which is 4.
     */
    public static boolean isSystemTipDue() {
        String val = getString("systip_nextday", "");
        if (val.equals("0"))
            return false; // 从不显示
        long lastid = getLong("systip_show_id", 0);
        if (lastid != getSystemTipId())
            return true;
        String today = DateUtil.formatDate(new Date());
        if (val.equals(today))
            return true;
        if (DateUtil.daysBetween(today, val) >= getDayInterval())
            return true;
        return false;
    }
}
