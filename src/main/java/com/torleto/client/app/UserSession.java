/*
 * Static store of the signed-in user's session: id, token, secret, name, avatar and role, plus a
 * cached profile, options and paid flag. setUserInfo or setSession fills it and clearSession
 * empties it. requireLogin tries an automatic login from a stored profile; otherwise it opens the
 * login page and may close the calling screen. Every change to userId or userAvatar goes through
 * syncAliases.
 */
package com.torleto.client.app;

import android.app.Activity;
import android.content.Context;

import app.core.AppContext;
import app.json.StringUtils;

import com.torleto.client.ClientConstantsBase;
import com.torleto.client.DataProvider;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.data.user.Options;
import com.torleto.client.data.user.UserProfile;
import com.torleto.client.entity.course.Stats;
import com.torleto.client.net.LoginSession;
import com.torleto.client.storage.AccountSettings;
import com.torleto.client.storage.GroupDataManager;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.storage.StatsDao;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.timedtask.TimedTaskHandler;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.uiBase.activity.BaseActivity;

public class UserSession {
    public static Long userId = 0l;
    private static long lastUserId = 0;
    public static String sessionToken = null, sessionSecret = null, userName = "", userAvatar = "";
    /**
     * Stays -1 until a user is set; checkLoggedIn needs it to be 0 or more.
     */
    public static int userRole = -1;
    /**
     * Other names the screens read the signed-in id and password by; syncAliases keeps them equal
     * to userId and userAvatar.
     */
    public static Long SYSTEM_USER_ID = 0L, currentUid = 0L, id = 0L, uid = 0L, systemUserId = 0L,
            currentUserId = 0L, localUserId = 0L;
    public static String userPassword = "";

    /**
     * Tri-state cache for isVip: -1 unknown, 0 not paid, 1 paid. clearSession resets it to -1.
     */
    public static int cachedPaidFlag = -1;
    private static Stats profile = null;
    private static Options userDetail = null;
    public static boolean verified = false;

    /**
     * The two flags reach tryAutoLogin as its checkLogin and useStored, and its profile check is
     * always on. inform chooses the side effects. Values 1 and 3 open the login page, or
     * login-and-register for app code "dt". Value 1 also closes the screen, after 1000 ms for a
     * BaseActivity and at once for other activities. Value 0 closes an activity at once, and other
     * values only return false.
     */
    public static boolean requireLogin(Context context, boolean checkVerified, boolean checkSignature, int inform) {
        if (tryAutoLogin(checkVerified, checkSignature, true))
            return true;
        if (inform == 1 || inform == 3) {
            if ("dt".equals(AppContext.appCode))
                TagNavigator.openTag(context, ServerTag.open_login_reg, null);
            else
                TagNavigator.openTag(context, ServerTag.open_login, null);
        }
        if ((inform == 0 || inform == 1) && context != null) {
            try {
                if (inform == 1) {
                    if (context instanceof BaseActivity)
                        ((BaseActivity) context).finishAfterDelay(1000);
                    else if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        activity.finish();
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        activity.finish();
                    }
                }
            } catch (Exception ex) {
            }
        }
        return false;
    }

    public static String getVersionString() {
        return getVersionMajor() + "." + getVersionMinor();
    }

    public static int getVersionMajor() {
        ClientConstantsBase constants = AppContext.getInstance().observer;
        return ClientConstantsBase.primaryCode;
    }

    public static int getVersionMinor() {
        ClientConstantsBase constants = AppContext.getInstance().observer;
        return ClientConstantsBase.secondaryCode;
    }

    public static boolean isVip() {
        // A cached flag is returned without reading settings again; for example, a flag of 1 gives
        // true.
        if (cachedPaidFlag > -1)
            return cachedPaidFlag == 1;
        cachedPaidFlag = AccountSettings.getFlag11() ? 1 : 0;
        return cachedPaidFlag != 0;
    }

    public static String getUserIdString() {
        return String.valueOf(userId);
    }

    /**
     * A configured key wins; with none, the data provider's static channel name is used.
     */
    public static String getChannelName() {
        String name = AppPreferences.getConfigMcKey();
        if (!StringUtils.isEmpty(name))
            return name;
        DataProvider provider = AppContext.getInstance().dataProvider;
        return DataProvider.channelName;
    }

    public static boolean isBlocked() {
        // Any status other than 1 counts as blocked.
        return CallDataHolder.getInstance().loadUser(userId, true).status != 1;
    }

    /**
     * pending becomes LoginSession's pending-login flag. userRole and verified keep their values,
     * but userId 0 still makes checkLoggedIn false.
     */
    public static void clearSession(boolean pending) {
        sessionSecret = "";
        sessionToken = "";
        userName = "";
        userAvatar = "";
        userId = 0L;
        cachedPaidFlag = -1;
        LoginSession.pendingLogin = pending;
        profile = null;
        userDetail = null;
        syncAliases();
    }

    private static void syncAliases() {
        SYSTEM_USER_ID = currentUid = id = uid = systemUserId = currentUserId = localUserId = userId;
        userPassword = userAvatar;
    }

    public static boolean checkLogin(Context context, boolean checkVerified, boolean checkSignature, int inform) {
        return requireLogin(context, checkVerified, checkSignature, inform);
    }

    public static Stats getStats(boolean refresh) {
        return getProfile(refresh);
    }

    public static Options getOptions(boolean refresh) {
        return getUserDetail(refresh);
    }

    /**
     * The stored record is read once and cached. If there is none and refresh is set, task 2 is
     * scheduled and null is returned for now; a later call reads the store again.
     */
    public static Stats getProfile(boolean refresh) {
        if (profile == null)
            profile = StatsDao.getRecord(userId);
        if (profile == null && refresh) {
            TimedTaskHandler.scheduleTaskOnce(2, true, true);
        }
        return profile;
    }

    /**
     * Works like getProfile, but schedules task 1 when no record is found.
     */
    public static Options getUserDetail(boolean refresh) {
        if (userDetail == null)
            userDetail = UserProfileDao.getStats(userId);
        if (userDetail == null && refresh) {
            TimedTaskHandler.scheduleTaskOnce(1, true, true);
        }
        return userDetail;
    }

    /**
     * With checkLogin, an existing session wins, and outside app code "dt" no stored login is
     * tried. With useStored false, the method stops there. A stored profile is then applied,
     * unless checkVerified is set and the profile's canVideo is on, and listeners are told the
     * login changed.
     */
    public static boolean tryAutoLogin(boolean checkLogin, boolean useStored, boolean checkVerified) {
        if (checkLogin) {
            if (isLoggedIn())
                return true;
            if (!"dt".equals(AppContext.appCode))
                return false;
        }
        if (!useStored)
            return false;
        UserProfile user = GroupDataManager.findProfile((String) null);
        if (user != null) {
            if (checkVerified && user.canVideo)
                return false;
            setUserInfo(user);
            AppContext.getInstance().callback.notifyLoginChanged(true);
            return true;
        }
        return false;
    }

    public static Boolean isLoggedIn() {
        return checkLoggedIn(false);
    }

    public static Boolean checkLoggedIn(boolean ignoreSign) {
        // All six conditions must hold: a role of 0 or more, a positive id, and a non-empty
        // secret, token, name and avatar.
        if (userRole < 0 || userId <= 0 || StringUtils.isEmpty(sessionSecret) || StringUtils.isEmpty(sessionToken) || StringUtils.isEmpty(userName) || StringUtils.isEmpty(userAvatar))
            return false;
        return true;
    }

    public static void setSession(long userId, String token, String secret) {
        UserSession.userId = userId;
        UserSession.sessionToken = token;
        UserSession.sessionSecret = secret;
        syncAliases();
    }

    /**
     * Profile fields map onto session fields as written; for example, hometown becomes userName
     * and greeting becomes the token. A null user only clears the pending-login flag.
     */
    public static void setUserInfo(UserProfile user) {
        LoginSession.pendingLogin = false;
        if (user != null) {
            UserSession.userId = user.userId;
            UserSession.userName = user.hometown;
            UserSession.userAvatar = user.school;
            UserSession.sessionToken = user.greeting;
            UserSession.sessionSecret = user.remarkName;
            UserSession.userRole = user.chatTimes;
            UserSession.verified = user.hidden;
            syncAliases();
            // The message zero state is reset only when the id differs from the last one applied
            // here, so re-applying the same user keeps it.
            if (userId != lastUserId) {
                lastUserId = userId;
                MessageDao.resetZeroState();
            }
        }
    }

    public static void setProfile(Stats newProfile) {
        profile = newProfile;
    }

    public static void setUserDetail(Options ud) {
        userDetail = ud;
    }

    /**
     * Subtracts time from the stored value. For example, a stored 50.0 minus 20.0 leaves 30.0,
     * which is written to the cached profile's score and to storage.
     */
    public static void updateDuration(double time) {
        double duration = StatsDao.getData2() - time;
        if (profile != null)
            profile.score = duration;
        StatsDao.setData2(duration);
    }

    public static boolean isSpecialUser(long id) {
        return 70L == id;
    }
}
