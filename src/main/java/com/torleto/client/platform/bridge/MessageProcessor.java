/*
 * Takes incoming peer-to-peer IM messages and state changes, turns them into ChatExtra records,
 * stores them through MessageDao and announces results on EventBus under numeric event codes. New
 * messages go from processMessage or handleMessages into handleP2pOrder, which filters and
 * relabels them by message type and then hands them to dispatchOrder. dispatchOrder decides the
 * retry value, tip messages, saving, payment records, UI events, call stats, notifications and
 * sounds. State changes go through applyOrderState, which only updates messages already stored
 * under the same uuid, and onAttachmentProgress turns upload progress into percentage events for
 * those stored rows.
 */
package com.torleto.client.platform.bridge;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.AppConfig;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.CallStats;
import com.torleto.client.call.SystemUsers;
import com.torleto.client.message.call.CallState;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.model.overt.PaymentChatInfo;
import com.torleto.client.platform.ActivityLifecycleTracker;
import com.torleto.client.platform.im.ImMessageHelper;
import com.torleto.client.platform.im.ImMessageHelper2;
import com.torleto.client.platform.im.ImMessageManager;
import com.torleto.client.platform.im.PaymentChatHelper;
import com.torleto.client.platform.im.PendingMessage;
import com.torleto.client.storage.AccountSettings;
import com.torleto.client.storage.ConversationSyncManager;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.storage.SettingsDao;
import com.torleto.client.task.TaskFactory;
import com.torleto.client.task.TaskManager;
import com.torleto.client.ui.NotificationHelper;
import com.torleto.client.ui.TextChecks;
import com.torleto.jtycore.R;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.libs.Media.MediaFileUtil;
import com.torleto.platform.tools.AlertManager;
import com.torleto.platform.tools.ResUtils;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import app.core.AppContext;
import app.json.JsonUtils;
import app.json.StringUtils;

import java.util.List;

/**
 * 消息处理过滤管理器
 */

public class MessageProcessor {


    /**
     * A message counts as handled only if it is P2P and its uuid is already stored; any non-P2P
     * message returns false and is later dropped by handleP2pOrder instead.
     */
    private boolean isP2pHandled(final IMMessage order) {
        if (order.getSessionType() != SessionTypeEnum.P2P) {
            return false;
        }

        return MessageDao.existsByUuid(order.getUuid());
    }

    /**
     * A null or empty list does nothing. Stored P2P messages are skipped so a replayed batch does
     * not save duplicates; the rest go through processMessage one by one in list order.
     */
    public void handleMessages(final List<IMMessage> orders) {
        if (orders == null || orders.size() <= 0) {
            return;
        }
        for (IMMessage order : orders) {
            if (!isP2pHandled(order)) {
                processMessage(order);
            }
        }
    }

    /**
     * Messages that cannot be converted to a ChatExtra are ignored; the rest are applied as a
     * state change to their stored row.
     */
    public void updateOrder(IMMessage order) {
        ChatExtra chat = ImMessageHelper.convertToChatData(order);
        if (null == chat) {
            return;
        }
        applyOrderState(chat);
    }


    /**
     * Updates a stored message instead of creating one. It returns early when createdAt or
     * updatedAt is set, or when no stored row matches chat.prefix as uuid, and in those cases no
     * event is posted.
     */
    public void applyOrderState(ChatExtra chat) {
        if (chat.createdAt > 0 || chat.updatedAt > 0) {
            return;
        }

        // serverId is overwritten with the local row id found for the uuid, and that id is carried
        // in every event below.
        chat.serverId = MessageDao.findIdByUuid(chat.prefix);
        if (chat.serverId <= 0) {
            return;
        }

        // System senders get their display name as the title.
        if (SystemUsers.isSystemUser(chat.sendTime)) {
            chat.title = SystemUsers.getName(chat.sendTime);
        }


        // Status 3 removes the stored message and then still posts both state events at the end.
        if (chat.status == 3) {
            MessageDao.markRemoved(chat.sendTime, chat.prefix);

        } else {


            // For any status other than 3, only level 0 messages are updated; other levels return
            // here with no write and no event.
            if (chat.level != 0) {
                return;
            }

            MessageDao.updateStatusAndTime(chat.serverId, chat.status, chat.uid);


            // The row is written first, and only then does ImMessageManager get the updated chat
            // for resend handling.
            ImMessageManager.getInstance().resend(chat);

            // Status 1 with an attachment stores the attachment and posts a progress event fixed
            // at 100 percent with the url and, when present, the thumbnail url. This is the only
            // place 100 is reported, because onAttachmentProgress caps at 99.
            if (chat.status == 1 && chat.attachment != null) {
                MessageDao.saveBlob(chat.serverId, chat.attachment, 1);
                Intent data = new Intent();
                data.putExtra("nofince", 182);
                data.putExtra("uid", chat.sendTime);
                data.putExtra("msgID", chat.prefix);
                data.putExtra("", chat.createdAt);
                data.putExtra("localID", chat.serverId);
                data.putExtra("percent", 100);
                data.putExtra("url", chat.attachment.url);
                String thumbUrl = chat.attachment.thumbUrl;
                if (thumbUrl != null) {
                    data.putExtra("thumbUrl", thumbUrl);
                }
                EventBus.getInstance().post(179, data);
            }
        }


        // Both events carry the same uid, local id, uuid and status but are posted under codes 178
        // and 179, in that order.
        Intent data = new Intent();
        data.putExtra("nofince", 171);
        data.putExtra("uid", chat.sendTime);
        data.putExtra("localID", chat.serverId);
        data.putExtra("msgID", chat.prefix);
        data.putExtra("state", chat.status);
        EventBus.getInstance().post(178, data);


        Intent data2 = new Intent();
        data2.putExtra("nofince", 170);
        data2.putExtra("uid", chat.sendTime);
        data2.putExtra("msgID", chat.prefix);
        data2.putExtra("localID", chat.serverId);
        data2.putExtra("state", chat.status);

        EventBus.getInstance().post(179, data2);

    }


    /**
     * True for level 0, type 7 chats whose prefix ImMessageHelper.hasMessage reports;
     * handleP2pOrder stops on these once handleServerResult has run.
     */
    private static boolean isCustomOrder(ChatExtra chat) {
        return chat.level == 0 && chat.type == 7 && ImMessageHelper.hasMessage(chat.prefix);
    }

    /**
     * Types 110 and 111 take the callback's call mode, 115 is fixed at 2, and any other type asks
     * for the chat mode of chat.sendTime and createdAt. In dispatchOrder a result of 2 turns
     * status 5 into 6, clears a positive systemMsg and skips call stats and notifications, and any
     * nonzero result posts an extra 179 event.
     */
    int resolveOrderType(ChatExtra chat) {
        if (chat.type == 110) {
            return AppContext.getInstance().callback.getCallMode();
        } else if (chat.type == 111) {
            return AppContext.getInstance().callback.getCallMode();
        } else if (chat.type == 115) {
            return 2;
        } else {
            return AppContext.getInstance().callback.getChatMode(chat.sendTime, chat.createdAt);
        }
    }


    /**
     * Entry point for one received message: isHistory false, sync true and sendToUI false, so a
     * text message has its type reset to 0 and each media message gets its fixed type and label.
     */
    public void processMessage(IMMessage order) {
        ChatExtra chat = ImMessageHelper.convertToChatData(order);
        if (null == chat) {
            return;
        }
        handleP2pOrder(chat, false, true, false);
    }


    /**
     * Same as applyOrderState, for a ChatExtra the caller has already built.
     */
    public void refreshOrder(ChatExtra chat) {
        applyOrderState(chat);
    }

    /**
     * Ignores a null notification or one without a message, and passes the rest to
     * ImMessageHelper.
     */
    public void handleRevoke(RevokeMsgNotification order) {
        if (null == order || order.getMessage() == null) {
            return;
        }

        ImMessageHelper.onMessageRevoked(order);


    }

    /**
     * Looks the message up by uuid. It prefers the ChatExtra held by a pending send record and
     * stamps that record's sendTime with the current time, and only converts the message itself
     * when no record exists or the record holds no chat.
     */
    public void onAttachmentProgress(AttachmentProgress order) {
        IMMessage message = ImMessageHelper.queryMessageByUuid(order.getUuid());
        if (message == null) {
            return;
        }
        ChatExtra chat = null;

        PendingMessage r = ImMessageManager.getInstance().findRecord(message);
        if (r != null) {
            chat = r.getMessage();
            r.sendTime = System.currentTimeMillis();
        }
        if (chat == null) {
            chat = ImMessageHelper.convertToChatData(message);
        }
        if (chat == null) {
            return;
        }
        // Progress is reported only for messages that already have a stored row.
        long id = MessageDao.findIdByUuid(message.getUuid());
        if (id <= 0) {
            return;
        }
        Intent data = new Intent();
        double transferred = order.getTransferred();
        double total = order.getTotal();
        // Truncated whole percent: for example, 512 of 2048 bytes gives 25, and 2047 of 2048 gives
        // 99.
        int percent = (int) (transferred * 1F / total * 100);

        data.putExtra("nofince", 182);
        data.putExtra("uid", chat.sendTime);
        data.putExtra("msgID", message.getUuid());
        data.putExtra("", chat.createdAt);
        data.putExtra("localID", id);

        // A finished transfer is reported as 99 and the local MsgMediaCompute value is parsed at
        // that point; the 100 percent event comes only from applyOrderState when status 1 arrives
        // with an attachment.
        if (percent == 100) {
            data.putExtra("percent", 99);


            Object o = ImMessageHelper.getLocalExtensionValue(message, "MsgMediaCompute");
            if (o != null) {
                MediaFileUtil.parseCompute(o.toString());
            }

        } else {
            data.putExtra("percent", percent);
        }

        EventBus.getInstance().post(179, data);
    }


    /**
     * Only P2P chats go on. With sync set, chats flagged as inside messages (MsgInsideState "1")
     * or from a sender CallDataHolder reports as busy are dropped, and each message type is then
     * normalised; a type not listed in the switch stops processing here.
     */
    public void handleP2pOrder(final ChatExtra chat, boolean isHistory, boolean sync, boolean sendToUI) {
        if (chat.sessionType != SessionTypeEnum.P2P) {
            return;
        }

        if (sync) {
            //内部消息
            Object value = ImMessageHelper.getLocalExtensionValue(chat.imMessage, "MsgInsideState");
            if ("1".equals(value)) {
                return;
            }
            if (CallDataHolder.getInstance().isBusy(chat.sendTime)) {
                return;
            }

            if (chat.sessionType == SessionTypeEnum.P2P) {

                switch (chat.msgType) {
                    case text:
                        // Text kept away from the UI is forced to type 0, and text from a
                        // non-system sender is cleared and then notified through TextChecks with
                        // the label and sender.
                        if (!sendToUI) {
                            chat.type = 0;
                        }

                        if (!SystemUsers.isSystemUser(chat.sendTime)) {
                            TextChecks.clearText(chat.label, chat.sendTime, 1);
                            TextChecks.notifyText(chat.label, chat.sendTime, 1);
                        }
                        break;
                    case image:
                        // Image, video, audio, location and file chats keep an existing nonzero
                        // type when sendToUI is set; otherwise they get fixed types 1, 2, 3, 5 and
                        // 6, audio also gets subType 1, and every one except file gets a localized
                        // preview label.
                        if (sendToUI && chat.type != 0) {
                        } else {
                            chat.type = 1;
                            chat.label = ResUtils.getString(R.string.chating_msg_text_image_ta);
                        }

                        break;
                    case video:
                        if (sendToUI && chat.type != 0) {
                        } else {
                            chat.type = 2;
                            chat.label = ResUtils.formatResString(R.string.chating_msg_text_video_ta, new Object[]{});
                        }
                        break;
                    case audio:
                        if (sendToUI && chat.type != 0) {
                        } else {
                            chat.type = 3;
                            chat.subType = 1;
                            chat.label = ResUtils.formatResString(R.string.chating_msg_text_sound_ta, new Object[]{});
                        }
                        break;
                    case location:
                        if (sendToUI && chat.type != 0) {
                        } else {
                            chat.type = 5;
                            chat.label = ResUtils.getString(R.string.chating_msg_text_local_ta);
                        }
                        break;

                    case file:
                        if (sendToUI && chat.type != 0) {
                        } else {
                            chat.type = 6;
                        }
                        break;
                    case custom: {
                        // Custom chats continue only if handleServerResult accepts them and
                        // isCustomOrder is false.
                        boolean sysExt = ImMessageHelper.handleServerResult(chat, true);

                        if (!sysExt) {
                            return;
                        }
                        if (isCustomOrder(chat)) {
                            //不作处理
                            return;
                        }


                    }
                    break;

                    default:
                        return;
                }
            }
        }

        // For a non-system sender whose user detail is enabled, a delay task for that sender is
        // queued before dispatch.
        if (!SystemUsers.isSystemUser(chat.sendTime)) {
            UserDetail detail = CallDataHolder.getInstance().getUserDetail(chat.sendTime, true);
            if (detail.isEnabled()) {
                TaskManager.getInstance().addTask(TaskFactory.createDelayTask(chat.sendTime));
            }
        }

        // systemMsg starts at 1, so dispatchOrder will look up the account's ring setting unless
        // mode, VIP status, type or isSelf clears it.
        dispatchOrder(chat, 1);

    }


    /**
     * Returns true once a message with a local row id has been processed. It returns false for a
     * bl duplicate or when no row id exists, and it returns true early, without saving, in a
     * non-release build where retry ends below 1.
     */
    private boolean dispatchOrder(ChatExtra chat, int systemMsg) {
        // isSelf starts as sender equals the current user. With no extraText it is also true for
        // an admin sender; with extraText it is also true when the uid inside its result object
        // belongs to an admin.
        boolean isSelf = chat.sendTime == UserSession.userId;

        if (StringUtils.isEmpty(chat.extraText)) {
            isSelf = CallDataHolder.getInstance().isAdmin(chat.sendTime) ? true : isSelf;
        } else {
            JSONObject extra = JSON.parseObject(chat.extraText);
            JSONObject result = JsonUtils.getJsonObject(extra, "result");
            if (result != null) {
                long uid = StringUtils.parseLong(JsonUtils.getString(result, "uid"), 0);
                isSelf = CallDataHolder.getInstance().isAdmin(uid) ? true : isSelf;
            }
        }


        int ty = resolveOrderType(chat);
        // In mode 2, status 5 becomes 6 and a positive systemMsg is cleared, so the message never
        // rings.
        if (ty == 2) {
            if (chat.status == 5) {
                chat.status = 6;
            }
            systemMsg = systemMsg > 0 ? 0 : systemMsg;
        }

        // VIP users never get a positive systemMsg; a negative value is left as it is.
        if (systemMsg >= 0 && UserSession.isVip()) {
            systemMsg = 0;
        }


        // The bl fields are read before the duplicate check. A chat whose bl id and bl type are
        // both positive and already stored for this sender is dropped before anything is saved.
        if (chat.chatJson != null) {
            chat.readBlFields();
            if (chat.blId > 0 && chat.blType > 0 && MessageDao.existsByChatAndFlags(chat.sendTime, chat.blId, chat.blType)) {
                return false;
            }

            chat.readChargeFields();
        }


        // Chats with createdAt or updatedAt set get retry 1 and skip the whole counting, tip and
        // save block; only the event part below runs, using whatever serverId they already have.
        if (chat.createdAt > 0) {
            chat.retry = 1;
        } else if (chat.updatedAt > 0) {
            chat.retry = 1;
        } else {
            // Types 110 to 114 get retry 1 directly.
            switch (chat.type) {
                case 110:
                case 111:
                case 112:
                case 113:
                case 114:
                    chat.retry = 1;
                    break;
            }

            // Here retry 0 means not yet decided. Level 1 chats other than types 7 and 121 from
            // non-system senders take the sender's call count. Types 7 and 121, and every
            // non-level-1 chat, get 1, mark the conversation synced and cache a count of 1.
            if (chat.retry == 0) {
                if (chat.level == 1) {
                    if (chat.type != 7 && chat.type != 121) {
                        if (SystemUsers.isSystemUser(chat.sendTime)) {
                            chat.retry = 1;
                        } else {
                            int value = CallDataHolder.getInstance().getCallCount(chat.sendTime);
                            if (value == -1) {
                                // count not cached yet
                                boolean isWaiting = CallDataHolder.getInstance().isWaiting(chat.sendTime);
                                if (isWaiting) {
                                    value = 1;
                                    CallDataHolder.getInstance().setCallCount(chat.sendTime, value);
                                } else {
                                    value = ConversationSyncManager.getRecordCount(chat.sendTime, 0);
                                    CallDataHolder.getInstance().setCallCount(chat.sendTime, value);
                                }
                            }
                            // Type 122 is raised to at least 1: a count of 0 gives retry 1 for
                            // type 122 but 0 for any other type.
                            if (chat.type == 122 && value < 1) {
                                chat.retry = 1;
                            } else {
                                chat.retry = value;
                            }
                            // Outside release builds, a retry below 1 ends dispatch here with true
                            // and nothing is saved.
                            if (!AppConfig.isRelease() && chat.retry < 1) {
                                return true;
                            }
                        }
                    } else {
                        chat.retry = 1;
                        ConversationSyncManager.markSynced(chat.sendTime);
                        CallDataHolder.getInstance().setCallCount(chat.sendTime, 1);
                        CallStats.notifyChatMessage(chat);
                    }
                } else {
                    chat.retry = 1;
                    ConversationSyncManager.markSynced(chat.sendTime);
                    CallDataHolder.getInstance().setCallCount(chat.sendTime, 1);
                }

                // A positive retry is written as the status for this sender's chat through
                // setStatusByChatId.
                if (chat.retry > 0) {
                    MessageDao.setStatusByChatId(chat.sendTime, chat.retry);
                }
            }

            chat.counter = ConversationSyncManager.getCounter(chat.sendTime, 0);

            // Own or admin messages are stored with status 6.
            if (isSelf) {
                chat.status = 6;
            }


            // Sender values 1 to 69 and above 74 qualify, while 0, negatives and 70 to 74 skip the
            // tip logic. For a level 1 chat, when getInt12 returns 1 or 3, a sender with no detail
            // or nickname gets a timed task with getInt13 as its mode; otherwise a tip may be
            // saved.
            if ((chat.sendTime > 0 && chat.sendTime < 70) || chat.sendTime > 74) {
                if (chat.level == 1) {
                    int probe = SettingsDao.getInt12();

                    if (probe == 1 || probe == 3) {

                        int mode = SettingsDao.getInt13();

                        UserDetail user = CallDataHolder.getInstance().getUserDetail(chat.sendTime, true);
                        if (user == null || StringUtils.isEmpty(user.nickname)) {
                            TaskManager.getInstance().addTask(TaskFactory.createTimedTask(chat.sendTime, mode));
                        } else {

                            // Mode 2 saves a tip whenever the sender has no pending count. Mode 1
                            // does the same only when the user's status is 2, and any other mode
                            // adds nothing. The tip is extra 19 unless role is 1, which gives 18.
                            if (mode == 2) {
                                if (ConversationSyncManager.getPendingCount(chat.sendTime) == 0) {

                                    ChatExtra tip = null;
                                    if (user.role != 1) {
                                        tip = ImMessageHelper2.createExtra(chat.sendTime, 19);

                                    } else {
                                        tip = ImMessageHelper2.createExtra(chat.sendTime, 18);
                                    }
                                    // The tip is stored as level 1, the sync state is set to 1 so
                                    // the next message finds it, and event 179 announces the tip
                                    // row.
                                    tip.level = 1;
                                    MessageDao.saveMessage(tip);
                                    ConversationSyncManager.setSyncState(chat.sendTime, 1);
                                    Intent data = new Intent();
                                    data.putExtra("nofince", 168);
                                    data.putExtra("", tip.createdAt);
                                    data.putExtra("localID", tip.serverId);
                                    data.putExtra("uid", tip.sendTime);
                                    EventBus.getInstance().post(179, data);
                                }
                            } else if (mode == 1) {

                                if (user.status == 2) {
                                    if (ConversationSyncManager.getPendingCount(chat.sendTime) == 0) {
                                        ChatExtra tip2 = null;
                                        if (user.role != 1) {
                                            tip2 = ImMessageHelper2.createExtra(chat.sendTime, 19);

                                        } else {
                                            tip2 = ImMessageHelper2.createExtra(chat.sendTime, 18);
                                        }
                                        tip2.level = 1;
                                        MessageDao.saveMessage(tip2);
                                        ConversationSyncManager.setSyncState(chat.sendTime, 1);
                                        Intent data = new Intent();
                                        data.putExtra("nofince", 168);
                                        data.putExtra("", tip2.createdAt);
                                        data.putExtra("localID", tip2.serverId);
                                        data.putExtra("uid", tip2.sendTime);
                                        EventBus.getInstance().post(179, data);
                                    }

                                }
                            }


                        }
                    }

                }
            }
            // The incoming chat is saved after any tip, so the tip row is stored first.
            MessageDao.saveMessage(chat);
        }

        // Everything below runs only for a chat with a local row id.
        if (chat.serverId > 0) {

            // Level 0, type 7 chats never ring.
            if (systemMsg > 0 && chat.level == 0 && chat.type == 7) {
                systemMsg = 0;
            }

            // A positive systemMsg becomes the account's ring setting from getValue3(3), zero
            // stays silent, and a negative value is kept and also used as ringSetting.
            int ringSetting = 0;
            if (systemMsg > 0) {
                ringSetting = AccountSettings.getValue3(3);
                systemMsg = ringSetting;
            } else if (systemMsg >= 0) {
                ringSetting = 0;
                systemMsg = 0;
            } else {
                ringSetting = systemMsg;
            }
            long sendTime2 = chat.createdAt;

            if (!isSelf) {
                if (ringSetting > 0 && systemMsg > 0) {
                    switch (systemMsg) {
                        case 1:
                            if (ringSetting == 2) {
                                systemMsg = 0;
                            }
                            break;
                        case 2:
                            if (ringSetting == 1) {
                                systemMsg = 0;
                            }
                            break;
                        case 3:
                            if (ringSetting != 3) {
                                systemMsg = ringSetting;
                            }
                            break;
                    }
                }
            } else {
                // Own or admin messages never ring.
                systemMsg = 0;
            }


            // Types 110 and 111 each post one state event, under 181 and 182, and add to the video
            // or gift count on status 5; every other type goes through the payment, event and
            // stats handling below.
            if (chat.type == 110) {

                Intent data = new Intent();
                data.putExtra("nofince", 168);
                data.putExtra("localID", chat.serverId);
                data.putExtra("state", chat.status);
                EventBus.getInstance().post(181, data);

                if (chat.status == 5) {
                    CallStats.addVideoCount(1);
                }
            } else if (chat.type == 111) {

                Intent data = new Intent();
                data.putExtra("nofince", 168);
                data.putExtra("localID", chat.serverId);
                data.putExtra("state", chat.status);
                EventBus.getInstance().post(182, data);
                if (chat.status == 5) {
                    CallStats.addGiftCount(1);
                }
            } else {

                // Type 118 with subType 0 clears the sender's chat state.
                if (chat.type == 118 && chat.subType == 0) {
                    ImMessageHelper2.clearChatState(chat.sendTime);
                }

                // Supported level 1 chats record charge info. With profit, a missing conversation
                // record gets a type 13 chat record and its pending state cleared, and then the
                // chat's charge is saved; without profit, a PaymentChatInfo with no chat set is
                // saved.
                if (chat.level == 1 && chat.isSupportedType()) {
                    PaymentChatInfo chatVo = new PaymentChatInfo();

                    if (chat.hasProfit()) {

                        if (!ConversationSyncManager.hasRecord(chat.sendTime, 0)) {
                            ImMessageHelper2.insertChatRecord(chat.sendTime, 13);
                            ConversationSyncManager.clearPendingState(chat.sendTime);
                        }
                        chatVo.setPaymentChat(chat);
                        PaymentChatHelper.saveChatCharge(chat.sendTime, chatVo);


                    } else {
                        ConversationSyncManager.saveChargeInfo(chat.sendTime, chatVo);
                    }
                }


                // Event 178 always fires for these types; the 180 event below fires only for a
                // fresh chat with no timestamps and retry still 0.
                Intent data = new Intent();
                data.putExtra("nofince", 173);
                data.putExtra("localID", chat.serverId);
                data.putExtra("state", chat.status);
                EventBus.getInstance().post(178, data);


                if (chat.createdAt <= 0 && chat.updatedAt <= 0 && chat.retry == 0) {
                    Intent data2 = new Intent();
                    data2.putExtra("nofince", 171);
                    data2.putExtra("localID", chat.serverId);
                    data2.putExtra("state", chat.status);
                    EventBus.getInstance().post(180, data2);
                }
                // Any mode other than 0 also posts event 179 with the sender as uid.
                if (ty != 0) {
                    Intent data2 = new Intent();
                    data2.putExtra("nofince", 168);
                    data2.putExtra("", chat.createdAt);
                    data2.putExtra("localID", chat.serverId);
                    data2.putExtra("uid", chat.sendTime);
                    EventBus.getInstance().post(179, data2);
                }


                // Outside mode 2, a level 1 chat that is not the user's own is cached as a
                // CallState built from its createdAt, updatedAt and sender.
                if (ty != 2 && chat.level == 1) {
                    if (chat.type == 111) {
                        CallStats.addAudioCount(1);
                    } else if (!isSelf) {
                        CallState st = new CallState();
                        st.duration = chat.createdAt;
                        st.endTime = chat.updatedAt;

                        st.update(chat.sendTime, 1);

                        st.startTime = chat.sendTime;
                        CallStats.cacheCount(st, true);
                    }
                }

            }


            // A notification is shown only for a fresh level 1 chat outside mode 2, when no
            // activity is open and the account is signed in, and it is passed the resolved
            // systemMsg.
            if (ty != 2) {
                if (chat.level == 1) {

                    if (!ActivityLifecycleTracker.hasActivities() && AccountSettings.isSignIn()) {
                        if (chat.createdAt <= 0 && chat.updatedAt <= 0) {
                            NotificationHelper.showChatNotification(systemMsg, chat, false);
                        }
                    }

                }
            }

            // A positive systemMsg plays sound 6 when AccountSettings.isLongType is true and sound
            // 0 otherwise, with systemMsg as the second argument.
            if (systemMsg > 0) {
                if (AccountSettings.isLongType()) {
                    AlertManager.getInstance().playSound(6, systemMsg);
                } else {
                    AlertManager.getInstance().playSound(0, systemMsg);
                }
            }
            return true;

        }


        return false;
    }
}
