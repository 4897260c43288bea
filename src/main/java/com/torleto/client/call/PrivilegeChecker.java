/*
 * Decides whether a user's options record meets a numeric privilege tier, treating the record's
 * type as the tier and requiring a positive limit. Nearly every check first passes its argument
 * through resolveUserInfo, so a null argument falls back to the session's user detail. The int
 * methods return 0 when the tier is met and the required tier number when it is not, and most of
 * them return -1 when no record is found. hasLevelAtLeast reduces the same test to true or false.
 */
package com.torleto.client.call;

import com.torleto.client.app.UserSession;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.data.user.Options;

public class PrivilegeChecker {

    /**
     * Returns the given record unchanged, or the session's detail when it is null; every caller in
     * this class passes force as false.
     */
    private static Options resolveUserInfo(Options userInfo, boolean force) {
        if (userInfo == null) {
            return UserSession.getUserDetail(force);
        }
        return userInfo;
    }

    /**
     * A missing record, a type below requiredLevel or a limit of zero or less all give false.
     */
    public static boolean hasLevelAtLeast(Options userInfo, int requiredLevel) {
        Options ui = resolveUserInfo(userInfo, false);
        if (ui != null && ui.type >= requiredLevel && ui.limit > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static int getTier2Code(Options userInfo) {
        Options ui = resolveUserInfo(userInfo, false);
        if (ui == null) return -1;
        if (ui.type >= 2 && ui.limit > 0) {
            return 0;
        } else {
            return 2;
        }
    }

    public static int getTier2CodeAlt(Options userInfo) {
        Options ui = resolveUserInfo(userInfo, false);
        if (ui == null) return -1;
        if (ui.type >= 2 && ui.limit > 0) {
            return 0;
        } else {
            return 2;
        }
    }

    /**
     * There is no separate null test here, so a missing record falls into the else branch and
     * yields 3, not -1.
     */
    public static int getTier3Code(Options userInfo) {
        Options ui = resolveUserInfo(userInfo, false);
        if (ui != null && ui.type >= 3 && ui.limit > 0) {
            return 0;
        } else {
            return 3;
        }
    }

    public static int getTier2CodeFallback(Options userInfo) {
        Options ui = resolveUserInfo(userInfo, false);
        if (ui == null) return -1;
        if (ui.type >= 2 && ui.limit > 0) {
            return 0;
        } else {
            return 2;
        }
    }

    public static int getTier3CodeAlt(Options userInfo) {
        Options ui = resolveUserInfo(userInfo, false);
        if (ui == null) return -1;
        if (ui.type >= 3 && ui.limit > 0) {
            return 0;
        } else {
            return 3;
        }
    }

    public static int getTier2CodeCheck(Options userInfo) {
        Options ui = resolveUserInfo(userInfo, false);
        if (ui == null) return -1;
        if (ui.type >= 2 && ui.limit > 0) {
            return 0;
        } else {
            return 2;
        }
    }

    public static int getTier3CodeCheck(Options userInfo) {
        Options ui = resolveUserInfo(userInfo, false);
        if (ui != null && ui.type >= 3 && ui.limit > 0) {
            return 0;
        } else {
            return 3;
        }
    }

    /**
     * Uses the argument as given, with no session fallback, and needs limit to equal exactly 1
     * rather than merely exceed 0: type 2 with limit 1 gives true, type 1 gives false.
     */
    public static boolean isActiveTier(Options userInfo) {
        return userInfo != null && userInfo.type > 1 && userInfo.limit == 1;
    }

    public static int getTier3CodeLegacy(Options userInfo) {
        Options ui = resolveUserInfo(userInfo, false);
        if (ui == null) return -1;
        if (ui.type >= 3 && ui.limit > 0) {
            return 0;
        } else {
            return 3;
        }
    }

    public static int getTier3CodeExtra(Options userInfo) {
        Options ui = resolveUserInfo(userInfo, false);
        if (ui == null) return -1;
        if (ui.type >= 3 && ui.limit > 0) {
            return 0;
        } else {
            return 3;
        }
    }

    public static int getPrivilegeCodeForLevel(Options userInfo, int level) {
        Options ui = resolveUserInfo(userInfo, false);
        if (ui == null) return -1;

        // The id is read from UserSession rather than from ui, so the status lookup does not
        // depend on which record was passed in.
        long uid = UserSession.userId.longValue();
        int statusCode = UserProfileDao.getStatusCode(uid);

        // With status code 2, levels up to 10 pass outright, and higher levels need tier 3 with a
        // positive limit, otherwise 3 is returned.
        if (statusCode == 2) {
            if (level > 10) {
                return ui.type >= 3 && ui.limit > 0 ? 0 : 3;
            }
            return 0;
        }

        // Otherwise type 2 or more passes levels up to 5 without checking limit; above 5 it needs
        // tier 3 with a positive limit, so type 2 at level 7 gives 3. A type below 2 gives 2.
        if (ui.type >= 2) {
            if (level > 5) {
                return ui.type >= 3 && ui.limit > 0 ? 0 : 3;
            }
            return 0;
        }

        return 2;
    }

    public static int getTier3CodeBasic(Options userInfo) {
        Options ui = resolveUserInfo(userInfo, false);
        if (ui == null) return -1;
        if (ui.type >= 3 && ui.limit > 0) {
            return 0;
        } else {
            return 3;
        }
    }

    public static int getNextTierCode(Options userInfo, int requiredLevel) {
        // The target is one above requiredLevel, capped at 3: 1 becomes 2 and 5 becomes 3.
        // Integer.MAX_VALUE wraps to a negative target and skips the cap.
        int nextLevel = requiredLevel + 1;
        if (nextLevel > 3) {
            nextLevel = 3;
        }
        Options ui = resolveUserInfo(userInfo, false);
        if (ui == null) return -1;
        if (ui.type >= nextLevel && ui.limit > 0) {
            return 0;
        } else {
            return nextLevel;
        }
    }

    public static int getTier2CodeSimple(Options userInfo) {
        Options ui = resolveUserInfo(userInfo, false);
        if (ui != null && ui.type >= 2 && ui.limit > 0) {
            return 0;
        } else {
            return 2;
        }
    }
}
