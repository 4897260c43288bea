package com.torleto.client.call;

import android.content.Intent;

import com.torleto.client.message.call.CallState;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.storage.MessageDao;
import com.torleto.platform.events.piping.EventBus;

import java.util.Locale;

/**
 * Unread counts behind the main tab badges: chat messages (audioCount), likes (giftCount, type
 * 111 rows) and comments (videoCount, type 110 rows), and the time texts of the timers.
 */
public class CallStats {
	public static int audioCount = 0;
	public static int giftCount = 0;
	public static int videoCount = 0;

	public static synchronized void resetCounts(boolean notify) {
		audioCount = 0;
		giftCount = 0;
		videoCount = 0;
		if (notify) {
			notifyCountsChanged();
		}
	}

	/** Reads the unread counts from the message store. */
	public static synchronized void loadCounts() {
		audioCount = MessageDao.countActivePending();
		giftCount = MessageDao.countType111();
		videoCount = MessageDao.countType110();
	}

	/**
	 * Posts event 172 with 168, on which the messages tab page redraws its badges, and event 169
	 * with 172, on which the main screen redraws the bottom bar's badge.
	 */
	public static void notifyCountsChanged() {
		Intent intent = new Intent();
		intent.putExtra("nofince", 168);
		EventBus.getInstance().post(172, intent);
		EventBus.getInstance().post(169, new Intent().putExtra("nofince", 172));
	}

	public static synchronized int getTotalCount() {
		return audioCount + giftCount + videoCount;
	}

	public static synchronized void addAudioCount(int count) {
		audioCount += count;
		notifyCountsChanged();
	}

	public static synchronized void subtractAudioCount(int count) {
		audioCount = Math.max(0, audioCount - count);
		notifyCountsChanged();
	}

	public static synchronized void resetAudioCount() {
		audioCount = 0;
		notifyCountsChanged();
	}

	public static synchronized void addGiftCount(int count) {
		giftCount += count;
		notifyCountsChanged();
	}

	public static synchronized void addVideoCount(int count) {
		videoCount += count;
		notifyCountsChanged();
	}

	/** The unread messages of a chat were read or removed: they leave the chat count. */
	public static synchronized void addCallRecord(long chatId, int unread) {
		audioCount = Math.max(0, audioCount - unread);
		notifyCountsChanged();
	}

	public static void addCallRecordAndNotify(long chatId, int unread, boolean clearStore, boolean clearNotice) {
		addCallRecord(chatId, unread);
	}

	/** As addCallRecord, for a group (type 1) or room (type 2) chat. */
	public static void reduceCount(int type, long chatId, int unread) {
		addCallRecord(chatId, unread);
	}

	public static void reduceCountAndNotify(int type, long chatId, int unread, boolean clearStore, boolean clearNotice) {
		addCallRecordAndNotify(chatId, unread, clearStore, clearNotice);
	}

	/** A received message that is not the user's own counts as one unread. */
	public static void cacheCount(CallState state, boolean notify) {
		synchronized (CallStats.class) {
			audioCount += state.status;
		}
		if (notify) {
			notifyCountsChanged();
		}
	}

	public static void notifyChatMessage(ChatExtra chat) {
		addAudioCount(1);
	}

	/** After the offline messages were loaded the counts are read again. */
	public static void syncUnsentMessages() {
		loadCounts();
		notifyCountsChanged();
	}

	/** "mm:ss", or "h:mm:ss" from an hour on. */
	public static String formatSeconds(long seconds) {
		if (seconds >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return formatClock(seconds);
	}

	public static String formatClock(long seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** A recording length, as 12". */
	public static String formatDuration(long seconds) {
		return seconds + "\"";
	}

	public static String keyPrefix(long seconds) {
		return formatClock(seconds);
	}
}
