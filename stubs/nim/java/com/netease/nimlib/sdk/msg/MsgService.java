// Stand-in for the NetEase IM SDK (not served): an in-memory IM service written for this project.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/** Sends messages and keeps the local account's conversations. */
public interface MsgService {
    void sendMessage(IMMessage message, boolean resend);

    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    List<IMMessage> queryMessageListByUuidBlock(List<String> uuids);

    /** Stores a message built here without sending it; with notify the receive observers get it too. */
    void saveMessageToLocalEx(IMMessage message, boolean notify, long time);

    void deleteChattingHistory(IMMessage message);

    void clearUnreadCount(String sessionId, SessionTypeEnum sessionType);
}
