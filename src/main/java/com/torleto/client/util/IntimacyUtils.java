package com.torleto.client.util;

import com.torleto.client.storage.TipsPreferences;

/**
 * The intimacy with another user and the step reached with them, as the IM events 100030 and
 * 100049 report them; kept per logged-in user in TipsPreferences.
 */
public class IntimacyUtils {

    public static void setIntimacy(long uid, double intimacy) {
        TipsPreferences.setString("intimacy_" + uid, String.valueOf(intimacy));
    }

    public static void setStep(long uid, int step) {
        TipsPreferences.setInt("intimacy_step_" + uid, step);
    }
}
