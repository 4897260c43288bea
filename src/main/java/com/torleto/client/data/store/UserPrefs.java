package com.torleto.client.data.store;

import com.torleto.client.entity.user.UserChatTalkInfo;

import java.util.HashMap;
import java.util.Map;

/** Status values the server pushes for the signed-in user, and the chat prices of chat partners. */
public class UserPrefs {
    private static int userStatus = -2;
    private static int state;
    private static int cpStatus = -1;
    private static int extraStatus = -1;
    private static final Map<Long, UserChatTalkInfo> chatTalkInfo = new HashMap<>();

    public static synchronized void setUserStatus(int value) {
        userStatus = value;
    }

    public static synchronized void setState(int value) {
        state = value;
    }

    public static synchronized void setCpStatus(int value) {
        cpStatus = value;
    }

    public static synchronized void setExtraStatus(int value) {
        extraStatus = value;
    }

    public static synchronized void saveChatTalkInfo(long userId, UserChatTalkInfo info) {
        chatTalkInfo.put(userId, info);
    }
}
