/*
 * Converts between the app's ChatExtra chat records and the IM SDK's IMMessage objects, and turns
 * server-pushed JSON events into chat records or side effects. convertToChatData maps an
 * IMMessage's type, session id, direction and status onto ChatExtra fields. buildIMMessage goes
 * the other way: it reuses a stored message with the same uuid or builds a new one from chat.type,
 * then merges the chat's remote and local extension maps onto it, and saveChatMessage chains it
 * with saveMessageToLocal. dispatchMessage and handleServerResult read JSON from extraText and
 * route an event code to handleServerEvent, which either fills the ChatExtra for display or acts
 * through stores, EventBus posts and TalkSender. A "MsgSequence" local-extension entry, written by
 * resolveMsgSequence and read by getMsgSequence, carries a numeric sequence per message.
 */
package com.torleto.client.platform.im;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import app.core.AppContext;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.DateUtil;
import app.json.JsonUtils;
import app.json.NumberUtil;
import app.json.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.UserSession;
import com.torleto.client.parser.DynamicParser;
import com.torleto.client.parser.EntityParser;
import com.torleto.client.parser.FeedParser;
import com.torleto.client.parser.PaperParser;
import com.torleto.client.parser.ResponseParser;
import com.torleto.client.parser.TopicParser;
import com.torleto.client.data.store.ChatPrivilegeStore;
import com.torleto.client.data.store.ChatSettingStore;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.storage.QuotaPrefs;
import com.torleto.client.data.store.UserPrefs;
import com.torleto.client.data.store.UserStateStore;
import com.torleto.client.data.store.UserStatusStore;
import com.torleto.client.data.store.VisitorCounter;
import com.torleto.client.list.ChatMessageInfo;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.message.call.RewardNotice;
import com.torleto.client.entity.course.CourseItem;
import com.torleto.client.entity.course.FullCourseItem;
import com.torleto.client.entity.location.Location;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.data.notice.Notice;
import com.torleto.client.model.list.Post;
import com.torleto.client.reward.LevelInfo;
import com.torleto.client.reward.RewardList;
import com.torleto.client.entity.reward.Task;
import com.torleto.client.reward.TaskDetail;
import com.torleto.client.chat.model.MessageItem;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.entity.text.TextItem;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.message.call.CallSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.entity.user.UserChatTalkInfo;
import com.torleto.client.entity.user.UserState;
import com.torleto.client.entity.visitor.VisitorInfo;
import com.torleto.client.entity.web.WebDialogInfo;
import com.torleto.client.call.CallStarter;
import com.torleto.client.data.user.UserCache;
import com.torleto.client.model.param.OrderParams;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.net.LogUtil;
import com.torleto.client.net.LoginSession;
import com.torleto.client.task.talk.TalkSender;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.util.IntimacyUtils;
import com.torleto.client.util.JsonTextUtils;
import com.torleto.client.ui.TextChecks;
import com.torleto.jtycore.R;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.ResUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless holder of helpers: every method is static and the class declares no fields, so all
 * shared state lives in the SDK, the stores and the ChatExtra objects passed in.
 */
public class ImMessageHelper {

    /**
     * Stores a chat locally only after buildIMMessage has attached an IMMessage; otherwise nothing
     * is saved and false is returned. chat.uid holds seconds (convertToChatData divides the
     * message time by 1000), so it is multiplied back to milliseconds with a long literal, e.g.
     * uid 1234 gives 1234000.
     */
    public static boolean saveChatMessage(ChatExtra chat, boolean saveMsg) {
        if (buildIMMessage(chat)) {
            return saveMessageToLocal(chat.imMessage, saveMsg, chat.uid * 1000L);
        }
        return false;
    }

    /**
     * Maps an SDK message to a ChatExtra. Null is returned for a custom message whose attachment
     * is not a CustomAttachment, for a message with no status, for an incoming message in the fail
     * state, and for any exception, which is logged first.
     */
    public static ChatExtra convertToChatData(IMMessage message) {
        try {
            // Holds the custom attachment verified below so the type switch can cast it without
            // re-checking.
            Object extraData = null;
            if (message.getMsgType() == MsgTypeEnum.custom) {
                MsgAttachment attachment = message.getAttachment();
                if (attachment == null || !(attachment instanceof CustomAttachment)) {
                    return null;
                }
                extraData = attachment;
            }
            // The status switch further down cannot take a null enum, so a message without a
            // status is dropped here before any ChatExtra is built.
            if (message.getStatus() == null) {
                return null;
            }
            ChatExtra chat = new ChatExtra();
            // The uuid kept in prefix is what buildIMMessage later passes to queryMessageByUuid to
            // find this same message again.
            chat.prefix = message.getUuid();
            // Remote extension goes to chatJson and local extension to extJson; buildIMMessage
            // merges both maps back onto the IMMessage when the chat is rebuilt.
            chat.chatJson = message.getRemoteExtension();
            chat.extJson = message.getLocalExtension();
            chat.msgType = message.getMsgType();
            chat.sessionType = message.getSessionType();
            // Custom messages put the attachment content in extraText, which handleServerResult
            // later parses as JSON, and the text in label. Location messages keep a Location in
            // rawData and its string form in extraText. Every other type goes through
            // parseMediaData, which yields a MediaAttachment only for image, audio and video and
            // null otherwise.
            switch (message.getMsgType()) {
                case custom:
                    chat.extraText = ((CustomAttachment) extraData).getContent();
                    chat.label = message.getContent();
                    break;
                case location:
                    // Coordinates and the attachment address come from the LocationAttachment;
                    // address and cityCode come from the remote extension keys written by
                    // buildIMMessage.
                    Location data = parseLocationData(message, message.getAttachment());
                    chat.rawData = data;
                    chat.extraText = data.toString();
                    break;
                case text:
                case notification:
                case tip:
                case robot:
                case file:
                default:
                    chat.attachment = parseMediaData(message.getMsgType(), message.getAttachment());
                    chat.label = message.getContent();
                    break;
            }
            // The session id lands in a different field per session type: team ids in createdAt,
            // chat-room ids in updatedAt, P2P and other ids in sendTime. buildIMMessage reads
            // these fields in the same order to rebuild the session id.
            switch (message.getSessionType()) {
                case Team:
                    chat.createdAt = StringUtils.parseLong(message.getSessionId());
                    break;
                case ChatRoom:
                    chat.updatedAt = StringUtils.parseLong(message.getSessionId());
                    break;
                case P2P:
                    if (chat.sendTime <= 0) {
                        chat.sendTime = parseSequence(message.getSessionId());
                    }
                    break;
                default:
                    chat.sendTime = parseSequence(message.getSessionId());
                    break;
            }
            // Integer division truncates milliseconds to seconds, e.g. 1234567 ms becomes 1234, so
            // a later saveChatMessage restores 1234000 and loses the sub-second part.
            chat.uid = message.getTime() / 1000;
            // level 1 marks an incoming message and 0 an outgoing one; the status mapping below
            // and the gift labels in handleServerEvent both branch on it.
            if (message.getDirect() == MsgDirectionEnum.In) {
                chat.level = 1;
            } else {
                chat.level = 0;
            }
            // A blank nick leaves title untouched instead of clearing it.
            if (!StringUtils.isBlank(message.getFromNick())) {
                chat.title = message.getFromNick();
            }
            // Outgoing messages map draft or sending to 0, success to 1, unread to 2, read to 3
            // and fail to 4. Incoming messages map success, unread and unlisted states to 5 and
            // read to 6; an incoming fail returns null, and incoming draft or sending leaves
            // status at whatever value the new ChatExtra already holds.
            switch (message.getStatus()) {
                case draft:
                case sending:
                    if (chat.level == 0) {
                        chat.status = 0;
                    }
                    break;
                case success:
                    if (chat.level == 0) {
                        chat.status = 1;
                    } else {
                        chat.status = 5;
                    }
                    break;
                case fail:
                    if (chat.level == 0) {
                        chat.status = 4;
                    } else {
                        return null;
                    }
                    break;
                case read:
                    if (chat.level == 1) {
                        chat.status = 6;
                    } else {
                        chat.status = 3;
                    }
                    break;
                case unread:
                    if (chat.level == 1) {
                        chat.status = 5;
                    } else {
                        chat.status = 2;
                    }
                    break;
                default:
                    if (chat.level == 1) {
                        chat.status = 5;
                    } else {
                        chat.status = 1;
                    }
                    break;
            }
            // Called only for its effect on the message; the returned value is discarded.
            PushMessageInfo.fromIMMessage(message);
            return chat;
        } catch (Exception e) {
            // Any runtime failure during mapping is logged with level 3 and the method falls
            // through to return null.
            LogUtil.logError(3, e);
        }

        return null;
    }

    // 同时支持数字编号和类型名称两种写法
    public static MsgTypeEnum parseMsgType(String value) {
        // Null and unrecognised strings fall through to undef; for example "3" and "video" both
        // give video, while "7" gives undef.
        if (value != null) {
            switch (value) {
                case "-1":
                case "undef":
                    return MsgTypeEnum.undef;
                case "0":
                case "text":
                    return MsgTypeEnum.text;
                case "1":
                case "image":
                    return MsgTypeEnum.image;
                case "2":
                case "audio":
                    return MsgTypeEnum.audio;
                case "3":
                case "video":
                    return MsgTypeEnum.video;
                case "4":
                case "location":
                    return MsgTypeEnum.location;
                case "5":
                case "notification":
                    return MsgTypeEnum.notification;
                case "6":
                case "file":
                    return MsgTypeEnum.file;
                case "10":
                case "":
                    return MsgTypeEnum.tip;
                case "11":
                case "robot":
                    return MsgTypeEnum.robot;
                case "100":
                case "custom":
                    return MsgTypeEnum.custom;
                default:
                    break;
            }
        }
        return MsgTypeEnum.undef;
    }

    /**
     * Turns a P2P session id into the numeric sendTime; inputs that are not numeric get whatever
     * result StringUtils.parseLong gives.
     */
    public static long parseSequence(String value) {
        return StringUtils.parseLong(value);
    }

    /**
     * Reads the sequence that resolveMsgSequence stores as a string; calling toString accepts
     * either a String or a number. A null message, a missing local extension or a missing key all
     * yield 0, as does text that parseLong cannot read, through its 0 default.
     */
    public static long getMsgSequence(IMMessage message) {
        long id = 0;
        if (message != null) {
            Map<String, Object> extension = message.getLocalExtension();
            if (extension != null && extension.containsKey("MsgSequence")) {
                String key = extension.get("MsgSequence").toString();
                id = StringUtils.parseLong(key, 0L);
            }
        }
        return id;
    }

    /**
     * A blank uuid returns null without touching the SDK. The service call returns the list
     * directly, so the lookup runs on the calling thread.
     */
    public static IMMessage queryMessageByUuid(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        List<String> ids = new ArrayList<>(1);
        ids.add(uuid);
        List<IMMessage> list = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(ids);
        // Only one uuid is queried, so at most the first element is used; an empty or null list
        // yields null.
        if (list != null && list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    /**
     * true only means the save request was handed to the SDK with the given saveMsg flag and time
     * in milliseconds; a null message returns false and makes no call.
     */
    public static boolean saveMessageToLocal(IMMessage message, boolean saveMsg, long time) {
        if (message != null) {
            NIMClient.getService(MsgService.class).saveMessageToLocalEx(message, saveMsg, time);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Presence check by uuid through queryMessageByUuid; a blank id is reported as absent.
     */
    public static boolean hasMessage(String pId) {
        IMMessage message = queryMessageByUuid(pId);
        return message != null;
    }

    /**
     * Inverse of parseSequence, used to turn a numeric sendTime into a P2P session id, e.g. 42
     * becomes "42".
     */
    public static String sequenceToString(long sequence) {
        return String.valueOf(sequence);
    }

    /**
     * Ensures chat.imMessage is set and returns whether it is. An existing message, either already
     * attached or found locally by prefix, is kept and only gets its uuid and extensions synced.
     * Otherwise a new message is built from chat.type, and false comes back when the type is not
     * handled or its required attachment or rawData is missing.
     */
    public static boolean buildIMMessage(ChatExtra chat) {
        // The local lookup runs only while no message is attached, so a message already present on
        // the chat is never replaced.
        if (!TextUtils.isEmpty(chat.prefix) && chat.imMessage == null) {
            // 查询本地是否存在此消息
            IMMessage localMessage = queryMessageByUuid(chat.prefix);
            if (localMessage != null) {
                chat.imMessage = localMessage;
            }
        }
        if (chat.imMessage != null) {
            if (TextUtils.isEmpty(chat.prefix)) {
                chat.prefix = chat.imMessage.getUuid();
            }
            // The message's existing entries are copied into the chat's map, so on a key clash the
            // message's value wins, and the chat's map instance then becomes the extension.
            // Example: chat {a:1, b:2} with message {b:3} gives {a:1, b:3}.
            if (chat.chatJson != null) {
                if (chat.imMessage.getRemoteExtension() == null) {
                    chat.imMessage.setRemoteExtension(chat.chatJson);
                } else {
                    chat.chatJson.putAll(chat.imMessage.getRemoteExtension());
                    chat.imMessage.setRemoteExtension(chat.chatJson);
                }
            }
            // The same merge for local extensions, so keys such as "MsgSequence" already stored on
            // the message survive over the chat's values.
            if (chat.extJson != null) {
                if (chat.imMessage.getLocalExtension() == null) {
                    chat.imMessage.setLocalExtension(chat.extJson);
                } else {
                    chat.extJson.putAll(chat.imMessage.getLocalExtension());
                    chat.imMessage.setLocalExtension(chat.extJson);
                }
            }
            return true;
        }
        // A new message always gets a local extension map, which the image branch relies on when
        // it stores "MsgMediaCompute".
        if (chat.extJson == null) {
            chat.extJson = new HashMap<>(1);
        }
        IMMessage tempMessage = null;
        String sessionId;
        // The choice mirrors convertToChatData. A positive createdAt or a Team session uses
        // createdAt, a positive updatedAt or a ChatRoom session uses updatedAt, and anything else
        // uses sendTime. For example, a P2P chat with createdAt 0 and updatedAt 55 gets session id
        // "55".
        if (chat.createdAt > 0 || chat.sessionType == SessionTypeEnum.Team) {
            sessionId = String.valueOf(chat.createdAt);
        } else if (chat.updatedAt > 0 || chat.sessionType == SessionTypeEnum.ChatRoom) {
            sessionId = String.valueOf(chat.updatedAt);
        } else {
            sessionId = sequenceToString(chat.sendTime);
        }
        // Each handled type builds the message, sets its push text and calls notifyMessage with a
        // sendTime of 0. Types with no case, and cases whose guards fail, leave tempMessage null,
        // so the method returns false.
        switch (chat.type) {
            case 0:
                // The push text is passed through TextChecks.toPushContent, while the notify
                // payload keeps the raw label.
                tempMessage = MessageBuilder.createTextMessage(sessionId, chat.sessionType, chat.label);
                tempMessage.setPushContent(TextChecks.toPushContent(chat.label));
                notifyMessage(tempMessage, 0, chat.label);
                break;
            case 1:
                if (chat.attachment != null) {
                    // resolveFile(true) supplies the file to upload. The local path is recorded
                    // under "MsgMediaCompute" only when the attachment flags a local path and that
                    // path is non-empty.
                    tempMessage = MessageBuilder.createImageMessage(sessionId, chat.sessionType, chat.attachment.resolveFile(true));
                    chat.msgType = MsgTypeEnum.image;
                    if (chat.attachment.hasLocalPath && !TextUtils.isEmpty(chat.attachment.localPath)) {
                        chat.extJson.put("MsgMediaCompute", chat.attachment.localPath);
                    }
                    // The push text uses the receive format and the notify payload uses the send
                    // format, both filled with the same media-type string; the audio, location and
                    // gift cases repeat this pattern.
                    tempMessage.setPushContent(ResUtils.getFormattedString(com.torleto.jtycore.R.string.chating_msg_text_receive_push, com.torleto.jtycore.R.string.chating_msg_type_img));
                    notifyMessage(tempMessage, 0, ResUtils.getFormattedString(com.torleto.jtycore.R.string.chating_msg_text_send_push, com.torleto.jtycore.R.string.chating_msg_type_img));
                }
                break;
            case 3:
                if (chat.attachment != null) {
                    // The audio duration comes from the app attachment, not from the file itself.
                    tempMessage = MessageBuilder.createAudioMessage(sessionId, chat.sessionType, chat.attachment.getFile(), chat.attachment.duration);
                    chat.msgType = MsgTypeEnum.audio;
                    tempMessage.setPushContent(ResUtils.getFormattedString(com.torleto.jtycore.R.string.chating_msg_text_receive_push, com.torleto.jtycore.R.string.chating_msg_type_sound));
                    notifyMessage(tempMessage, 0, ResUtils.getFormattedString(com.torleto.jtycore.R.string.chating_msg_text_send_push, com.torleto.jtycore.R.string.chating_msg_type_sound));
                }
                break;
            case 5:
                if (chat.rawData != null && chat.rawData instanceof Location) {
                    Location data = (Location) chat.rawData;
                    // address and cityCode travel in the remote extension under "address" and
                    // "cover", the same keys parseLocationData reads back. The map is set only
                    // when at least one of them is present, and a chatJson merge later in this
                    // method keeps these two entries on a key clash.
                    tempMessage = MessageBuilder.createLocationMessage(sessionId,
                            chat.sessionType,
                            data.latitude, data.longitude, data.tag);
                    if (tempMessage != null) {
                        chat.extraText = data.toString();
                        Map<String, Object> remote = new HashMap<>(2);
                        if (!TextUtils.isEmpty(data.address)) {
                            remote.put("address", data.address);
                        }
                        if (!TextUtils.isEmpty(data.cityCode)) {
                            remote.put("cover", data.cityCode);
                        }
                        if (remote.size() > 0) {
                            tempMessage.setRemoteExtension(remote);
                        }
                    }
                    chat.msgType = MsgTypeEnum.location;
                    tempMessage.setPushContent(ResUtils.getFormattedString(com.torleto.jtycore.R.string.chating_msg_text_receive_push, com.torleto.jtycore.R.string.chating_msg_type_local));
                    notifyMessage(tempMessage, 0, ResUtils.getFormattedString(com.torleto.jtycore.R.string.chating_msg_text_send_push, com.torleto.jtycore.R.string.chating_msg_type_local));
                }
                break;
            case 7:
                // A gift message needs a FullCourseItem in rawData. The attachment is formatted
                // from the whole chat, and its content is also kept in extraText for display.
                if (chat.rawData != null && chat.rawData instanceof FullCourseItem) {
                    CustomAttachment giftAttachment = CustomAttachment.format(chat);//自定义消息
                    tempMessage = MessageBuilder.createCustomMessage(sessionId, chat.sessionType, giftAttachment);
                    chat.extraText = giftAttachment.getContent();
                    tempMessage.setPushContent(ResUtils.getFormattedString(com.torleto.jtycore.R.string.chating_msg_text_receive_push, com.torleto.jtycore.R.string.chating_msg_type_gift));
                    notifyMessage(tempMessage, 0, ResUtils.getFormattedString(com.torleto.jtycore.R.string.chating_msg_text_send_push, com.torleto.jtycore.R.string.chating_msg_type_gift));
                }
                break;
            case 120:
                // Type 120 needs OrderParams in rawData and uses the label as push text.
                if (chat.rawData != null && chat.rawData instanceof OrderParams) {
                    OrderParams data = (OrderParams) chat.rawData;
                    CustomAttachment attachment = CustomAttachment.formatSendAskForPhoto(data);//自定义消息
                    tempMessage = MessageBuilder.createCustomMessage(sessionId, chat.sessionType, attachment);
                    tempMessage.setPushContent(chat.label);
                    notifyMessage(tempMessage, 0, chat.label);
                }
                break;
            case 119:
                // Type 119 has no guard: it always builds a message, with an attachment that takes
                // no input from the chat.
                CustomAttachment attachment = CustomAttachment.formatSendMyUserInfo();//自定义消息
                tempMessage = MessageBuilder.createCustomMessage(sessionId, chat.sessionType, attachment);
                tempMessage.setPushContent(chat.label);
                notifyMessage(tempMessage, 0, chat.label);
                break;
            case 118:
                // Type 118 also sets the message content to the label, which types 119 and 120 do
                // not.
                if (chat.rawData != null && chat.rawData instanceof OrderParams) {
                    OrderParams data = (OrderParams) chat.rawData;
                    CustomAttachment attachment1 = CustomAttachment.formatSendAccostedGift(data);//自定义消息
                    tempMessage = MessageBuilder.createCustomMessage(sessionId, chat.sessionType, attachment1);
                    tempMessage.setPushContent(chat.label);
                    tempMessage.setContent(chat.label);
                    notifyMessage(tempMessage, 0, chat.label);
                }
                break;
            case 116:
                // Type 116 builds a message only for subType 100037 with a RewardNotice in
                // rawData, and it uses a fixed string for push text rather than the label.
                if (chat.subType == 100037) {
                    if (chat.rawData != null && chat.rawData instanceof RewardNotice) {
                        RewardNotice data = (RewardNotice) chat.rawData;
                        CustomAttachment attachment1 = CustomAttachment.formatUserReal(data);//自定义消息
                        tempMessage = MessageBuilder.createCustomMessage(sessionId, chat.sessionType, attachment1);
                        chat.extraText = attachment1.getContent();
                        tempMessage.setPushContent(ResUtils.getString(R.string.system_user_one_msg));
                        notifyMessage(tempMessage, 0, ResUtils.getString(R.string.system_user_one_msg));
                    }
                }
                break;
            case 115:
                // Type 115 picks the attachment by subType; 100050 also needs a ChatMessageInfo in
                // rawData. Any other subType builds nothing and the method returns false.
                if (chat.subType == 100028) {
                    CustomAttachment attachment1 = CustomAttachment.formatSend100028Msg(chat);//自定义消息
                    tempMessage = MessageBuilder.createCustomMessage(sessionId, chat.sessionType, attachment1);
                    tempMessage.setPushContent(chat.label);
                    notifyMessage(tempMessage, 0, chat.label);
                } else if (chat.subType == 100055) {
                    CustomAttachment attachment5 = CustomAttachment.formatSendPrivilegeMsg(chat);//自定义消息
                    tempMessage = MessageBuilder.createCustomMessage(sessionId, chat.sessionType, attachment5);
                    tempMessage.setPushContent(chat.label);
                    notifyMessage(tempMessage, 0, chat.label);
                } else if (chat.subType == 100050) {
                    if (chat.rawData != null && chat.rawData instanceof ChatMessageInfo) {
                        ChatMessageInfo data = (ChatMessageInfo) chat.rawData;
                        CustomAttachment attachment6 = CustomAttachment.formatSendMsgAlreadyRead(data);//自定义消息
                        tempMessage = MessageBuilder.createCustomMessage(sessionId, chat.sessionType, attachment6);
                        tempMessage.setPushContent(chat.label);
                        notifyMessage(tempMessage, 0, chat.label);
                    }
                } else if (chat.subType == 100051) {
                    CustomAttachment attachment6 = CustomAttachment.formatSendMeScreenshots();//自定义消息
                    tempMessage = MessageBuilder.createCustomMessage(sessionId, chat.sessionType, attachment6);
                    tempMessage.setPushContent(chat.label);
                    notifyMessage(tempMessage, 0, chat.label);
                } else if (chat.subType == 100052) {
                    CustomAttachment attachment6 = CustomAttachment.formatSendMsgWithdraw(chat);//自定义消息
                    tempMessage = MessageBuilder.createCustomMessage(sessionId, chat.sessionType, attachment6);
                    tempMessage.setPushContent(chat.label);
                    notifyMessage(tempMessage, 0, chat.label);
                }
                break;
        }
        // A newly built message overwrites any earlier prefix with its own uuid, then gets the
        // same extension merge as the existing-message path.
        if (tempMessage != null) {
            chat.imMessage = tempMessage;
            chat.prefix = tempMessage.getUuid();
            if (chat.chatJson != null) {
                if (chat.imMessage.getRemoteExtension() == null) {
                    chat.imMessage.setRemoteExtension(chat.chatJson);
                } else {
                    chat.chatJson.putAll(chat.imMessage.getRemoteExtension());
                    chat.imMessage.setRemoteExtension(chat.chatJson);
                }
            }
            if (chat.extJson != null) {
                if (chat.imMessage.getLocalExtension() == null) {
                    chat.imMessage.setLocalExtension(chat.extJson);
                } else {
                    chat.extJson.putAll(chat.imMessage.getLocalExtension());
                    chat.imMessage.setLocalExtension(chat.extJson);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A null message is ignored; otherwise deletion is delegated to the SDK message service.
     */
    public static void deleteChattingHistory(IMMessage message) {
        if (message != null) {
            NIMClient.getService(MsgService.class).deleteChattingHistory(message);
        }
    }

    /**
     * Only video, image and audio give a result, and only when the attachment is the matching SDK
     * subclass and parseFileData accepts it as a FileAttachment. Every other case returns null.
     */
    public static MediaAttachment parseMediaData(MsgTypeEnum msgType, MsgAttachment attachment) {
        if (attachment == null) {
            return null;
        }
        switch (msgType) {
            case video:
                if (attachment instanceof VideoAttachment) {
                    MediaAttachment video = parseFileData(attachment);
                    if (video != null) {
                        // After the shared file fields are copied, the kind flag and the
                        // type-specific size and duration fields are set.
                        video.setVideoType();
                        video.width = ((VideoAttachment) attachment).getWidth();
                        video.height = ((VideoAttachment) attachment).getHeight();
                        video.duration = ((VideoAttachment) attachment).getDuration();
                        try {
                            video.thumbUrl = ((ImageAttachment) attachment).getThumbUrl();
                        } catch (Exception ignored) {
                        }
                        return video;
                    }
                }
                break;
            case image:
                if (attachment instanceof ImageAttachment) {
                    MediaAttachment image = parseFileData(attachment);
                    if (image != null) {
                        image.setImageType();
                        image.width = ((ImageAttachment) attachment).getWidth();
                        image.height = ((ImageAttachment) attachment).getHeight();
                        try {
                            image.thumbUrl = ((ImageAttachment) attachment).getThumbUrl();
                        } catch (Exception ignored) {
                        }
                        return image;
                    }
                }
                break;
            case audio:
                if (attachment instanceof AudioAttachment) {
                    MediaAttachment sound = parseFileData(attachment);
                    if (sound != null) {
                        sound.setSoundType();
                        sound.duration = ((AudioAttachment) attachment).getDuration();
                        return sound;
                    }
                }
                break;
            default:
                return null;
        }

        return null;
    }

    /**
     * Copies the fields common to all file attachments. mode is always 1, forwardId is always 0,
     * and the display name goes into originalUrl; a non-file attachment returns null.
     */
    private static MediaAttachment parseFileData(MsgAttachment attachment) {
        if (attachment instanceof FileAttachment) {
            FileAttachment fileAttachment = (FileAttachment) attachment;
            MediaAttachment media = new MediaAttachment();
            media.mode = 1;
            media.resourceId = fileAttachment.getMd5();//文件的唯一值
            media.forwardId = 0;
            media.originalUrl = fileAttachment.getDisplayName();
            media.fileName = fileAttachment.getFileName();//文件名称
            media.fileExtension = fileAttachment.getExtension();//文件类型
            media.url = fileAttachment.getUrl();//网络地址
            // 没有保存路径时使用原路径
            media.filePath = fileAttachment.getPathForSave();
            if (media.filePath == null) {
                media.filePath = fileAttachment.getPath();
            }
            media.size = fileAttachment.getSize();
            return media;
        }
        return null;
    }

    /**
     * Inverse of the location branch in buildIMMessage. Coordinates and the SDK address fill
     * latitude, longitude and tag, while the "address" and "cover" remote keys fill address and
     * cityCode. A missing or non-location attachment yields null.
     */
    private static Location parseLocationData(IMMessage message, MsgAttachment attachment) {
        if (attachment == null) {
            return null;
        }
        Location data = null;
        if (attachment instanceof LocationAttachment) {
            data = new Location();
            data.latitude = ((LocationAttachment) attachment).getLatitude();
            data.longitude = ((LocationAttachment) attachment).getLongitude();
            data.tag = ((LocationAttachment) attachment).getAddress();
            if (message != null) {
                Map<String, Object> remote = message.getRemoteExtension();
                if (remote != null && remote.size() > 0) {
                    if (remote.containsKey("address")) {
                        data.address = remote.get("address").toString();
                    }
                    if (remote.containsKey("cover")) {
                        data.cityCode = remote.get("cover").toString();
                    }
                }
            }
        }
        return data;
    }

    /**
     * Routes one server event code. true means statusChat has been filled to show as a chat item,
     * usually with type, subType, label and rawData. false means the event was invalid, filtered
     * out, or handled entirely by side effects such as stores, EventBus posts, TalkSender
     * messages, logout or call control. A null payload returns false.
     */
    private static boolean handleServerEvent(boolean withStatus, ChatExtra statusChat, int event, JSONObject json, boolean deleted) {
        if (json == null) {
            return false;
        }
        switch (event) {
            // Event 5 only rebuilds the Location from the payload; type is left as it came in.
            case 5: {
                statusChat.rawData = Location.fromJson(json);
                return true;
            }
            // Gift events. A record that fails to parse is dropped. For 100007 the gift is also
            // dropped when its createdAt or the chat's sendTime equals the current user id, so the
            // user's own gifts do not come back as items.
            case 7:
            case 100007: {
                FullCourseItem giftItem = new FullCourseItem();
                if (!ResponseParser.parseGiftRecord(giftItem, json)) {
                    return false;
                }
                if (event == 100007) {
                    if (giftItem.createdAt == UserSession.currentUid.longValue()) {
                        return false;
                    }
                    if (statusChat.sendTime == UserSession.currentUid.longValue()) {
                        return false;
                    }
                }
                statusChat.type = 7;
                statusChat.rawData = giftItem;
                // A positive profit sets the wallet "new" flag. The label then depends on
                // direction: level 0 uses the gift_me string and incoming chats use gift_ta.
                statusChat.replayProfit = JsonUtils.getFloat(json, "profitValue", 0.0F);
                if (statusChat.replayProfit > 0.0F) {
                    TipsPreferences.setWalletNewStatus(true);
                }
                if (statusChat.level == 0) {
                    statusChat.label = ResUtils.formatResString(R.string.chating_msg_text_gift_me, new Object[]{});
                } else {
                    statusChat.label = ResUtils.formatResString(R.string.chating_msg_text_gift_ta, new Object[]{});
                }
                return true;
            }
            case 8:
            case 100009: {
                Notice notice = ResponseParser.parseBanner(json);
                if (notice != null) {
                    statusChat.type = 8;
                    statusChat.rawData = notice;
                    // The assignment inside the condition first sets label to the title. The
                    // content replaces it when the title is empty or the event is 100009; for
                    // example, title "" with content "hi" gives label "hi".
                    if (TextUtils.isEmpty(statusChat.label = notice.title) || event == 100009) {
                        statusChat.label = notice.content;
                    }
                    statusChat.extraText = notice.toString();
                    return true;
                }
                return false;
            }
            // Comment-style events become type 110 with subType set to the event, and sendTime
            // taken from the record's likeCount. Only some of them parse an extra object from
            // "dataInfo"; the rest keep no extra.
            case 100000:
            case 100002:
            case 100003:
            case 100011:
            case 100012:
            case 100013:
            case 100014:
            case 100015:
            case 100016:
            case 100017:
            case 100026:
            case 100027: {
                Post record = new Post();
                if (!EntityParser.fillCommentWithParent(json, record)) {
                    return false;
                }
                statusChat.sendTime = record.likeCount;
                statusChat.type = 110;
                statusChat.subType = event;
                switch (event) {
                    case 100002:
                        record.extra = DynamicParser.parseDynamic(JsonUtils.getJsonObject(json, "dataInfo"));
                        break;
                    case 100003:
                        record.extra = TopicParser.parseTopic(JsonUtils.getJsonObject(json, "dataInfo"));
                        break;
                    case 100015:
                    case 100016:
                    case 100017:
                        record.extra = FeedParser.parseDetail(JsonUtils.getJsonObject(json, "dataInfo"));
                        break;
                    case 100026:
                        record.extra = PaperParser.parsePaper(JsonUtils.getJsonObject(json, "dataInfo"));
                        break;
                    default:
                        break;
                }
                statusChat.rawData = record;
                return true;
            }
            // Call-session events start with sendTime 72 and subType set to the event. For the
            // comment sub-events, a parsed post switches sendTime to record.timeout and type to
            // 110; without one, type is left as it came in. 100004, 100010, 100024 and 100043
            // become type 111, labelled from the parsed object. 100044 and 100045 change neither
            // type nor label.
            case 100001:
            case 100004:
            case 100010:
            case 100018:
            case 100019:
            case 100020:
            case 100021:
            case 100024:
            case 100025:
            case 100043:
            case 100044:
            case 100045: {
                CallSession record = new CallSession();
                if (!EntityParser.fillRecord(json, record)) {
                    return false;
                }
                statusChat.sendTime = 72L;
                statusChat.subType = event;
                switch (event) {
                    case 100001:
                    case 100018:
                    case 100019:
                    case 100020:
                    case 100021:
                    case 100025: {
                        Post post = EntityParser.parseComment(JsonUtils.getJsonObject(json, "dataInfo"));
                        if (post != null) {
                            statusChat.sendTime = record.timeout;
                            statusChat.type = 110;
                            record.extra = post;
                        }
                        break;
                    }
                    case 100004: {
                        statusChat.type = 111;
                        RoomDetail dynamic = TopicParser.parseTopic(JsonUtils.getJsonObject(json, "dataInfo"));
                        record.extra = dynamic;
                        statusChat.label = dynamic.title;
                        break;
                    }
                    case 100010: {
                        statusChat.type = 111;
                        TextItem topic = DynamicParser.parseDynamic(JsonUtils.getJsonObject(json, "dataInfo"));
                        record.extra = topic;
                        statusChat.label = topic.title;
                        break;
                    }
                    case 100024: {
                        statusChat.type = 111;
                        UserProfile detail = PaperParser.parsePaper(JsonUtils.getJsonObject(json, "dataInfo"));
                        if (detail != null) {
                            record.extra = detail;
                            statusChat.label = detail.nickname;
                        }
                        break;
                    }
                    case 100043: {
                        statusChat.type = 111;
                        MessageItem paper = FeedParser.parseDetail(JsonUtils.getJsonObject(json, "dataInfo"));
                        if (paper != null) {
                            // The parsed detail is flagged with extra = 1 before it is attached.
                            paper.extra = 1;
                            record.extra = paper;
                            statusChat.label = paper.title2;
                        }
                        break;
                    }
                    default:
                        break;
                }
                statusChat.rawData = record;
                return true;
            }
            // applyReward runs first; thanks to short-circuiting, status is checked only when it
            // returns true. Only a reward with status 1 becomes a type 116 item, and the notice's
            // uid is copied into offset.
            case 100005: {
                RewardNotice notice = new RewardNotice(json);
                if (notice.applyReward() && notice.status == 1) {
                    statusChat.type = 116;
                    statusChat.subType = event;
                    statusChat.rawData = notice;
                    statusChat.label = StringUtils.isBlank(notice.msg) ? ResUtils.getString(R.string.chating_item_follow_ta_look_you) : notice.msg;
                    statusChat.offset = notice.uid;
                    return true;
                }
                return false;
            }
            // Banner event 100008 is forwarded through TalkSender channel 7 and never becomes a
            // chat item.
            case 100008: {
                Notice notice = ResponseParser.parseBanner(json);
                if (notice != null) {
                    TalkSender.sendMessage(7, notice, false, false);
                }
                return false;
            }
            // Event 100022 keeps the raw call-session record as a type 111 item, with no extra
            // parsing.
            case 100022: {
                CallSession record = new CallSession();
                if (!EntityParser.fillRecord(json, record)) {
                    return false;
                }
                statusChat.type = 111;
                statusChat.subType = event;
                statusChat.rawData = record;
                return true;
            }
            // A positive sendTime is kept; zero or below falls back to 71.
            case 100023: {
                statusChat.type = 116;
                statusChat.subType = event;
                statusChat.rawData = new RewardNotice(json);
                long sendTime = statusChat.sendTime;
                statusChat.sendTime = sendTime <= 0L ? 71L : sendTime;
                statusChat.label = ResUtils.getString(R.string.chating_item_ta_look_you);
                return true;
            }
            // 100028 maps to type 122 and 100029 to type 115. sendTime comes from the payload
            // "uid", with the existing positive sendTime or 71 as default. A missing content gives
            // a single-space label.
            case 100028:
            case 100029: {
                if (event == 100028) {
                    statusChat.type = 122;
                } else {
                    statusChat.type = 115;
                }
                statusChat.subType = event;
                long sendTime = statusChat.sendTime;
                statusChat.sendTime = JsonUtils.getLong(json, "uid", sendTime <= 0L ? 71L : sendTime);
                statusChat.label = JsonUtils.getString(json, "content", " ");
                statusChat.extraValue = JsonUtils.getString(json, "icoUrl", "");
                return true;
            }
            // Intimacy updates only write to IntimacyUtils and make no chat item.
            case 100030:
                IntimacyUtils.setIntimacy(JsonUtils.getLong(json, "uid", 0L).longValue(),
                        JsonUtils.getDouble(json, "intimacy", 0.0).doubleValue());
                return false;
            // The parsed level info is passed to TalkSender channel 0 and no item is made.
            case 100031: {
                LevelInfo levelInfo = new LevelInfo();
                levelInfo.parseFields(json);
                TalkSender.sendMessage(0, levelInfo, true, false);
                return false;
            }
            // A task detail is sent only when createAt is 0 or falls on the same day as now, both
            // in seconds. A positive reward in any of the three fields goes to channel 10,
            // otherwise to channel 1; for example, goldBean 0, goldValue 0 and profitValue 2.5 go
            // to channel 10.
            case 100032: {
                TaskDetail taskDetail = new TaskDetail();
                taskDetail.parseFields(json);
                if (taskDetail.createAt == 0L || DateUtil.isSameDaySeconds(System.currentTimeMillis() / 1000L, taskDetail.createAt)) {
                    if (taskDetail.goldBean > 0.0F || taskDetail.goldValue > 0.0F || taskDetail.profitValue > 0.0F) {
                        TalkSender.sendMessage(10, taskDetail, false, false);
                    } else {
                        TalkSender.sendMessage(1, taskDetail, true, false);
                    }
                }
                return false;
            }
            // Quota limits are parsed and saved to QuotaPrefs only.
            case 100033: {
                Task record = new Task();
                record.parseLimits(json);
                QuotaPrefs.saveTask(record);
                return false;
            }
            // An empty or missing reward list sends nothing.
            case 100034: {
                if (json != null) {
                    RewardList notice = new RewardList();
                    notice.parseRewardObject(json);
                    if (notice.rewards != null && notice.rewards.size() > 0) {
                        TalkSender.sendMessage(10, notice, false, false, false);
                    }
                }
                return false;
            }
            // A new visitor resets the new count to 0, adds one to both the unread and total
            // counters, and sends the visitor info on channel 4.
            case 100035: {
                VisitorInfo visitorInfo = new VisitorInfo();
                visitorInfo.parse(json);
                VisitorCounter.setNewCount(0);
                VisitorCounter.setUnreadCount(VisitorCounter.getUnreadCount() + 1);
                VisitorCounter.setTotalCount(VisitorCounter.getTotalCount() + 1);
                TalkSender.sendMessage(4, visitorInfo, true, true);
                return false;
            }
            // Label comes from "msg", with a fixed string as the fallback; sendTime defaults to 71
            // when not positive.
            case 100036: {
                statusChat.type = 116;
                statusChat.subType = event;
                long sendTime = statusChat.sendTime;
                statusChat.sendTime = sendTime <= 0L ? 71L : sendTime;
                statusChat.rawData = new RewardNotice(json);
                statusChat.label = JsonUtils.getString(json, "msg", ResUtils.getString(R.string.system_user_one_msg));
                return true;
            }
            // Same as 100036, but the label comes from "title". 100037 is the subType that
            // buildIMMessage's type 116 branch accepts when sending.
            case 100037: {
                statusChat.type = 116;
                statusChat.subType = event;
                long sendTime = statusChat.sendTime;
                statusChat.sendTime = sendTime <= 0L ? 71L : sendTime;
                statusChat.rawData = new RewardNotice(json);
                statusChat.label = JsonUtils.getString(json, "title", ResUtils.getString(R.string.system_user_one_msg));
                return true;
            }
            // sendTime is overwritten with the payload "uid" (default 70) before the check, so it
            // changes even when the event is dropped for coming from the current user. Accepted
            // events become type 117 with a parser chosen by event and a shared label.
            case 100038:
            case 100039:
            case 100040:
            case 100041: {
                if ((statusChat.sendTime = JsonUtils.getLong(json, "uid", 70L).longValue()) == UserSession.currentUid.longValue()) {
                    return false;
                }
                statusChat.type = 117;
                statusChat.subType = event;
                switch (event) {
                    case 100038:
                        statusChat.rawData = PaperParser.parsePaper(json);
                        statusChat.label = ResUtils.formatResString(R.string.im_user_release, new Object[]{});
                        return true;
                    case 100039:
                        statusChat.rawData = TopicParser.parseCoterie(json);
                        statusChat.label = ResUtils.formatResString(R.string.im_user_release, new Object[]{});
                        return true;
                    case 100040:
                        statusChat.rawData = TopicParser.parseTopic(json);
                        statusChat.label = ResUtils.formatResString(R.string.im_user_release, new Object[]{});
                        return true;
                    case 100041:
                        statusChat.rawData = FeedParser.parseDetail(json);
                        statusChat.label = ResUtils.formatResString(R.string.im_user_release, new Object[]{});
                        return true;
                    default:
                        return false;
                }
            }
            // Requires a "giftInfo" object. The result is type 118 with subType 0, a non-blank
            // existing label is kept, and the profit is converted from double to float.
            case 100042: {
                if (JsonUtils.getJsonObject(json, "giftInfo") != null) {
                    ResponseParser.parseGift(new CourseItem(), JsonUtils.getJsonObject(json, "giftInfo"));
                    statusChat.type = 118;
                    statusChat.subType = 0;
                    statusChat.label = StringUtils.isBlank(statusChat.label) ? ResUtils.getString(R.string.received_accosted_gift) : statusChat.label;
                    statusChat.replayProfit = NumberUtil.toFloat(JsonUtils.getDouble(json, "profitValue", 0.0).doubleValue());
                    return true;
                }
                return false;
            }
            // Becomes type 119, subType 1. sendTime comes from "uid", defaulting to the existing
            // positive sendTime or 70.
            case 100046: {
                statusChat.type = 119;
                statusChat.subType = 1;
                long sendTime = statusChat.sendTime;
                statusChat.sendTime = JsonUtils.getLong(json, "uid", sendTime <= 0L ? 70L : sendTime);
                statusChat.label = ResUtils.getString(R.string.give_user_my_data);
                return true;
            }
            // Only a positive "ordid" makes a type 120 item. The label depends on whether the
            // current user's cached profile has gender 1.
            case 100047: {
                if (JsonUtils.getLong(json, "ordid", 0L) > 0L) {
                    statusChat.type = 120;
                    statusChat.subType = 1;
                    statusChat.replayProfit = JsonUtils.getFloat(json, "profitValue", 0.0F);
                    if (CallDataHolder.getInstance().getProfile(UserSession.currentUid.longValue(), true).gender == 1) {
                        statusChat.label = ResUtils.getString(R.string.ask_for_photo_receive_msg2);
                    } else {
                        statusChat.label = ResUtils.getString(R.string.ask_for_photo_receive_msg1);
                    }
                    return true;
                }
                return false;
            }
            // userStatus (default -2) is written to two stores. A status of 0 forces a toast,
            // logout and navigation to login, and no item is made. Otherwise state and flags are
            // saved, and a non-blank msg becomes an item: childType defaults to 100028, which
            // gives type 122, and any other childType gives type 115.
            case 100048: {
                int userStatus = JsonUtils.getInt(json, "userStatus", -2);
                UserStatusStore.setStatus(userStatus);
                UserPrefs.setUserStatus(userStatus);
                if (userStatus == 0) {
                    DialogUtils.showToast(AppContext.getContext(), R.string.user_state_hint3);
                    LoginSession.logout();
                    TagNavigator.navigate((Context) AppContext.getInstance().attachment, ServerTag.open_login, null);
                    return false;
                }
                UserState userState = new UserState();
                if (userState.parse(json)) {
                    UserStateStore.save(userState);
                    UserPrefs.setState(userState.state);
                }
                UserPrefs.setCpStatus(JsonUtils.getInt(json, "cpStatus", -1).intValue());
                UserPrefs.setExtraStatus(JsonUtils.getInt(json, "", -1).intValue());
                String msg = JsonUtils.getString(json, "msg");
                if (!StringUtils.isBlank(msg)) {
                    statusChat.rawData = JsonUtils.getString(json, "icoUrl");
                    if ((statusChat.subType = JsonUtils.getInt(json, "childType", 100028).intValue()) == 100028) {
                        statusChat.type = 122;
                    } else {
                        statusChat.type = 115;
                    }
                    statusChat.label = msg;
                    return true;
                }
                return false;
            }
            // When the payload uid is the current user, the chat's peer (sendTime) is used
            // instead, unless that is also the current user, in which case the event is dropped.
            // The step is stored for any positive uid, but only a non-blank msg makes a type 114
            // item.
            case 100049: {
                long uid = JsonUtils.getLong(json, "uid", 0L);
                if (uid == UserSession.currentUid.longValue()) {
                    if (statusChat.sendTime == UserSession.currentUid.longValue()) {
                        return false;
                    }
                    uid = statusChat.sendTime;
                }
                int step = JsonUtils.getInt(json, "step", 0);
                if (uid > 0L) {
                    IntimacyUtils.setStep(uid, step);
                    String msg = JsonUtils.getString(json, "msg");
                    if (!StringUtils.isBlank(msg)) {
                        statusChat.type = 114;
                        statusChat.subType = 0;
                        if (uid > 0L) {
                            statusChat.sendTime = uid;
                        } else {
                            long sendTime = statusChat.sendTime;
                            statusChat.sendTime = sendTime > 0L ? sendTime : 70L;
                        }
                        statusChat.label = msg;
                        return true;
                    }
                    return false;
                }
                return false;
            }
            // Read-state info is applied through ChatMessageInfo.apply and never becomes a chat
            // item.
            case 100050: {
                ChatMessageInfo info = new ChatMessageInfo();
                info.setMsgType(JsonUtils.getInt(json, "msgType", 0).intValue());
                info.setMsgId(JsonUtils.getString(json, "msgId"));
                info.setStartAt(JsonUtils.getLong(json, "startAt", 0L).longValue());
                info.setEndAt(JsonUtils.getLong(json, "endAt", 0L).longValue());
                info.setExtra(JsonUtils.getJsonObject(json, "ext"));
                info.apply();
                return false;
            }
            // Needs a positive sendTime. A non-blank "msg" makes a type 115 item with subType
            // 100029 and returns true. The JsonTextUtils fallback fills the same fields but
            // returns false.
            case 100051: {
                if (statusChat.sendTime > 0L) {
                    String msg = JsonUtils.getString(json, "msg");
                    if (!StringUtils.isBlank(msg)) {
                        statusChat.type = 115;
                        statusChat.subType = 100029;
                        statusChat.label = msg;
                        return true;
                    }
                    if (!StringUtils.isBlank(JsonTextUtils.readMessage(json))) {
                        statusChat.type = 115;
                        statusChat.subType = 100029;
                        statusChat.label = JsonTextUtils.readMessage(json);
                        return false;
                    }
                }
                return false;
            }
            // A withdraw needs a non-blank id and a positive uid. Missing text falls back to a
            // fixed string. The stored message is rewritten through MessageDao before two EventBus
            // posts carry the message id.
            case 100052: {
                String msgId = JsonUtils.getString(json, "id");
                long uid = JsonUtils.getLong(json, "uid", 0L);
                if (!StringUtils.isBlank(msgId) && uid > 0L) {
                    String content = JsonUtils.getString(json, "msg");
                    if (StringUtils.isBlank(content)) {
                        content = ResUtils.formatResString(R.string.chat_withdraw_msg, new Object[]{});
                    }
                    MessageDao.withdrawMessage(msgId, content);
                    Intent intent = new Intent();
                    intent.putExtra("", msgId);
                    intent.putExtra("content", content);
                    intent.putExtra("nofince", 186);
                    EventBus.getInstance().post(179, intent);
                    Intent userIntent = new Intent();
                    userIntent.putExtra("uid", uid);
                    userIntent.putExtra("", msgId);
                    userIntent.putExtra("nofince", 181);
                    EventBus.getInstance().post(178, userIntent);
                }
                return false;
            }
            // Reward-list fields are copied directly from the payload, and the list is always sent
            // on channel 10, even when empty.
            case 100053: {
                RewardList rewardList = new RewardList();
                rewardList.type = JsonUtils.getInt(json, "animation", 0);
                rewardList.title = JsonUtils.getString(json, "title");
                rewardList.remark = JsonUtils.getString(json, "content");
                rewardList.tagLink1 = JsonUtils.getString(json, "link");
                rewardList.btnName1 = JsonUtils.getString(json, "btnName");
                rewardList.tagLink2 = JsonUtils.getString(json, "link2");
                rewardList.btnName2 = JsonUtils.getString(json, "btnName2");
                rewardList.parseRewardArray(JsonUtils.getJsonArray(json, "list"));
                TalkSender.sendMessage(10, rewardList, false, false, false);
                return false;
            }
            // Talk info is saved under the chat's sendTime, then posted as a JSON string so
            // listeners get the same data.
            case 100054: {
                UserChatTalkInfo talkInfo = new UserChatTalkInfo();
                if (talkInfo.parse(json)) {
                    UserPrefs.saveChatTalkInfo(statusChat.sendTime, talkInfo);
                    Intent intent = new Intent();
                    intent.putExtra("userChatTalkInfo", JsonUtils.toJsonString(talkInfo));
                    intent.putExtra("info_uid", statusChat.sendTime);
                    intent.putExtra("nofince", 187);
                    EventBus.getInstance().post(179, intent);
                }
                return false;
            }
            // Privilege is unlocked and marked status 1 for the peer unless the peer is the
            // current user. A type 123 item with the order id and profit is made in both cases.
            case 100055: {
                if (statusChat.sendTime != UserSession.currentUid.longValue()) {
                    ChatPrivilegeStore.setUnlocked(statusChat.sendTime, true);
                    ChatSettingStore.setPrivilegeStatus(statusChat.sendTime, 1);
                    Intent intent = new Intent();
                    intent.putExtra("userId", statusChat.sendTime);
                    intent.putExtra("nofince", 189);
                    EventBus.getInstance().post(179, intent);
                }
                statusChat.extraValue = JsonUtils.getString(json, "ordid");
                statusChat.replayProfit = JsonUtils.getFloat(json, "profitValue", 0.0F);
                statusChat.type = 123;
                statusChat.subType = 0;
                statusChat.label = ResUtils.getString(R.string.chating_ask_for_privilege_msg_hint);
                return true;
            }
            // height is parsed as an int, with 0 passed to StringUtils.parseInt as the fallback,
            // and turned back into a string before the dialog info goes to channel 11.
            case 100056: {
                if (json != null) {
                    WebDialogInfo dialogInfo = new WebDialogInfo();
                    dialogInfo.link = JsonUtils.getString(json, "goulk");
                    dialogInfo.height = String.valueOf(StringUtils.parseInt(JsonUtils.getString(json, "height"), Integer.valueOf(0)));
                    TalkSender.sendMessage(11, dialogInfo, true, false);
                }
                return false;
            }
            // Forced logout. A toast is shown only when a message is present; logout and
            // navigation to login always happen.
            case 100057: {
                String msg = JsonUtils.getString(json, "msg");
                if (!StringUtils.isBlank(msg)) {
                    DialogUtils.showToastText(AppContext.getContext(), msg);
                }
                LoginSession.logout();
                TagNavigator.navigate((Context) AppContext.getInstance().attachment, ServerTag.open_login, null);
                return false;
            }
            case 200001: {
                CallStarter.handleCallInvite(json);
                return false;
            }
            // Needs a callId and a positive profit. The wallet flag is set, then the calling
            // thread sleeps 200 ms before the profit is written, and the update event is posted
            // only if that write reports success.
            case 200002: {
                String callId = JsonUtils.getString(json, "callId");
                if (!StringUtils.isBlank(callId)) {
                    float callProfitValue = JsonUtils.getFloat(json, "profitValue", 0.0F);
                    if (callProfitValue > 0.0F) {
                        TipsPreferences.setWalletNewStatus(true);
                        SystemClock.sleep(200L);
                        boolean result = MessageDao.upsertFloatField(callId, callProfitValue);
                        if (result) {
                            Intent intent = new Intent();
                            intent.putExtra("talkCallId", callId);
                            intent.putExtra("callProfitValue", callProfitValue);
                            intent.putExtra("nofince", 186);
                            EventBus.getInstance().post(179, intent);
                        }
                        return false;
                    }
                }
                return false;
            }
            // When both caller and callee are positive, the active call is hung up only if they
            // match its callerId and videoId; when either is missing, the active call is hung up
            // regardless. The event is posted whether or not any call existed.
            case 200003: {
                String callId = JsonUtils.getString(json, "callId");
                if (!StringUtils.isBlank(callId)) {
                    long caller = JsonUtils.getLong(json, "caller", 0L);
                    long callee = JsonUtils.getLong(json, "callee", 0L);
                    String msg = JsonUtils.getString(json, "msg");
                    if (CallChatManager.getOrCreateInstance(false) != null) {
                        if (caller > 0 && callee > 0) {
                            if (CallChatManager.getOrCreateInstance(false).callInfo.callerId == caller && CallChatManager.getOrCreateInstance(false).callInfo.videoId == callee) {
                                CallChatManager.getOrCreateInstance(false).hangUp(25);// 服务器请求挂断了
                            }
                        } else {
                            CallChatManager.getOrCreateInstance(false).hangUp(25);// 服务器请求挂断了
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("callId", callId);
                    intent.putExtra("msg", msg);
                    intent.putExtra("nofince", 169);
                    EventBus.getInstance().post(187, intent);
                }
                return false;
            }
            default:
                return false;
        }
    }

    /**
     * extraText is expected to hold an envelope such as {"type":100023,"result":{...}}; the inner
     * "result" object and the code go to handleServerEvent. A missing type reads as 0, which hits
     * the default branch and returns false, and a null parse result also returns false.
     */
    public static boolean handleServerResult(ChatExtra statusChat, boolean deleted) {
        JSONObject json = JsonUtils.parseObject(statusChat.extraText);
        if (json != null) {
            JSONObject result = JsonUtils.getJsonObject(json, "result");
            int event = JsonUtils.getInt(json, "type", 0).intValue();
            return handleServerEvent(false, statusChat, event, result, deleted);
        }
        return false;
    }

    /**
     * Location (5) and notice (8) chats carry the event payload directly in extraText, with
     * chat.type as the event code. All other types go through the type/result envelope.
     */
    public static boolean dispatchMessage(ChatExtra statusChat) {
        int type = statusChat.type;
        if (type != 5 && type != 8) {
            return handleServerResult(statusChat, false);
        }
        // 位置和通知类消息的 extraText 直接就是事件数据
        return handleServerEvent(true, statusChat, statusChat.type, JsonUtils.parseObject(statusChat.extraText), false);
    }

    /**
     * Every caller in this class passes a sendTime of 0; a null message is ignored.
     */
    public static void notifyMessage(IMMessage message, long sendTime, String label) {
        if (message != null) {
            PushMessageInfo.setPayload(message, sendTime, label);
        }
    }

    public static void onMessageRevoked(RevokeMsgNotification message) {
        if (message != null && message.getMessage() != null) {
            message.getMessage().getSessionType().equals(SessionTypeEnum.P2P);
        }
    }

    /**
     * Creates and starts a task queue whose consumer clears the unread count on ImMessageManager
     * each time a task finishes. Each call to init creates and starts another queue.
     */
    public static void init() {
        TaskQueue queue = new TaskQueue();
        queue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(app.callback.Task result) {
                ImMessageManager.getInstance().clearUnread();
            }
        });
        queue.start();
    }

    /**
     * Returns the stored value as is, or null when the message, its local extension or the key is
     * missing.
     */
    public static Object getLocalExtensionValue(IMMessage message, String key) {
        if (message != null) {
            Map<String, Object> map = message.getLocalExtension();
            if (map != null && map.containsKey(key)) {
                return map.get(key);
            }
        }
        return null;
    }

    /**
     * With create set, the sequence is ImMessageManager.nextMessageId plus the absolute value of
     * the uuid's hash, e.g. 1000 and hash -42 give 1042. It is stored as a string under
     * "MsgSequence", and extJson is merged in afterwards, so extJson's entries replace matching
     * keys. A null imMessage returns 0. Without create, extJson is checked before the message's
     * local extension, with 0 when neither has the key.
     */
    public static long resolveMsgSequence(ChatExtra chat, boolean create) {
        if (create) {
            if (chat.imMessage != null) {
                Long uid = ImMessageManager.nextMessageId();
                long sequence = uid + Math.abs(chat.imMessage.getUuid().hashCode());
                Map<String, Object> map = chat.imMessage.getLocalExtension();
                if (map == null) {
                    map = new HashMap<>(1);
                }
                map.put("MsgSequence", String.valueOf(sequence));
                if (chat.extJson != null && chat.extJson.size() > 0) {
                    map.putAll(chat.extJson);
                }
                chat.imMessage.setLocalExtension(map);
                return sequence;
            }
        } else {
            if (chat.extJson != null && chat.extJson.containsKey("MsgSequence")) {
                String key = chat.extJson.get("MsgSequence").toString();
                return StringUtils.parseLong(key, 0L);
            } else if (chat.imMessage != null && chat.imMessage.getLocalExtension() != null && chat.imMessage.getLocalExtension().containsKey("MsgSequence")) {
                String key = chat.imMessage.getLocalExtension().get("MsgSequence").toString();
                return StringUtils.parseLong(key, 0L);
            }
        }
        return 0L;
    }
}
