package com.torleto.client.storage;

import app.json.JsonUtils;
import app.json.KeyValueStore;
import app.json.StringUtils;

import com.torleto.client.app.UserSession;
import com.torleto.client.entity.course.LessonTag;
import com.torleto.client.model.overt.PaymentChatInfo;

/**
 * The signed-in account's state of each private conversation, by the partner's user id: the sync
 * state (0 new, 1 a greeting tip was added, 2 the user has sent in it), how many messages the user
 * sent, the love count the quota counts, whether sending is open, the top flag, the record count
 * the chat list shows, the charge of the last paid message and the partner's last replay order;
 * and the paid unlock of the conversation (PaymentService.loadPaymentParams: it opens sending, and its
 * order is the spend side the next messages carry).
 */
public class ConversationSyncManager extends KeyValueStore {

	static String name() {
		return "conversation" + UserSession.userId;
	}

	private static int get(String field, long uid, int def) {
		return getInt(name(), field + uid, def);
	}

	private static void put(String field, long uid, int value) {
		setInt(name(), field + uid, value);
	}

	/** The user sent a message in the conversation. */
	public static void syncConversation(long uid) {
		put("send_", uid, get("send_", uid, 0) + 1);
		put("sync_", uid, 2);
	}

	public static int getSendCount(long uid) {
		return get("send_", uid, 0);
	}

	public static int getSyncState(long uid) {
		return get("sync_", uid, 0);
	}

	public static void setSyncState(long uid, int state) {
		put("sync_", uid, state);
	}

	public static int getPendingCount(long uid) {
		return getSyncState(uid);
	}

	public static int getReplyState(long uid, int def) {
		return get("sync_", uid, def);
	}

	public static void clearPendingState(long uid) {
		remove(name(), "sync_" + uid);
	}

	public static int getNotifyCategory(long uid) {
		return get("notify_", uid, 0);
	}

	public static int getLoveCount(long uid, int def) {
		return get("love_", uid, def);
	}

	public static void consumeQuota(long uid) {
		put("love_", uid, get("love_", uid, 0) + 1);
	}

	public static boolean isSendAllowed(long uid) {
		return get("allowed_", uid, 0) == 1;
	}

	public static void setSendAllowed(long uid, int allowed) {
		put("allowed_", uid, allowed);
	}

	public static void updateTopFlag(long uid, int top) {
		put("top_", uid, top);
	}

	public static int getCounter(long uid, int def) {
		return get("top_", uid, def);
	}

	public static void markSynced(long uid) {
		put("record_", uid, 1);
	}

	public static int getRecordCount(long uid, int def) {
		return get("record_", uid, def);
	}

	public static boolean hasRecord(long uid, int def) {
		return getRecordCount(uid, def) > 0;
	}

	public static PaymentChatInfo getPaymentChatInfo(long uid) {
		PaymentChatInfo info = JsonUtils.parseObject(getString(name(), "payment_" + uid, null), PaymentChatInfo.class);
		return info != null ? info : new PaymentChatInfo();
	}

	public static void savePaymentInfo(long uid, PaymentChatInfo info) {
		setString(name(), "payment_" + uid, info.toString());
	}

	/** A message without profit: its charge info replaces the stored one. */
	public static void saveChargeInfo(long uid, PaymentChatInfo info) {
		savePaymentInfo(uid, info);
	}

	public static long getReplayOrder(long uid) {
		return getLong(name(), "replay_" + uid, 0);
	}

	public static void saveReplayOrder(long uid, long orderId) {
		setLong(name(), "replay_" + uid, orderId);
	}

	public static void updateStatus(long uid, int status) {
		put("allowed_", uid, status);
	}

	public static void saveTag(long uid, LessonTag tag) {
		setString(name(), "orderTag_" + uid, JsonUtils.toJsonString(tag));
		PaymentChatInfo info = getPaymentChatInfo(uid);
		info.setOrdid(StringUtils.parseLong(tag.name, 0L));
		info.setProfitValue(tag.weight);
		savePaymentInfo(uid, info);
	}
}
