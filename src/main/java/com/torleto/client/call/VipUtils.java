/*
 * Turns a user's level, status and recharge figures into display text, level numbers and drawable
 * resource ids for VIP and level badges. Status 2 and status 3 or 4 form two paid tiers
 * throughout, and any other value falls to a default. getLevelByRecharge and getUpgradeGap share
 * the same recharge bounds, and bindLevelView combines the text and background choices on a
 * TextView.
 */
package com.torleto.client.call;

import android.widget.TextView;

import com.torleto.client.data.user.UserInfo2;
import com.torleto.platform.tools.ResUtils;

import java.util.Arrays;

public class VipUtils {

    /**
     * Uses the followers count as the level number, so 7 followers gives Lv7.
     */
    public static String getLevelText(UserInfo2 userInfo) {
        return formatLevel(userInfo.followers, userInfo.status);
    }

    /**
     * Zero and unknown values share the first label; unlike getVipLabel, membership 1 maps to the
     * same label as 2.
     */
    public static String getMemberLabel(int membership, boolean showSuffix) {
        String type;
        switch (membership) {
            case 0:
            default:
                type = "非";
                break;
            case 1:
            case 2:
                type = "VIP";
                break;
            case 3:
            case 4:
                type = "SVIP";
                break;
        }
        // With showSuffix, the fixed suffix is appended to whichever label was chosen.
        return showSuffix ? type + "会员" : type;
    }

    public static String getLevelName(int level) {
        // Levels become zero-based indices clamped to 0..12, so level 0 or below reads the first
        // entry and level 20 reads the thirteenth; the array resource needs at least 13 entries or
        // get throws.
        int index = level - 1;
        if (index < 0) {
            index = 0;
        }
        if (index > 12) {
            index = 12;
        }
        String[] parkingNo = ResUtils.getStringArray(2130903056);
        return Arrays.asList(parkingNo).get(index);
    }

    public static String formatLevel(int level, int status) {
        return "Lv" + level;
    }

    public static String getVipLabel(int status, boolean showSuffix) {
        String type;
        switch (status) {
            // Status 0, status 1 and any unlisted value share the non-member label.
            case 0:
            case 1:
            default:
                type = "非";
                break;
            case 2:
                type = "VIP";
                break;
            case 3:
            case 4:
                type = "SVIP";
                break;
        }
        return showSuffix ? type + "会员" : type;
    }

    public static void bindLevelView(TextView tvLevel, UserInfo2 userInfo, boolean isSelf, boolean hasInvite) {
        // A null user clears the text and leaves the background untouched.
        if (userInfo == null) {
            tvLevel.setText("");
            return;
        }

        String levelText = getLevelText(userInfo);
        tvLevel.setText(levelText);

        // The invite background overrides the status check, so status is consulted only when
        // hasInvite is false.
        if (hasInvite) {
            tvLevel.setBackgroundResource(2131231082);
            return;
        }

        // Only status 2 gets the first background; 3, 4 and all others share the second.
        if (userInfo.status == 2) {
            tvLevel.setBackgroundResource(2131231643);
        } else {
            tvLevel.setBackgroundResource(2131231642);
        }
    }

    public static void bindLevelViewDefault(TextView tvLevel, UserInfo2 userInfo, boolean isSelf) {
        bindLevelView(tvLevel, userInfo, isSelf, false);
    }

    /**
     * Treats rechargeCount as the current level and returns how much remains before the next
     * level's lower bound in getLevelByRecharge: level 3 with 100 gives 499 - 100 = 399. Level 13
     * returns -1 since no level follows it, and level 1 or any unlisted value targets 14.
     */
    public static double getUpgradeGap(double currentLevel, int rechargeCount) {
        double totalExp;
        switch (rechargeCount) {
            case 2:
                totalExp = 149;
                break;
            case 3:
                totalExp = 499;
                break;
            case 4:
                totalExp = 1999;
                break;
            case 5:
                totalExp = 5999;
                break;
            case 6:
                totalExp = 29999;
                break;
            case 7:
                totalExp = 79999;
                break;
            case 8:
                totalExp = 199999;
                break;
            case 9:
                totalExp = 499999;
                break;
            case 10:
                totalExp = 649999;
                break;
            case 11:
                totalExp = 849999;
                break;
            case 12:
                totalExp = 1999999;
                break;
            case 13:
                return -1;
            default:
                totalExp = 14;
                break;
        }
        return totalExp - currentLevel;
    }

    /**
     * Bands are checked in order and the first match wins: each integer falls into exactly one
     * band, while 2.5 matches the first test and gives 1, and 14.5 gives 2. Negative values match
     * nothing and return 0, and 555000 and above gives 35.
     */
    public static int getLevelByExp(double exp) {
        if (exp >= 0 && exp < 3) return 1;
        if (exp > 2 && exp < 15) return 2;
        if (exp > 14 && exp < 50) return 3;
        if (exp > 49 && exp < 100) return 4;
        if (exp > 99 && exp < 180) return 5;
        if (exp > 179 && exp < 280) return 6;
        if (exp > 279 && exp < 450) return 7;
        if (exp > 449 && exp < 650) return 8;
        if (exp > 649 && exp < 950) return 9;
        if (exp > 949 && exp < 1400) return 10;
        if (exp > 1399 && exp < 2000) return 11;
        if (exp > 1999 && exp < 2800) return 12;
        if (exp > 2799 && exp < 3900) return 13;
        if (exp > 3899 && exp < 5400) return 14;
        if (exp > 5399 && exp < 7600) return 15;
        if (exp > 7599 && exp < 10000) return 16;
        if (exp > 9999 && exp < 14000) return 17;
        if (exp > 13999 && exp < 19000) return 18;
        if (exp > 18999 && exp < 25000) return 19;
        if (exp > 24999 && exp < 30000) return 20;
        if (exp > 29999 && exp < 36000) return 21;
        if (exp > 35999 && exp < 43200) return 22;
        if (exp > 43199 && exp < 54000) return 23;
        if (exp > 53999 && exp < 69000) return 24;
        if (exp > 68999 && exp < 90000) return 25;
        if (exp > 89999 && exp < 117000) return 26;
        if (exp > 116999 && exp < 152000) return 27;
        // Bands 28 and 29 meet at 189998, so 189997 gives 28 and 189998 gives 29.
        if (exp > 151999 && exp < 189998) return 28;
        if (exp > 189997 && exp < 235000) return 29;
        if (exp > 234999 && exp < 285000) return 30;
        if (exp > 284999 && exp < 340000) return 31;
        if (exp > 339999 && exp < 400000) return 32;
        if (exp > 399999 && exp < 470000) return 33;
        if (exp > 469999 && exp < 555000) return 34;
        if (exp > 554999) return 35;
        return 0;
    }

    /**
     * Status 2 and status 3 or 4 get separate icons; every other value, including 1, gets the
     * default.
     */
    public static int getVipIconRes(int status) {
        switch (status) {
            case 2:
                return 2131231432;
            case 3:
            case 4:
                return 2131231433;
            default:
                return 2131231436;
        }
    }

    /**
     * Lower bounds are inclusive: 14 gives 2, 148.99 gives 2, 149 gives 3 and 500 gives 4.
     * Anything under 14, negatives included, gives 1, and 1999999 and above gives 13.
     */
    public static int getLevelByRecharge(double recharge) {
        if (recharge >= 14 && recharge < 149) return 2;
        if (recharge >= 149 && recharge < 499) return 3;
        if (recharge >= 499 && recharge < 1999) return 4;
        if (recharge >= 1999 && recharge < 5999) return 5;
        if (recharge >= 5999 && recharge < 29999) return 6;
        if (recharge >= 29999 && recharge < 79999) return 7;
        if (recharge >= 79999 && recharge < 199999) return 8;
        if (recharge >= 199999 && recharge < 499999) return 9;
        if (recharge >= 499999 && recharge < 649999) return 10;
        if (recharge >= 649999 && recharge < 849999) return 11;
        if (recharge >= 849999 && recharge < 1999999) return 12;
        if (recharge >= 1999999) return 13;
        return 1;
    }

    public static int getVipBadgeRes(int tier) {
        switch (tier) {
            case 2:
                return 2131230889;
            case 3:
            case 4:
                return 2131230890;
            default:
                return 2131230892;
        }
    }

    public static int getVipTagRes(int tier) {
        switch (tier) {
            case 2:
                return 2131230889;
            case 3:
            case 4:
                return 2131230890;
            default:
                return 2131230892;
        }
    }

    /**
     * Same resources as getVipBadgeRes, except that tier 1 shares the tier-2 resource instead of
     * the default.
     */
    public static int getVipLabelRes(int tier) {
        switch (tier) {
            case 1:
            case 2:
                return 2131230889;
            case 3:
            case 4:
                return 2131230890;
            default:
                return 2131230892;
        }
    }

    /**
     * Level n returns one above getUpgradeGap's bound for that level, so 2 gives 150 against 149;
     * levels outside 1..12 give 0.
     */
    public static int getLevelThreshold(int level) {
        switch (level) {
            case 1:
                return 15;
            case 2:
                return 150;
            case 3:
                return 500;
            case 4:
                return 2000;
            case 5:
                return 6000;
            case 6:
                return 30000;
            case 7:
                return 80000;
            case 8:
                return 200000;
            case 9:
                return 500000;
            case 10:
                return 650000;
            case 11:
                return 850000;
            case 12:
                return 2000000;
            default:
                return 0;
        }
    }
}
