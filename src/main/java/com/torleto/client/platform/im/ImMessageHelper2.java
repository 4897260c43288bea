/*
 * Builds the app's chat notices, greetings, gift, call and system messages as ChatExtra objects
 * and pushes them through storage, the IM sender and the event bus. Every message starts in
 * createMessage, directly or through buildMessage or createExtra; createExtra picks the text and
 * type/subType codes from a numeric flag. Each sender then takes its own path: some call
 * ImMessageHelper.saveChatMessage, some call ImMessageHelper.buildIMMessage, most hand the message
 * to ImMessageManager.send, and several finish with notifyMessageSent. notifyMessageSent writes
 * the message to MessageDao and posts events 178 and/or 179 so chat screens refresh. checkQuota is
 * a separate counter check backed by QuotaPrefs.
 */
package com.torleto.client.platform.im;

import android.content.Intent;

import app.core.AppContext;
import app.json.DateUtil;
import app.json.StringUtils;

import com.torleto.client.storage.MessageDao;
import com.torleto.client.storage.VerificationDao;
import com.torleto.client.storage.QuotaPrefs;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.data.user.Verification;
import com.torleto.client.data.user.Base;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.SystemUsers;
import com.torleto.client.app.UserSession;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.message.call.CallInfo;
import com.torleto.client.message.call.RewardNotice;
import com.torleto.client.list.ChatMessageInfo;
import com.torleto.client.entity.course.FullCourseItem;
import com.torleto.client.entity.course.LessonTag;
import com.torleto.client.model.param.OrderParams;
import com.torleto.client.platform.bridge.BridgeDataType;
import com.torleto.client.platform.bridge.BridgeManager;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.ResUtils;
import com.torleto.jtycore.R;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 消息管理器
 * 
 */
public class ImMessageHelper2 {

    /**
     * Shortcut for a one-to-one text message: group and room ids are 0, so createMessage picks the
     * P2P session type and stores the first argument as the message's sendTime.
     */
    public static ChatExtra buildMessage(long sendTime, String label) {
        return createMessage(sendTime, 0, 0, label);
    }

    /** 打招呼 **/
    public static void sendGreeting(OrderParams viewData, long sendTime) {
        // 随便返回一句
        UserInfo2 userInfo = CallDataHolder.getInstance().getUserInfo(sendTime, true);
        // The gender status selects the pool: status 1 uses say_hello_woman, while 0 and every
        // other value use say_hello_man.
        String[] helloArray;
        List<String> listHello = new ArrayList<String>();
        switch (userInfo.status) {
        case 0:
            // 未知随机男
            helloArray = ResUtils.getStringArray(R.array.say_hello_man);
            listHello = Arrays.asList(helloArray);
            break;
        case 1:
            // 男性
            helloArray = ResUtils.getStringArray(R.array.say_hello_woman);
            listHello = Arrays.asList(helloArray);
            break;
        default:
            // 未知随机男
            helloArray = ResUtils.getStringArray(R.array.say_hello_man);
            listHello = Arrays.asList(helloArray);
            break;
        }
        // Picks a uniformly random entry: Math.random() is in [0,1), so with 4 greetings a draw of
        // 0.9 gives 3.6, which truncates to index 3. An empty array would make get throw.
        double hello = Math.random() * listHello.size();
        String helloStr = listHello.get((int) hello);
        // The greeting is saved locally, sent, and then announced with the order event as well, so
        // both the conversation list and the chat page refresh.
        ChatExtra msg = createMessage(sendTime, 0, 0, helloStr);
        msg.rawData = viewData;
        msg.level = 0;// 发送
        msg.type = 118;// 打招呼消息
        msg.subType = 0;
        msg.retry = 1;
        msg.status = 6;
        msg.putExt("MsgInsideState", 1); // 内部消息，不需要显示
        ImMessageHelper.saveChatMessage(msg, false);
        ImMessageManager.getInstance().send(msg);
        // 通知消息已发送
        notifyMessageSent(msg, true);

    }

    /** 搭讪提示 **/
    public static void sendAccosted(long sendTime) {
        // Flag 4 gives a 115/100029 notice whose label names the channel's peerName. Level is then
        // forced to 0 and status to 6 on top of what createExtra set.
        ChatExtra msg = createExtra(sendTime, 4);
        msg.level = 0;// 发送
        msg.status = 6;
        ImMessageHelper.saveChatMessage(msg, false);// 偶要保存
        ImMessageManager.getInstance().send(msg);
        // 通知消息已发送
        notifyMessageSent(msg, false);
    }

    /** 密书提示 无应答 **/
    public static void onMissedCall(long sendTime) {

        // The peer profile only supplies the nickname; when it is null or its nickname is empty,
        // the raw id passed in is formatted into that slot instead.
        Base peerInfo = CallDataHolder.getInstance().getUserInfo(sendTime, true);
        ChatExtra msg = buildMessage(70, "");
        if (peerInfo == null || StringUtils.isEmpty(peerInfo.nickname)) {
            msg.label = ResUtils.formatResString(R.string.calling_no_nswer_mishu_hint, sendTime, sendTime,
                    AppContext.getInstance().channel.assistantName, AppContext.getInstance().channel.currencyName);
        } else {
            msg.label = ResUtils.formatResString(R.string.calling_no_nswer_mishu_hint, sendTime, peerInfo.nickname,
                    AppContext.getInstance().channel.assistantName, AppContext.getInstance().channel.currencyName);
        }
        // Marked as received (level 1, status 5, type 114). The message is also passed to the
        // bridge as SERVER_USER_ORDER_OK before it is sent over IM.
        msg.retry = 1;
        msg.level = 1;// 接收
        msg.type = 114;
        msg.subType = 0;
        msg.status = 5;
        ImMessageHelper.saveChatMessage(msg, false);// 偶要保存
        BridgeManager.getInstance().sendMessage(BridgeDataType.SERVER_USER_ORDER_OK, msg);
        ImMessageManager.getInstance().send(msg);
    }

    /** 系统提示 **/
    public static void sendSystemTip(long sendTime) {

        // Sends a 115/100051 custom message with an empty label. It is saved and sent, but no
        // event is posted, so open screens are not told.
        String hellomsg = "";
        ChatExtra msg = buildMessage(sendTime, hellomsg);
        msg.retry = 1;
        msg.level = 0;// 发送
        msg.type = 115;
        msg.subType = 100051;
        ImMessageHelper.saveChatMessage(msg, false);// 偶要保存
        ImMessageManager.getInstance().send(msg);
    }

    /** 直接放送我的数据 **/
    public static void sendUserData(long sendTime) {
        // Sent as type 119 and flagged as inside-only through MsgInsideState, so it is stored and
        // delivered without being shown as a normal bubble. Status is 0 here, unlike most notices,
        // which use 6.
        String hellomsg = ResUtils.getString(R.string.send_user_my_data);
        ChatExtra msg = createMessage(sendTime, 0, 0, hellomsg);
        msg.type = 119;// 发送我的数据
        msg.subType = 0;
        msg.status = 0;
        msg.retry = 1;
        msg.level = 0;// 发送
        msg.putExt("MsgInsideState", 1); // 内部消息，不需要显示
        ImMessageHelper.saveChatMessage(msg, false);// 偶要保存
        ImMessageManager.getInstance().send(msg);
        notifyMessageSent(msg, true);
    }

    /** 进入房间邀请认证 **/
    public static void sendCertifyHint(long sendTime) {
        // 不给自己发
        if (sendTime == UserSession.SYSTEM_USER_ID) {
            return;
        }
        // Builds a card with the current user's own avatar, a prompt text and a button name; the
        // link is left empty.
        RewardNotice notice = new RewardNotice(null);
        notice.headerUrl = CallDataHolder.getInstance().getUserInfo(UserSession.SYSTEM_USER_ID, true).avatar;
        notice.msg = ResUtils.getString(R.string.chating_msg_text_people_real);
        notice.btnName = ResUtils.getString(R.string.get_certified_right_away);
        notice.link = "";

        // The card goes out as type 116/subtype 100037 with the RewardNotice as rawData. It is
        // hidden locally through MsgInsideState but still saved and sent.
        ChatExtra msg = createMessage(sendTime, 0, 0, notice.msg);
        msg.type = 116;
        msg.subType = 100037;
        msg.rawData = notice;
        msg.status = 2;
        msg.level = 0;// 发送
        msg.retry = 1;
        msg.putExt("MsgInsideState", 1); // 内部消息，不需要显示
        ImMessageHelper.saveChatMessage(msg, false);
        ImMessageManager.getInstance().send(msg);

        // A second, local-only text records that the invitation was made. It is saved and
        // announced through notifyMessageSent but never passed to ImMessageManager.send.
        ChatExtra authInvite = buildMessage(sendTime, ResUtils.getString(R.string.invited_authentication));
        authInvite.status = 6;
        authInvite.level = 0;
        authInvite.retry = 1;
        ImMessageHelper.saveChatMessage(authInvite, false);
        notifyMessageSent(authInvite, true);
    }

    /**
     * Goes through buildIMMessage rather than saveChatMessage before sending. It is marked as
     * received (level 1) with subtype 100055, and only the 179 event is posted.
     */
    public static void sendPrivilegeRequest(long sendTime) {
        ChatExtra msg = buildMessage(sendTime, ResUtils.getString(R.string.chating_ask_for_privilege_send_msg));
        msg.retry = 1;
        msg.level = 1;
        msg.type = 115;
        msg.subType = 100055;
        ImMessageHelper.buildIMMessage(msg);

        ImMessageManager.getInstance().send(msg);
        notifyMessageSent(msg, false);
    }

    /**
     * The three ids are stored as given: targetUid in sendTime, groupId in createdAt, chatRoomId
     * in updatedAt. uid takes the current time in seconds from DateUtil.
     */
    public static ChatExtra createMessage(long targetUid, long groupId, long chatRoomId, String label) {
        ChatExtra msg = new ChatExtra();
        msg.label = label == null ? "" : label;
        msg.uid = DateUtil.currentSeconds();
        msg.level = 0;
        msg.type = 0;
        msg.status = 0;
        msg.sendTime = targetUid;
        msg.createdAt = groupId;
        msg.updatedAt = chatRoomId;
        msg.prefix = "";
        msg.msgType = MsgTypeEnum.text;
        // Session type follows the first positive id: a group id wins over a chat room id. For
        // example, groupId 0 and chatRoomId 12 give ChatRoom, and both 0 give P2P.
        if (groupId > 0) {
            msg.sessionType = SessionTypeEnum.Team;
        } else if (chatRoomId > 0) {
            msg.sessionType = SessionTypeEnum.ChatRoom;
        } else {
            msg.sessionType = SessionTypeEnum.P2P;
        }
        // Only ids that SystemUsers recognises get a title; every other message keeps its default
        // title.
        if (SystemUsers.isSystemUser(targetUid)) {
            msg.title = SystemUsers.getName(targetUid);
        }
        // Every message built here carries the chat extra "ptovs" = 4, including those later
        // reshaped by createExtra.
        msg.putChat("ptovs", 4);
        return msg;
    }

    /**
     * level 0 picks flag 7 (type 124, subtype 0) and any other level picks flag 8 (type 124,
     * subtype 1). The level value itself is then copied onto the message unchanged.
     */
    public static void sendFreeChatHint(long sendTime, int level) {

        ChatExtra msg = null;
        if (level == 0) {
            msg = createExtra(sendTime, 7);
        } else {
            msg = createExtra(sendTime, 8);
        }
        msg.retry = 1;
        msg.level = level;
        ImMessageHelper.saveChatMessage(msg, false);
        ImMessageManager.getInstance().send(msg);
        notifyMessageSent(msg, false);
    }

    public static void sendPrivilegeReply(long sendTime, String comment) {
        // The reply text is the resource string followed directly by comment; a null comment would
        // be appended as the text "null" by Java string concatenation.
        ChatExtra msg = buildMessage(sendTime, ResUtils.getString(R.string.send_me_privilege_msg) + comment);
        msg.retry = 1;
        msg.level = 0;
        msg.type = 115;
        msg.subType = 100028;
        ImMessageHelper.buildIMMessage(msg);

        ImMessageManager.getInstance().send(msg);

        // As in sendCertifyHint, a confirmation text is stored and announced locally with status
        // 6, but only the first message is sent over IM.
        ChatExtra extra = buildMessage(sendTime, ResUtils.getString(R.string.send_me_privilege_msg_ok));
        extra.status = 6;
        extra.level = 0;
        extra.retry = 1;
        ImMessageHelper.saveChatMessage(extra, false);
        notifyMessageSent(extra, false);
    }

    /**
     * A user's short messages, joined (NickCache), spell a contact account: the chat with them
     * gets the receiver's warning (createExtra 8).
     */
    public static void onAccountNick(long sendTime, int level) {
        // insertChatRecord always stores level 1, so the level argument does not affect the
        // message.
        insertChatRecord(sendTime, 8);
    }

    /**
     * Removes the conversation with the user (the user card's block): its messages leave the store,
     * and the conversation list drops it (event 178, action 179).
     */
    public static void removeConversation(long sendTime) {
        // The special-user check is passed so MessageDao can locate the right conversation before
        // the two list events are posted.
        MessageDao.deleteByChat(sendTime, UserSession.isSpecialUser(sendTime));
        Intent intent = new Intent();
        intent.putExtra("uid", sendTime);
        // Listeners on event 178 read "nofince" 179 as the removal action and "uid" as the
        // conversation to drop.
        intent.putExtra("nofince", 179);
        EventBus.getInstance().post(178, intent);
        // the folded conversations' page (ConversationListPage) hears it as 173 on event 180
        EventBus.getInstance().post(180, new Intent(intent).putExtra("nofince", 173));
    }

    /** The user's read-once message was screenshotted here: the user is told (custom message 100051). */
    public static void notifyUser(long sendTime) {
        // Same 115/100051 code as sendSystemTip but with the screenshot text, and built through
        // buildIMMessage instead of saveChatMessage.
        ChatExtra msg = buildMessage(sendTime, ResUtils.getString(R.string.chat_private_screenshots_msg));
        msg.retry = 1;
        msg.level = 0;
        msg.type = 115;
        msg.subType = 100051;
        ImMessageHelper.buildIMMessage(msg);
        ImMessageManager.getInstance().send(msg);
    }

    /**
     * Shared path for flag-based notices that appear as received (level 1): save, send, then post
     * only the 179 event.
     */
    public static void insertChatRecord(long sendTime, int flag) {
        ChatExtra msg = createExtra(sendTime, flag);
        msg.retry = 1;
        msg.level = 1;
        ImMessageHelper.saveChatMessage(msg, false);
        ImMessageManager.getInstance().send(msg);
        notifyMessageSent(msg, false);
    }

    /** A greeting gift arrived in the conversation: its cached message state is dropped and read again from the store. */
    public static void clearChatState(long sendTime) {
        // Setting -1 makes CallDataHolder treat the cached state as unset, so the next read goes
        // back to the store.
        CallDataHolder.getInstance().setChatState(sendTime, -1);
    }

    /**
     * Starts from an empty-label P2P message and lets the flag decide the label, type, subType and
     * status. Most text notices share type 115/subType 100029/status 6; flags 7 and 8 use type
     * 124, flag 0 uses a received type-114 tip, and flag 3 plus unknown flags use type 100 with
     * the flag as subType.
     */
    public static ChatExtra createExtra(long sendTime, int flag) {
        ChatExtra msg = buildMessage(sendTime, "");
        switch (flag) {
        case 9:
            msg.label = ResUtils.getString(R.string.chat_send_msg0);
            msg.retry = 1;
            msg.type = 115;
            msg.status = 6;
            msg.subType = 100029;
            break;
        case 5:// 打招呼提示
            // Reads the current user's verification record; null means neither optional hint
            // condition holds.
            Verification verification = VerificationDao.loadProfile(UserSession.SYSTEM_USER_ID);
            msg.label = ResUtils.getString(R.string.say_hello_msg_hint);
            msg.label = msg.label + "\n\n";
            // The real-name line is added only when a record exists and realStatus is not 1. A
            // null record skips it and falls through to the plain voice hint below.
            if (verification != null && verification.realStatus != 1) {
                msg.label = msg.label + ResUtils.getString(R.string.say_hello_msg_real_hint);
            }
            if (verification != null && verification.voiceSign == 1) {
                msg.label = msg.label + ResUtils.formatResString(R.string.say_hello_msg_phone_sound_hint2,
                        AppContext.getInstance().channel.soundCallName);
            } else {
                msg.label = msg.label + ResUtils.formatResString(R.string.say_hello_msg_phone_sound_hint,
                        AppContext.getInstance().channel.soundCallName);
            }
            msg.retry = 1;
            msg.type = 115;
            msg.status = 6;
            msg.subType = 100029;
            break;
        case 4:// 搭讪提示
            msg.label = ResUtils.formatResString(R.string.accosted_msg_hint, AppContext.getInstance().channel.peerName);
            msg.retry = 1;
            msg.type = 115;
            msg.status = 6;
            msg.subType = 100029;
            break;
        case 7:
            msg.label = ResUtils.getString(R.string.chating_msg_text_have_tencent_send);
            msg.retry = 1;
            msg.type = 124;
            msg.status = 6;
            msg.subType = 0;
            break;
        case 8:
            msg.label = ResUtils.formatResString(R.string.chating_msg_text_have_tencent_receive,
                    AppContext.getInstance().channel.currencyName);
            msg.retry = 1;
            msg.type = 124;
            msg.status = 6;
            msg.subType = 1;
            break;
        case 16:
            msg.label = ResUtils.getString(R.string.chating_msg_text_have_sensitive_words_send);
            msg.retry = 1;
            msg.type = 115;
            msg.status = 6;
            msg.subType = 100029;
            break;
        case 17:
            msg.label = ResUtils.getString(R.string.chating_msg_text_have_sensitive_words_receive);
            msg.retry = 1;
            msg.type = 115;
            msg.status = 6;
            msg.subType = 100029;
            break;
        case 14:
            // Flags 14 and 12 format the grade looked up for the chat partner's id, while flag 13
            // below uses the current user's id. All three also insert the channel's peer and
            // currency names.
            int selfGrade = UserProfileDao.getSelfGrade(sendTime);
            String changeFreeLabel = ResUtils.formatResString(R.string.chat_user_change_free1, selfGrade,
                    AppContext.getInstance().channel.peerName, AppContext.getInstance().channel.currencyName);
            msg.label = changeFreeLabel;
            msg.retry = 1;
            msg.type = 115;
            msg.status = 6;
            msg.subType = 100029;
            break;
        case 15:
            msg.label = ResUtils.formatResString(R.string.chat_user_change_free2,
                    AppContext.getInstance().channel.currencyName);
            msg.retry = 1;
            msg.type = 115;
            msg.status = 6;
            msg.subType = 100029;
            break;
        case 0:
            msg.label = ResUtils.formatResString(R.string.chating_msg_text_user_fir_tip,
                    AppContext.getInstance().channel.appName);
            msg.retry = 1;
            // The only flag that sets level itself (1, received). Callers such as insertChatRecord
            // may overwrite it.
            msg.level = 1;// 接受
            msg.type = 114;
            msg.status = 5;
            msg.subType = 0;
            break;
        case 18:
            msg.label = ResUtils.getString(R.string.first_say_hello_ta_real_hint);
            msg.retry = 1;
            msg.type = 115;
            msg.status = 6;
            msg.subType = 100029;
            break;
        case 19:
            msg.label = ResUtils.getString(R.string.first_say_hello_ta_no_real_hint);
            msg.retry = 1;
            msg.type = 115;
            msg.status = 6;
            msg.subType = 100029;
            break;
        case 10:
            UserInfo2 userInof6 = CallDataHolder.getInstance().getUserInfo(UserSession.SYSTEM_USER_ID, true);
            UserInfo2 taUserInfo6 = CallDataHolder.getInstance().getUserInfo(sendTime, true);
            // Text depends on the current user's gender status: 1 selects the _man string and any
            // other value selects the _woman one.
            if (userInof6.status == 1) {
                msg.label = ResUtils.getString(R.string.chat_send_msg1_man);
            } else {
                msg.label = ResUtils.formatResString(R.string.chat_send_msg1_woman);
            }
            msg.retry = 1;
            msg.type = 115;
            msg.status = 6;
            msg.subType = 100029;

            break;
        case 11:
            UserInfo2 userInof7 = CallDataHolder.getInstance().getUserInfo(UserSession.SYSTEM_USER_ID, true);
            UserInfo2 taUserInfo7 = CallDataHolder.getInstance().getUserInfo(sendTime, true);
            if (userInof7.status == 1) {
                msg.label = ResUtils.getString(R.string.chat_send_msg4_man);
            } else {
                msg.label = ResUtils.formatResString(R.string.chat_send_msg4_woman);
            }
            msg.retry = 1;
            msg.type = 115;
            msg.status = 6;
            msg.subType = 100029;

            break;
        case 12:
            int myGrade = UserProfileDao.getSelfGrade(sendTime);
            String free = ResUtils.formatResString(R.string.chat_free_msg_empty, myGrade,
                    AppContext.getInstance().channel.peerName, AppContext.getInstance().channel.currencyName);
            msg.label = free;
            msg.retry = 1;
            msg.type = 115;
            msg.status = 6;
            msg.subType = 100029;

            break;
        case 13:
            int grade = UserProfileDao.getSelfGrade(UserSession.SYSTEM_USER_ID);
            String startFree = ResUtils.formatResString(R.string.chat_start_free_msg, grade,
                    AppContext.getInstance().channel.peerName, AppContext.getInstance().channel.currencyName);
            msg.label = startFree;

            msg.retry = 1;
            msg.type = 115;
            msg.status = 6;
            msg.subType = 100029;

            break;
        case 3:// 破冰语句，按自己的性别选
            String[] sentences;
            if (CallDataHolder.getInstance().getUserInfo(UserSession.SYSTEM_USER_ID, true).status == 1) {
                sentences = ResUtils.getStringArray(R.array.chat_ice_breaking_sentence_man);
                // Indexes assume at least 3 entries in the men's array and 5 in the women's;
                // Math.random()*3.0 truncates to 0–2 and *5.0 to 0–4.
                msg.label = sentences[(int) (Math.random() * 3.0)];
            } else {
                sentences = ResUtils.getStringArray(R.array.chat_ice_breaking_sentence_women);
                msg.label = sentences[(int) (Math.random() * 5.0)];
            }
            msg.retry = 1;
            msg.type = 100;
            msg.status = 6;
            // The flag itself (3) becomes the subType, like the default branch.
            msg.subType = flag;
            break;
        case 6:
            msg.label = ResUtils.formatResString(R.string.ask_for_photo_msg_hint,
                    AppContext.getInstance().channel.peerName);
            msg.retry = 1;
            msg.type = 115;
            msg.status = 6;
            msg.subType = 100029;
            break;
        default:
            // Unknown flags keep the empty label and become type 100 with the flag as subType and
            // status 5, rather than the usual 6.
            msg.retry = 1;
            msg.type = 100;
            msg.status = 5;
            msg.subType = flag;
            break;
        }

        return msg;
    }

    /** 打招呼提示 **/
    public static void sendHelloHint(long sendTime) {
        // Stored twice, through saveChatMessage and directly in MessageDao, but never sent and no
        // event is posted.
        ChatExtra msg = createExtra(sendTime, 5);
        msg.level = 1;// 接收
        ImMessageHelper.saveChatMessage(msg, false);
        MessageDao.saveMessage(msg);
    }

    /** 敏感词提示 **/
    public static void sendFreeChatNotice(long sendTime, int level) {

        // level 0 maps to the sender-side wording (flag 16) and any other level to the
        // receiver-side wording (flag 17). Both are 115/100029 notices.
        ChatExtra msg = null;
        if (level == 0) {
            msg = createExtra(sendTime, 16);
        } else {
            msg = createExtra(sendTime, 17);
        }
        msg.retry = 1;
        msg.level = level;

        ImMessageHelper.saveChatMessage(msg, false);
        ImMessageManager.getInstance().send(msg);
        notifyMessageSent(msg, false);
    }

    public static void sendExtraNotice(long sendTime, String label) {
        // The label stays empty; the text travels in hintContent under subtype 100052.
        ChatExtra msg = buildMessage(sendTime, "");
        msg.retry = 1;
        msg.level = 0;
        msg.subType = 100052;
        msg.type = 115;
        msg.hintContent = label;// 提示消息内容
        ImMessageHelper.buildIMMessage(msg);
        ImMessageManager.getInstance().send(msg);
    }

    /** BindPhoneDialog: the phone number the user leaves goes to the chat partner as a text message. */
    public static void sendPhone(long sendTime, String phone) {
        // The phone string is the label of a plain text message. It is passed through both
        // buildIMMessage and saveChatMessage before being sent and announced.
        ChatExtra msg = buildMessage(sendTime, phone);
        msg.retry = 1;
        msg.level = 0;
        ImMessageHelper.buildIMMessage(msg);
        ImMessageHelper.saveChatMessage(msg, false);
        ImMessageManager.getInstance().send(msg);
        notifyMessageSent(msg, false);
    }

    /** 礼物消息 **/
    public static ChatExtra sendGiftMessage(FullCourseItem tempTeachItem) {
        // Returns null when the item's createdAt id is the current user, so callers must handle a
        // null result.
        if (tempTeachItem.createdAt == UserSession.SYSTEM_USER_ID) {
            return null;
        }
        // The item's createdAt is used as the target id. The message is saved and handed to the
        // bridge but not sent through ImMessageManager here, and the built message is returned to
        // the caller.
        ChatExtra msg = createMessage(tempTeachItem.createdAt, 0, 0, ResUtils.getString(R.string.chating_msg_type_gift));

        msg.rawData = tempTeachItem;
        msg.type = 7;
        msg.status = 2;
        msg.putExt("MsgInsideState", 1); // 内部消息，不需要显示
        ImMessageHelper.saveChatMessage(msg, false);

        BridgeManager.getInstance().sendMessage(BridgeDataType.SERVER_USER_ORDER_OK, msg);
        return msg;
    }

    /** 搭讪礼物消息 **/
    public static void saveMessage(FullCourseItem tempTeachItem, int sendType, float itemId) {
        ChatExtra msg = null;
        // sendType 0 means this side sent the gift; any other value uses the received text and
        // keeps itemId in replayProfit. sendType also becomes the level.
        if (sendType == 0) {
            msg = ImMessageHelper2.createMessage(tempTeachItem.createdAt, 0, 0,
                    ResUtils.getString(R.string.chating_text_send_accosted_gift));
        } else {
            msg = ImMessageHelper2.createMessage(tempTeachItem.createdAt, 0, 0,
                    ResUtils.getString(R.string.chating_text_received_accosted_gift));
            msg.replayProfit = itemId;// 把itemid存着
        }
        msg.rawData = tempTeachItem;
        msg.level = sendType;
        msg.type = 7;
        msg.status = 6;
        msg.retry = 1;
        msg.putExt("MsgInsideState", 1); // 内部消息，不需要显示
        // Local record only: saved and announced with the order event, with no IM send.
        ImMessageHelper.saveChatMessage(msg, false);
        notifyMessageSent(msg, true);

    }

    public static void sendAskForPhoto(long sendTime) {
        // Flag 6 gives a 115/100029 notice naming the channel's peerName; it is shown as received
        // (level 1).
        ChatExtra msg = createExtra(sendTime, 6);
        msg.retry = 1;
        msg.level = 1;
        ImMessageHelper.saveChatMessage(msg, false);
        ImMessageManager.getInstance().send(msg);
        notifyMessageSent(msg, false);
    }

    public static void sendAskForPhotoWithParams(OrderParams viewData, long sendTime) {
        String hellomsg = ResUtils.getString(R.string.ask_for_photo_send_msg);
        ChatExtra msg = ImMessageHelper2.buildMessage(sendTime, hellomsg);
        // The request parameters ride along as rawData under type 120. The order event is posted
        // too, so the list updates.
        msg.rawData = viewData;// 封装接口类型
        msg.retry = 1;
        msg.level = 0;// 发送
        msg.type = 120;
        msg.subType = 0;
        ImMessageHelper.saveChatMessage(msg, false);
        // 发送数据
        ImMessageManager.getInstance().send(msg);
        notifyMessageSent(msg, true);
    }

    /** 私聊已读消息 **/
    public static void markRead(ChatExtra msgTemp, long sendTime) {
        // The read receipt is packed as a ChatMessageInfo of type 100050 whose content is the
        // original message's prefix. It is sent under subtype 100050.
        ChatMessageInfo privateReadMessage = new ChatMessageInfo();
        privateReadMessage.setType(100050);
        privateReadMessage.setContent(msgTemp.prefix);
        privateReadMessage.setCmd("private");
        privateReadMessage.setUserId(0);

        ChatExtra msg = ImMessageHelper2.buildMessage(sendTime, "");
        msg.rawData = privateReadMessage;// 数据包
        msg.retry = 1;
        msg.level = 0;// 发送
        msg.type = 115;
        msg.subType = 100050;
        ImMessageHelper.saveChatMessage(msg, false);
        ImMessageManager.getInstance().send(msg);
    }

    private static void notifyMessageSent(ChatExtra msg, boolean isOrder) {
        // Every caller's message is persisted here first, even when it was already stored through
        // saveChatMessage.
        MessageDao.saveMessage(msg);

        // 发送消息 完成
        if (isOrder) {
            Intent intent = new Intent();
            intent.putExtra("nofince", 173);
            intent.putExtra("localID", msg.serverId);// item索引
            intent.putExtra("uid", msg.sendTime);

            EventBus.getInstance().post(178, intent);
        }

        // 发送消息 完成
        Intent intent = new Intent();
        intent.putExtra("nofince", 168);
        intent.putExtra("localID", msg.serverId);// item索引
        intent.putExtra("uid", msg.sendTime);

        EventBus.getInstance().post(179, intent);

    }

    public static void sendCallRecord(CallInfo info, long localID, String hintLabel, long duration, int ext) {
        // Duration is turned into text by StringUtils.toText and stored in payload; ext is stored
        // as a string in tag.
        String dText = StringUtils.toText(duration);
        ChatExtra msg = ImMessageHelper2.buildMessage(localID, hintLabel);
        msg.retry = 1;
        // When the caller is UserSession.SYSTEM_USER_ID the record is outgoing (level 0, status
        // 6); otherwise it is incoming (level 1, status 5).
        msg.level = info.callerId == UserSession.SYSTEM_USER_ID ? 0 : 1;// 0-发送
        msg.type = 121;
        msg.payload = dText;
        msg.tag = String.valueOf(ext);
        // subType takes the chat type's numeric value, and remark keeps the call account.
        msg.subType = info.chatType.getValue();
        msg.status = info.callerId == UserSession.SYSTEM_USER_ID ? 6 : 5;
        msg.remark = info.account;

        ImMessageHelper.saveChatMessage(msg, false);
        BridgeManager.getInstance().sendMessage(BridgeDataType.SERVER_USER_ORDER_OK, msg);
        ImMessageManager.getInstance().send(msg);
    }

    public static void handleLessonTag(LessonTag tag) {
        // Same shape as sendPrivilegeRequest, but the tag's id is the target, its weight goes in
        // replayProfit and its name in payload.
        ChatExtra msg = buildMessage(tag.id, ResUtils.getString(R.string.chating_ask_for_privilege_send_msg));
        msg.retry = 1;
        msg.level = 1;
        msg.type = 115;
        msg.subType = 100055;
        msg.replayProfit = tag.weight;
        msg.payload = tag.name;
        ImMessageHelper.buildIMMessage(msg);

        ImMessageManager.getInstance().send(msg);
        notifyMessageSent(msg, false);
    }

    public static void sendCallError(long uid, int reason, int videoChatHint) {
        ChatExtra msg = buildMessage(uid, "");
        // reason 1 to 3 choose the no-money, call-error or partner-offline text; any other reason
        // leaves the label empty but still sends.
        switch (reason) {
        case 1:
            msg.label = ResUtils.formatResString(R.string.app_i_no_money);
            break;
        case 2:
            msg.label = ResUtils.formatResString(R.string.app_call_err);
            break;
        case 3:
            msg.label = ResUtils.formatResString(R.string.app_call_ta_no_online);
            break;
        }

        msg.retry = 1;
        msg.level = 0;
        msg.type = 115;
        msg.subType = 100028;
        ImMessageHelper.buildIMMessage(msg);
        ImMessageManager.getInstance().send(msg);
    }

    public static boolean checkQuota(int mCountPerUser, int mType, int mPerDay) {

        // A zero or negative per-user count always denies.
        if (mCountPerUser <= 0) {
            return false;
        }

        // For type 2, the first check on a new calendar day resets the stored count to 0, stamps
        // the current time and allows at once.
        if (mType == 2) {
            if (!DateUtil.isSameDayMillis(QuotaPrefs.getLastTime(), System.currentTimeMillis())) {
                QuotaPrefs.setQuotaCount(0);
                QuotaPrefs.setQuotaTime(System.currentTimeMillis());
                return true;
            }
        }

        // Otherwise a positive daily limit denies while the count is below it: count 3 with limit
        // 5 returns false, count 5 with limit 5 returns true, and a limit of 0 always returns
        // true.
        if (mPerDay > 0 && mCountPerUser < mPerDay) {
            return false;
        }
        return true;
    }
}
