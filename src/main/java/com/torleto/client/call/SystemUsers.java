package com.torleto.client.call;

import com.torleto.client.R;

import com.torleto.platform.tools.ResUtils;

/**
 * The app's own system accounts that chats are kept under: 70 system messages, 71 notices, 72
 * likes and 73 greetings. They show a fixed name and avatar instead of a profile.
 */
public class SystemUsers {
	public static final long FIRST_ID = 70L;
	public static final long LAST_ID = 73L;

	public static boolean isSystemUser(long userId) {
		return userId >= FIRST_ID && userId <= LAST_ID;
	}

	/** A real user, whose profile can be opened. */
	public static boolean isPrimaryUser(long userId) {
		return !isSystemUser(userId);
	}

	/** Texts of system accounts are shown unfiltered. */
	public static boolean isSystemNotifier(long userId) {
		return isSystemUser(userId);
	}

	public static String getName(long userId) {
		int[] names = {R.string.system_user_70, R.string.system_user_71, R.string.system_user_72, R.string.system_user_73};
		return isSystemUser(userId) ? ResUtils.getString(names[(int) (userId - FIRST_ID)]) : "";
	}

	/** The avatar drawable of a system account. */
	public static int getUnreadCount(long userId) {
		return R.drawable.system_user_avatar;
	}
}
