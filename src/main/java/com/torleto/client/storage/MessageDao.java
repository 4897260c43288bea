package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.UserSession;
import com.torleto.client.entity.course.CourseItem;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.parser.ResponseParser;
import com.torleto.client.model.param.ChatParam;
import com.torleto.client.model.param.OrderParams;
import com.torleto.client.platform.im.ImMessageHelper;
import com.torleto.client.ui.PrivateMessageHelper;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import app.json.DatabaseHelper;
import app.json.DateUtil;
import app.json.JsonUtils;
import app.json.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Data access for messages
 */
public class MessageDao extends DatabaseHelper
{
	/**
	 * Save message
	 *
	 * @param chatExtra chat message
	 * @return saved id
	 */
	public static long saveMessage(final ChatExtra chatExtra)
	{
		// Upsert. With an empty remark the row is keyed by serverId: a positive serverId updates
		// that row, otherwise a new row is inserted and its id is written back into
		// chatExtra.serverId. With a remark, int16 is the key and every row sharing it is updated.
		ContentValues cv = new ContentValues();
		cv.put("data1", chatExtra.prefix);
		cv.put("int1", chatExtra.sendTime);
		// data2 is only written when title is non-null, so an update never clears a stored title.
		if (chatExtra.title != null)
			cv.put("data2", chatExtra.title);
		cv.put("int2", chatExtra.status);
		cv.put("int4", chatExtra.type);
		cv.put("int3", chatExtra.retry);
		cv.put("int5", chatExtra.subType);
		cv.put("text1", chatExtra.label);
		// A zero or negative offset is stored as 0.
		cv.put("data4", chatExtra.offset <= 0 ? 0 : chatExtra.offset);
		// data3 always gets a value: a uid of 0 or less is replaced with the current time in
		// seconds. listRecentUnprocessed and listType120 later compare data3 with the clock in
		// seconds.
		cv.put("data3", chatExtra.uid <= 0 ? DateUtil.currentSeconds() : chatExtra.uid);

		cv.put("int6", chatExtra.level);

		cv.put("int7", chatExtra.msgType.getValue());
		cv.put("int8", chatExtra.sessionType.getValue());
		// A null extraText is stored as an empty string.
		cv.put("blob3", chatExtra.extraText == null ? "" : chatExtra.extraText);
		cv.put("int9", chatExtra.counter);
		cv.put("int10", chatExtra.blId);
		cv.put("int11", chatExtra.blType);

		// text3 is only written when positive, so on update a zero replayProfit leaves the stored
		// value in place.
		if (chatExtra.replayProfit > 0)
			cv.put("text3", chatExtra.replayProfit);

		cv.put("int15", chatExtra.ratio);
		// 唯一标识ID
		cv.put("int16", chatExtra.remark);
		cv.put("text2", chatExtra.tag);
		cv.put("int17", chatExtra.extraCount);

		// blob1, blob2 and blob4 are only written when present, so an update keeps any stored
		// attachment or JSON the bean lacks.
		if (chatExtra.attachment != null)
			cv.put("blob1", chatExtra.attachment.toString());

		// chat data
		if (chatExtra.chatJson != null)
			cv.put("blob2", chatExtra.getChatJsonString());
		if (chatExtra.extJson != null)
			cv.put("blob4", chatExtra.getExtJsonString());

		if (StringUtils.isEmpty(chatExtra.remark))
		{
			if (chatExtra.serverId > 0)
				return getUserDb().update("dtable1_4", cv, "id=?", new String[]{String.valueOf(chatExtra.serverId)}) > 0 ? chatExtra.serverId : 0;
			else
				chatExtra.serverId = getUserDb().insert("dtable1_4", cv);

			return chatExtra.serverId;
		}
		else
		{
			String where = "int16=?";
			final Cursor cursor = getUserDb().query("dtable1_4", null, where, new String[]{chatExtra.remark});

			if (cursor != null && cursor.getCount() > 0)
			{
				DatabaseHelper.closeCursor(cursor);
				// This path returns the bean's serverId, not the id of the updated row, so it is 0
				// when the bean never had one.
				return getUserDb().update("dtable1_4", cv, where, new String[]{chatExtra.remark}) > 0 ? chatExtra.serverId : 0;
			}
			else
			{
				DatabaseHelper.closeCursor(cursor);
				// Assigns the new row id to the bean and returns it.
				return chatExtra.serverId = getUserDb().insert("dtable1_4", cv);
			}
		}
	}

	/**
	 * Delete message
	 *
	 * @param sendTime chat ID
	 * @param data1    tag of server response
	 * @return success or failure
	 */
	public static boolean markRemoved(final long sendTime, final String data1)
	{
		// The same where clause serves the lookup and the update below. It only matches rows with
		// int6 = 0 that are not already at int2 = 3.
		final StringBuilder sb = new StringBuilder();
		sb.append("int6");
		sb.append("=0").append(" and ");
		sb.append("int2");
		sb.append("<>3").append(" and ");
		sb.append("int1");
		sb.append("=? and ");
		sb.append("data1");
		sb.append("=?");

		final Cursor cursor = getUserDb().query("dtable1_4", new String[]{"id", "int4", "blob1"}, sb.toString(), new String[]{String.valueOf(sendTime), data1});

		long id = 0;
		int code = 0;
		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				id = cursor.getLong(0);
				// int4 is read as text and parsed, so a non-numeric value counts as type 0 and
				// takes the mark path.
				code = StringUtils.toInt(cursor.getString(1), 0);
			}

			DatabaseHelper.closeCursor(cursor);
		}

		if (id > 0)
		{
			// Types 34, 35 and 36 are deleted outright. Every other type is kept and marked with
			// int2 = 3. The delete path returns true whatever removeMessage returns.
			if (code == 34 || code == 35 || code == 36)
			{
				removeMessage(id);
			}
			else
			{
				final ContentValues cv = new ContentValues();
				cv.put("int2", 3);
				// The update uses the full where clause, so it marks every matching row, not only
				// the first one read above.
				int res = getUserDb().update("dtable1_4", cv, sb.toString(), new String[]{String.valueOf(sendTime), data1});
				sb.setLength(0);
				return res > 0;
			}

			return true;
		}

		return false;
	}

	/**
	 * Set field int3 of a chat
	 *
	 * @param sendTime chat ID
	 * @param status   value
	 * @return success or failure
	 */
	public static boolean setStatusByChatId(final long sendTime, final int status)
	{
		final ContentValues cv = new ContentValues();
		cv.put("int3", status);
		// Writes int3 on every row of the chat, not on a single record.
		return getUserDb().update("dtable1_4", cv, "int1=?", new String[]{String.valueOf(sendTime)}) > 0;
	}

	/**
	 * Update message status
	 *
	 * @param sendTime chat ID
	 * @param isFinish status
	 * @return success or failure
	 */
	public static boolean updateSessionState(final long sendTime, final boolean isFinish)
	{
		// A chat id of 0 or less changes nothing and returns false.
		if (sendTime <= 0)
			return false;

		final StringBuilder sb = new StringBuilder();
		sb.append("int1").append("=? and ");
		// Rows with int4 = 24 keep their status.
		sb.append("int4").append("<>24");

		final ContentValues cv = new ContentValues();
		// 6 when finished, 5 otherwise.
		cv.put("int2", isFinish ? 6 : 5);
		return getUserDb().update("dtable1_4", cv, sb.toString(), new String[]{String.valueOf(sendTime)}) > 0;
	}

	/**
	 * Get type 110 records before an id
	 *
	 * @param chatId record id
	 * @param count  max number of records
	 * @return list
	 */
	public static ArrayList<ChatExtra> loadType110Before(final long chatId, final int count)
	{
		final ArrayList<ChatExtra> list = new ArrayList<>();

		final StringBuilder sb = new StringBuilder();
		sb.append("int4");
		sb.append("=?");

		// chatId is a long and is appended directly. With 0 or less, no id bound is applied.
		if (chatId > 0)
		{
			sb.append(" and ");
			sb.append("id");
			sb.append("<");
			sb.append(chatId);
		}

		// "0,count" takes the first count rows. A count of 0 or less means no limit. Example:
		// chatId 500 and count 20 give up to 20 type 110 rows with id below 500, highest id first.
		final String limit = count > 0 ? "0" + "," + count : null;
		final Cursor cursor = getUserDb().query("dtable1_4", null, sb.toString(), new String[]{"110"}, null, null, "id DESC ", limit);

		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				do
				{
					final ChatExtra chatExtra = new ChatExtra();
					if (fillMessage(chatExtra, cursor))
					{
						list.add(chatExtra);
					}
				}
				while (cursor.moveToNext());
			}

			DatabaseHelper.closeCursor(cursor);
		}
		sb.setLength(0);
		return list;
	}

	/**
	 * Save system messages
	 *
	 * @param chatId chat ID
	 * @return id
	 */
	public static long insertSystemMessage(final long chatId)
	{
		final ContentValues cv = new ContentValues();
		cv.put("int2", 7);
		cv.put("int4", 28);
		cv.put("text1", "");
		cv.put("data3", DateUtil.currentSeconds());
		// int7 is stored as the string "text" here. fillMessageFields reads int7 as a string
		// through ImMessageHelper.parseMsgType.
		cv.put("int7", "text");
		cv.put("int1", chatId);
		cv.put("int6", 0);
		cv.put("int3", 1);
		// A random UUID gives the row its own data1 value for the data1 lookups.
		cv.put("data1", UUID.randomUUID().toString());
		return getUserDb().insert("dtable1_4", cv);
	}

	/**
	 * Get type 111 records before an id
	 *
	 * @param chatId record id
	 * @param count  max number of records
	 * @return list
	 */
	public static ArrayList<ChatExtra> loadType111Before(final long chatId, final int count)
	{
		final ArrayList<ChatExtra> list = new ArrayList<>();

		final StringBuilder sb = new StringBuilder();
		sb.append("int4");
		sb.append("=?");

		if (chatId > 0)
		{
			sb.append(" and ");
			sb.append("id");
			sb.append("<");
			sb.append(chatId);
		}

		final String limit = count > 0 ? "0" + "," + count : null;
		final Cursor cursor = getUserDb().query("dtable1_4", null, sb.toString(), new String[]{"111"}, null, null, "id DESC ", limit);

		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				do
				{
					final ChatExtra chatExtra = new ChatExtra();
					if (fillMessage(chatExtra, cursor))
					{
						list.add(chatExtra);
					}
				}
				while (cursor.moveToNext());
			}

			DatabaseHelper.closeCursor(cursor);
		}
		sb.setLength(0);
		return list;
	}

	/**
	 * Set status 6 on all type 111 records
	 *
	 * @return success or failure
	 */
	public static boolean completeType111()
	{
		final ContentValues cv = new ContentValues();
		cv.put("int2", 6);
		// Applies to type 111 rows of every chat.
		return getUserDb().update("dtable1_4", cv, "int4=?", new String[]{String.valueOf(111)}) > 0;
	}

	/**
	 * Count type 110 records with status 5
	 *
	 * @return number
	 */
	public static int countType110()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("int2");
		sb.append("=");
		sb.append("5 and ");
		sb.append("int4");
		sb.append("=110");
		final Cursor cur = getUserDb().query("dtable1_4",
				new String[]{"count(*)"}, sb.toString(), null, null, null, null);
		int count = 0;

		if (cur != null)
		{
			if (cur.getCount() > 0 && cur.moveToFirst())
				count = cur.getInt(0);

			DatabaseHelper.closeCursor(cur);
		}
		sb.setLength(0);
		return count;
	}

	/**
	 * Get message list
	 *
	 * @return list
	 */
	public static ArrayList<ChatExtra> loadChatList()
	{
		// Chats with int3 > 0 come from loadChatPage(1). All int3 = 0 records are represented by
		// the single entry from findLatestMessage, whose priority is their total unread count.
		final ArrayList<ChatExtra> messages = loadChatPage(1);
		final ChatExtra chatExtra = findLatestMessage();
		if (chatExtra != null)
		{
			chatExtra.priority = countUnreadPending();
			messages.add(chatExtra);
		}

		sortMessages(messages);
		return messages;
	}

	/**
	 * Get message list of records with int3 = 0
	 *
	 * @return list
	 */
	public static ArrayList<ChatExtra> loadRecentList()
	{
		final ArrayList<ChatExtra> messages = loadChatPage(0);
		sortMessages(messages);
		return messages;
	}

	/**
	 * Query the latest records
	 *
	 * @return object
	 */
	public static ChatExtra findLatestMessage()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("select * from ");
		sb.append("dtable1_4");
		sb.append(" where ");
		sb.append("int3").append("=").append(0);
		sb.append(" and ");
		// Types 24, 33, 110, 111 and 115 never become the latest record.
		sb.append("int4").append(" not in(24,33,110,111,115)  order by ");
		sb.append("id").append(" DESC limit 1");
		final Cursor cur = getUserDb().rawQuery(sb.toString());

		ChatExtra chatExtra = null;
		if (cur != null)
		{
			if (cur.getCount() > 0 && cur.moveToFirst())
			{
				final ChatExtra message = new ChatExtra();
				if (fillMessage(message, cur))
				{
					// The real chat id moves to expireTime and sendTime becomes the fixed value
					// 73. deleteByChat handles id 73 separately.
					message.expireTime = message.sendTime;
					message.sendTime = 73;
					chatExtra = message;
				}
			}

			DatabaseHelper.closeCursor(cur);
		}

		sb.setLength(0);
		return chatExtra;
	}

	/**
	 * Count type 111 records with status 5
	 *
	 * @return number
	 */
	public static int countType111()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("int2");
		sb.append("=");
		sb.append("5 and ");
		sb.append("int4");
		sb.append("=111");
		final Cursor cur = getUserDb().query("dtable1_4",
				new String[]{"count(*)"}, sb.toString(), null, null, null, null);
		int count = 0;

		if (cur != null)
		{
			if (cur.getCount() > 0 && cur.moveToFirst())
				count = cur.getInt(0);

			DatabaseHelper.closeCursor(cur);
		}

		sb.setLength(0);
		return count;
	}

	/**
	 * Number of unread
	 *
	 * @return number
	 */
	public static int countUnreadPending()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("int2");
		sb.append("=");
		sb.append("5 and ");
		// Only counts int3 = 0 records, across all chats.
		sb.append("int4").append("<>24 and ");
		sb.append("int3");
		sb.append("=").append(0);
		final Cursor cur = getUserDb().query("dtable1_4",
				new String[]{"count(*)"}, sb.toString(), null, null, null, null);
		int count = 0;

		if (cur != null)
		{
			if (cur.getCount() > 0 && cur.moveToFirst())
				count = cur.getInt(0);

			DatabaseHelper.closeCursor(cur);
		}

		sb.setLength(0);
		return count;
	}

	/**
	 * Records with status 4
	 *
	 * @return list
	 */
	public static ArrayList<ChatExtra> listPendingAcks()
	{
		final ArrayList<ChatExtra> list = new ArrayList<>();

		final StringBuilder sb = new StringBuilder();
		sb.append("int4").append("<>").append(24);
		sb.append(" and ");
		sb.append("int2").append("=").append(4);

		final String where = sb.toString();
		String[] args = null;

		final Cursor cursor = getUserDb().query("dtable1_4", null, where, args, null, null, null);

		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				do
				{
					final ChatExtra chatExtra = new ChatExtra();
					// These rows are read with their attachment.
					if (fillMessageFields(chatExtra, cursor, true))
					{
						list.add(chatExtra);
					}
				}
				while (cursor.moveToNext());
			}

			DatabaseHelper.closeCursor(cursor);
		}

		return list;
	}

	/**
	 * List gift orders created within the last 12 hours
	 *
	 * @param sendTime chat ID
	 * @return list
	 */
	public static List<OrderParams> listRecentGiftOrders(final long sendTime)
	{
		final List<OrderParams> ids = new ArrayList<>();
		final StringBuilder sb = new StringBuilder();
		sb.append("int1");
		sb.append("='").append(sendTime).append("' and ");
		sb.append("int4").append(" in(").append("118").append(") and ");
		sb.append("int4").append("<> 33 and ");
		sb.append("int4").append("<> 28 ");

		final Cursor cur = getUserDb().query("dtable1_4", null, sb.toString(), null, null, null, "id DESC");

		if (cur != null)
		{
			// The cursor is ordered by id DESC and walked from the last row back, so rows are
			// visited oldest id first.
			if (cur.getCount() > 0 && cur.moveToLast())
			{
				do
				{
					final ChatExtra chatExtra = new ChatExtra();
					if (fillMessageFields(chatExtra, cur, true))
					{
						final JSONObject json = JsonUtils.parseObject(chatExtra.extraText);
						if (json != null)
						{
							final JSONObject res = JsonUtils.getJSONObject(json, "result");
							// Age is measured from createAt in the JSON result, not from data3.
							// 43200 seconds is 12 hours.
							long second = System.currentTimeMillis() / 1000;
							long val = JsonUtils.getLong(res, "createAt", 0L);

							if (second - val < 43200L)
							{
								// Only rows with int5 = 0 count as purchases. A row marked expired
								// gets int5 = 2 below, so it is never grouped again.
								boolean isBuy = chatExtra.subType == 0;

								if (isBuy)
								{
									final CourseItem courseItem = new CourseItem();
									final OrderParams ogi = new OrderParams();
									final JSONObject json1 = JsonUtils.getJSONObject(res, "giftInfo");
									ResponseParser.parseGift(courseItem, json1);

									// A row is merged into the entry holding the same gift.
									// Example, oldest first: A, A, B, A gives A with stage 3 and
									// three ids, then B with stage 1. A, B, B gives A with stage
									// 1, then B with stage 2.
									if (ids.size() > 0)
									{
										int idx = 0;
										while (idx < ids.size() - 1 && ids.get(idx).getPayInfo().id != courseItem.id)
											idx++;
										if (ids.size() > 0)
										{
											// Same gift as an existing entry: increase its count
											if (ids.get(idx).getPayInfo().id == courseItem.id)
											{
												int stage = ids.get(idx).getPayInfo().stage + 1;
												ids.get(idx).getPayInfo().stage = stage;
												ids.get(idx).addId(chatExtra.serverId);
											}
											else
											{
												courseItem.rank = 5;
												courseItem.stage = 1;
												ogi.setPayInfo(courseItem);
												// The end time is taken from the "ordid" field of
												// the result.
												ogi.setEndTime(JsonUtils.getLong(res, "ordid", 0L));
												ogi.addId(chatExtra.serverId);
												ogi.setAmount(JsonUtils.getFloat(res, "profitValue", 0.0f));

												ids.add(ogi);
											}
										}
									}
									else
									{
										courseItem.rank = 5;
										courseItem.stage = 1;
										ogi.setPayInfo(courseItem);
										ogi.setEndTime(JsonUtils.getLong(res, "ordid", 0L));
										ogi.addId(chatExtra.serverId);
										ogi.setAmount(JsonUtils.getFloat(res, "profitValue", 0.0f));
										ids.add(ogi);
									}
								}
							}
							else
								updateFlag5(chatExtra.serverId, 2);
						}
					}
				}
				while (cur.moveToPrevious());
			}

			DatabaseHelper.closeCursor(cur);
		}
		sb.setLength(0);
		return ids;
	}

	/**
	 * Query records
	 *
	 * @param id       id
	 * @param needBlob whether to read the attachment
	 * @return object
	 */
	public static ChatExtra findMessageById(final long id, final boolean needBlob)
	{
		// Returns null when no row matches or the stored id is 0 or less.
		final Cursor cursor = getUserDb().query("dtable1_4", null, "id=?", new String[]{String.valueOf(id)});
		ChatExtra message = null;

		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				message = new ChatExtra();
				if (!fillMessageFields(message, cursor, needBlob))
					message = null;
			}

			DatabaseHelper.closeCursor(cursor);
		}

		return message;
	}

	/**
	 * Chat list
	 *
	 * @param chatId chat ID
	 * @param limit  limit
	 * @return list
	 */
	public static ArrayList<ChatExtra> loadChatMessages(final long chatId, final int limit)
	{
		// Record id 0 means no upper bound, so this returns the newest limit rows in ascending id
		// order.
		return loadNextPage(chatId, 0, limit);
	}

	/**
	 * Records of a chat with status 4 from the last 20 minutes
	 *
	 * @param chatId chat ID
	 * @return list
	 */
	public static ArrayList<ChatExtra> listRecentUnprocessed(final long chatId)
	{
		final ArrayList<ChatExtra> list = new ArrayList<>();

		final StringBuilder sb = new StringBuilder();
		sb.append("int1");
		sb.append("='").append(chatId).append("' and ");
		sb.append("int6").append("=0 and ");
		sb.append("int2").append("=4 and ");
		sb.append("int4").append("<>24");

		final String where = sb.toString();

		// Rows are read newest id first.
		final Cursor cursor = getUserDb().query("dtable1_4", null, where, null, null, null, "id DESC");

		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				do
				{
					final ChatExtra chatExtra = new ChatExtra();
					if (fillMessageFields(chatExtra, cursor, true))
					{
						long difSec = System.currentTimeMillis() / 1000 - chatExtra.uid;
						// The scan stops at the first row whose data3 is 1200 seconds or more old.
						// Later rows in id order are not checked, even if their data3 is newer.
						// Example: now 10000 and data3 8800 give 1200, which stops the scan.
						if (difSec < 1200L) //  20分钟内
							list.add(chatExtra);
						else
						{
							break;
						}
					}
				}
				while (cursor.moveToNext());
			}

			DatabaseHelper.closeCursor(cursor);
		}

		return list;
	}

	/**
	 * Sum of int3 of a chat
	 *
	 * @param chatId chat ID
	 * @return sum, or -1
	 */
	public static int sumCountByChat(final long chatId)
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("int1");
		sb.append("=? and ");
		sb.append("int3");
		sb.append(">?");
		final String where = sb.toString();
		int res = -1;

		// An aggregate without grouping always returns one row, so -1 only comes back when the
		// query yields no cursor.
		final Cursor cursor = getUserDb().query("dtable1_4", new String[]{"sum(int3)"}, where, new String[]{String.valueOf(chatId), "0"}, null, null, null);

		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				res = cursor.getInt(0);
			}

			DatabaseHelper.closeCursor(cursor);
		}
		sb.setLength(0);
		return res;
	}

	/**
	 * Delete all type 24 records
	 *
	 * @return whether any record was deleted
	 */
	public static boolean hasSystemMessage()
	{
		final String where = "int4=?";
		// Despite its name, this deletes every int4 = 24 row in all chats and reports whether any
		// was removed.
		return getUserDb().delete("dtable1_4", where, new String[]{"24"}) > 0;
	}

	/**
	 * Query records
	 *
	 * @param sendTime record id
	 * @return object
	 */
	public static ChatExtra findMessage(final long sendTime)
	{
		return findMessageById(sendTime, false);
	}

	/**
	 * 未完成的消息数量
	 *
	 * @param chatId chat ID
	 * @return number
	 */
	public static int countPendingByChat(final long chatId)
	{
		// A chat id of 0 or less returns 0 without querying.
		if (chatId <= 0)
			return 0;

		final StringBuilder sb = new StringBuilder();
		sb.append("int1");
		sb.append("=").append(chatId).append(" and ");
		sb.append("int4").append("<>24 and ");
		sb.append("int2").append("=").append("5");
		final String where = sb.toString();
		final String[] args = null;
		int count = 0;

		final Cursor cursor = getUserDb().query("dtable1_4", new String[]{"count(*) as cc"}, where, args, null, null, null);

		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
				count = cursor.getInt(0);
			DatabaseHelper.closeCursor(cursor);
		}
		sb.setLength(0);
		return count;
	}

	/**
	 * 查id
	 *
	 * @param data1 tag of server response
	 * @return id, or 0
	 */
	public static long findIdByUuid(final String data1)
	{
		final String where = "data1=?";

		// Returns the id of the first match, or 0 when there is none.
		final Cursor cursor = getUserDb().query("dtable1_4", new String[]{"id"}, where, new String[]{data1});

		long id = 0;
		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				id = cursor.getLong(0);
			}

			DatabaseHelper.closeCursor(cursor);
		}

		return id;
	}

	/**
	 * Counts rows of the chat with int5 = 100029 and int6 = 1. countByChatAndSeq excludes int5 =
	 * 100029. A chat id of 0 or less returns 0.
	 */
	public static int countSpecialByChat(final long chatId)
	{
		if (chatId <= 0)
			return 0;

		final StringBuilder sb = new StringBuilder();
		sb.append("int1");
		sb.append("=").append(chatId).append(" and ");
		sb.append("int5").append("=100029 and ");
		sb.append("int6").append("=").append("1");
		final String where = sb.toString();
		final String[] args = null;
		int count = 0;

		final Cursor cursor = getUserDb().query("dtable1_4", new String[]{"count(*) as cc"}, where, args, null, null, null);

		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
				count = cursor.getInt(0);
			DatabaseHelper.closeCursor(cursor);
		}
		sb.setLength(0);
		return count;
	}

	/**
	 * Whether the chat has no type 31 record with int5 = 2
	 *
	 * @param chatId chat ID
	 * @return true if none was found
	 */
	public static boolean isMissingType31(final long chatId)
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("int1");
		sb.append("='").append(chatId).append("' and ");
		sb.append("int4").append("=31 and ");
		sb.append("int5").append("=2");
		final String where = sb.toString();
		Cursor cursor = getUserDb().query("dtable1_4", null, where, null, null, null, null, null);
		boolean isMissing = false;

		if (cursor != null)
		{
			// An empty result means missing. If no cursor is returned, the result is false.
			if (cursor.getCount() <= 0)
				isMissing = true;
		}

		DatabaseHelper.closeCursor(cursor);

		sb.setLength(0);

		return isMissing;
	}

	/**
	 * Set status 4 on all records with status 0
	 *
	 * @return success or failure
	 */
	public static boolean resetZeroState()
	{
		final ContentValues cv = new ContentValues();
		cv.put("int2", 4);
		// Changes int2 from 0 to 4 on rows of every chat.
		return getUserDb().update("dtable1_4", cv, "int2=?", new String[]{"0"}) > 0;
	}

	/**
	 * Update field 9
	 *
	 * @param chatId chat ID
	 * @param flag   value
	 * @return success or failure
	 */
	public static boolean updateTopFlag(final long chatId, final int flag)
	{
		final ContentValues cv = new ContentValues();
		cv.put("int9", flag);
		// Writes int9 on every row of the chat.
		return getUserDb().update("dtable1_4", cv, "int1=?", new String[]{String.valueOf(chatId)}) > 0;
	}

	/**
	 * Number of unread
	 *
	 * @return number
	 */
	public static int countActivePending()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("int4");
		sb.append(" not in(");
		// Unlike loadChatPage, int3 is not filtered, so records of every chat are counted.
		sb.append("24,100,110,111");
		sb.append(") and ");
		sb.append("int2");
		sb.append("=");
		sb.append("5");
		final Cursor cur = getUserDb().query("dtable1_4",
				new String[]{"count(*) as cc"}, sb.toString(), null, null, null, null);
		int count = 0;

		if (cur != null)
		{
			if (cur.getCount() > 0 && cur.moveToFirst())
				count = cur.getInt(0);

			DatabaseHelper.closeCursor(cur);
		}
		sb.setLength(0);
		return count;
	}

	/**
	 * Query the latest record of a chat
	 *
	 * @param chatId chat ID
	 * @return object
	 */
	public static ChatExtra findLatestByChat(final long chatId)
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("select * from ");
		sb.append("dtable1_4");
		sb.append(" where ");
		sb.append("int1");
		sb.append("=");
		sb.append(chatId);
		sb.append(" and ");
		sb.append("int4").append(" not in(24,33,110,111,115)  order by ");
		sb.append("id").append(" DESC limit 1");
		final Cursor cur = getUserDb().rawQuery(sb.toString());

		ChatExtra chatExtra = null;
		if (cur != null)
		{
			if (cur.getCount() > 0 && cur.moveToFirst())
			{
				final ChatExtra message = new ChatExtra();
				if (fillMessage(message, cur))
				{
					message.sendTime = chatId;
					chatExtra = message;
				}
			}

			DatabaseHelper.closeCursor(cur);
		}

		sb.setLength(0);
		return chatExtra;
	}

	/**
	 * Type 120 orders of the last day
	 *
	 * @param sendTime chat ID
	 * @return List
	 */
	public static List<OrderParams> listType120(final long sendTime)
	{
		final List<OrderParams> ids = new ArrayList<>();
		final StringBuilder sb = new StringBuilder();
		sb.append("int1");
		sb.append("='").append(sendTime).append("' and ");
		sb.append("int4").append(" in(").append("120").append(") and ");
		sb.append("int4").append("<> 33 and ");
		sb.append("int4").append("<> 28 ");

		final Cursor cur = getUserDb().query("dtable1_4", null, sb.toString(), null, null, null, "id DESC");

		if (cur != null)
		{
			// Walked from the last row of an id DESC cursor, so the oldest id comes first.
			if (cur.getCount() > 0 && cur.moveToLast())
			{
				do
				{
					final ChatExtra chatExtra = new ChatExtra();
					if (fillMessageFields(chatExtra, cur, true))
					{
						final JSONObject json = JsonUtils.parseObject(chatExtra.extraText);
						if (json != null)
						{
							final JSONObject res = JsonUtils.getJSONObject(json, "result");

							long second = System.currentTimeMillis() / 1000;

							// Rows whose data3 is 86400 seconds (one day) or more old are
							// skipped, and the scan goes on to the newer rows.
							if (second - chatExtra.uid < 86400L)
							{
								// Only int5 = 1 rows become orders. Each carries a single record
								// id.
								if (chatExtra.subType == 1)
								{
									OrderParams ogi = new OrderParams();
									ogi.setEndTime(JsonUtils.getLong(res, "ordid", 0L));
									ogi.addId(chatExtra.serverId);
									ids.add(ogi);
								}
							}
							else
							{
								continue;
							}
						}
					}
				}
				while (cur.moveToPrevious());
			}

			DatabaseHelper.closeCursor(cur);
		}
		sb.setLength(0);
		return ids;
	}

	/**
	 * Count records of a chat by int6
	 *
	 * @param chatId chat ID
	 * @param level  value of int6
	 * @return number
	 */
	public static int countByChatAndSeq(long chatId, int level)
	{
		// A chat id of 0 or less returns 0. The level value is appended into the where clause
		// directly.
		if (chatId <= 0)
			return 0;

		final StringBuilder sb = new StringBuilder();
		sb.append("int1");
		sb.append("=").append(chatId).append(" and ");
		sb.append("int4").append("<>24 and ");
		sb.append("int5").append("<>100029 and ");
		sb.append("int6").append("=").append(level);
		final String where = sb.toString();
		final String[] args = null;
		int count = 0;

		final Cursor cursor = getUserDb().query("dtable1_4", new String[]{"count(*) as cc"}, where, args, null, null, null);

		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
				count = cursor.getInt(0);
			DatabaseHelper.closeCursor(cursor);
		}
		sb.setLength(0);
		return count;
	}

	/**
	 * Delete record
	 *
	 * @param sendTime record id
	 * @return success or failure
	 */
	public static boolean removeMessage(final long sendTime)
	{
		// A hard delete: no placeholder row is kept.
		return removeMessageOpt(sendTime, false);
	}

	/**
	 * delete action
	 *
	 * @param sendTime    record id
	 * @param isDeleteAll whether to turn the record into a placeholder instead of deleting it
	 * @return success or failure
	 */
	public static boolean removeMessageOpt(final long sendTime, final boolean isDeleteAll)
	{
		return deleteByChat(sendTime, isDeleteAll, false);
	}

	/**
	 * Update field 5 of a type 118 record
	 *
	 * @param id   id
	 * @param flag value
	 * @return success or failure
	 */
	public static boolean updateFlag5(final long id, final int flag)
	{
		final ContentValues cv = new ContentValues();
		cv.put("int5", flag);
		// Only matches type 118 rows, so any other id changes nothing and returns false.
		return getUserDb().update("dtable1_4", cv, "id=? and int4= 118", new String[]{String.valueOf(id)}) > 0;
	}

	/**
	 * Mark chat
	 *
	 * @param data1 tag of server response
	 * @return success or failure
	 */
	public static boolean markPrivateRead(final String data1)
	{
		final String where = "data1=?";
		final ContentValues cv = new ContentValues();
		// Replaces the text of every row with this data1 with the localized read-message string.
		cv.put("text1", ResUtils.getString(R.string.chat_private_read_msg));
		return getUserDb().update("dtable1_4", cv, where, new String[]{data1}) > 0;
	}

	/**
	 * Query records
	 *
	 * @param data1 tag of server response
	 * @return object
	 */
	public static ChatExtra findMessageByUuid(final String data1)
	{
		// Read without the attachment.
		final Cursor cursor = getUserDb().query("dtable1_4", null, "data1=?", new String[]{data1});
		ChatExtra message = null;

		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				message = new ChatExtra();
				if (!fillMessageFields(message, cursor, false))
					message = null;
			}

			DatabaseHelper.closeCursor(cursor);
		}

		return message;
	}

	/**
	 * Delete a type 120 record
	 *
	 * @param sendTime record id
	 * @return whether a record was deleted
	 */
	public static boolean deleteType120(final long sendTime)
	{
		final String where = "id=? and int4= 120";
		// Deletes the row only when it is type 120. Any other type is left in place and the method
		// returns false.
		return getUserDb().delete("dtable1_4", where, new String[]{String.valueOf(sendTime)}) > 0;
	}

	/**
	 * Whether there are parameters
	 *
	 * @param remark information ID
	 * @return success or failure
	 */
	public static boolean existsByRemark(final String remark)
	{
		// A null remark returns false without querying.
		if (remark == null)
			return false;

		final StringBuilder where = new StringBuilder();
		where.append("int16").append("=?");
		final Cursor cursor = getUserDb().query("dtable1_4", new String[]{"count(*) as cc"}, where.toString(), new String[]{remark}, null, null, null);
		boolean isExist = false;

		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
				isExist = cursor.getInt(0) > 0;
			DatabaseHelper.closeCursor(cursor);
		}
		where.setLength(0);
		return isExist;
	}

	/**
	 * Set status 6 on all type 110 records
	 *
	 * @return success or failure
	 */
	public static boolean completeType110()
	{
		final ContentValues cv = new ContentValues();
		cv.put("int2", 6);
		return getUserDb().update("dtable1_4", cv, "int4=?", new String[]{String.valueOf(110)}) > 0;
	}

	/**
	 * Whether a record with the given int10 and int11 exists
	 *
	 * @param chatId Chat ID
	 * @return Exist or not
	 */
	public static boolean existsByChatAndFlags(final long chatId, final int flag1, final int flag2)
	{
		final StringBuilder where = new StringBuilder();
		where.append("int1").append("=").append(chatId).append(" and ");
		where.append("int4").append("<>24 and ");
		where.append("int10").append("=").append(flag1).append(" and ");
		where.append("int11").append("=").append(flag2);
		// Excludes int4 = 24 rows from the check.
		final Cursor cursor = getUserDb().query("dtable1_4", new String[]{"count(*) as cc"}, where.toString(), null, null, null, null);
		boolean isExist = false;

		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
				isExist = cursor.getInt(0) > 0;
			DatabaseHelper.closeCursor(cursor);
		}

		where.setLength(0);
		return isExist;
	}

	/**
	 * Update field Data1
	 *
	 * @param dataKey Key
	 * @param newData New data
	 * @return Success
	 */
	public static boolean updateUuid(final long dataKey, final String newData)
	{
		final ContentValues cv = new ContentValues();
		cv.put("data1", newData);

		final StringBuilder where = new StringBuilder();
		where.append("id").append("=? ");

		boolean success = getUserDb().update("dtable1_4", cv, where.toString(), new String[]{String.valueOf(dataKey)}) > 0;
		where.setLength(0);
		return success;
	}

	/**
	 * Update state value
	 *
	 * @param dataKey Key
	 * @param status  status
	 * @return Success
	 */
	public static boolean updateStatusAndTime(final long dataKey, final int status, final long nowSecond)
	{
		final ContentValues cv = new ContentValues();
		cv.put("int2", status);
		// data3 is only refreshed when the status becomes 1 and a positive time is given.
		if (status == 1 && nowSecond > 0)
		{
			cv.put("data3", nowSecond);
		}

		final StringBuilder where = new StringBuilder();
		where.append("id").append("=? and ");
		where.append("int6").append("=0 and ");
		where.append("int2").append("<>?");
		// Rows with int6 other than 0 are untouched. A row already at this status does not match,
		// so the method returns false for it.
		boolean success = getUserDb().update("dtable1_4", cv, where.toString(), new String[]{String.valueOf(dataKey), String.valueOf(status)}) > 0;
		where.setLength(0);
		return success;
	}

	/**
	 * Update int5 based on specified ID
	 *
	 * @param dataKey Key
	 * @param intVal  value
	 * @return Success
	 */
	public static boolean updateState(final Long dataKey, final int intVal)
	{
		final ContentValues cv = new ContentValues();
		cv.put("int5", intVal);
		final StringBuilder where = new StringBuilder();
		where.append("id").append("=?");

		// A null key becomes the string "null" and matches no id.
		boolean success = getUserDb().update("dtable1_4", cv, where.toString(), new String[]{String.valueOf(dataKey)}) > 0;
		where.setLength(0);
		return success;
	}

	/**
	 * Clears the pending state of one record after its order is confirmed: its int5 becomes 1, as
	 * a taken record's, so it no longer counts as pending.
	 */
	public static boolean clearState(final Long dataKey)
	{
		return updateState(dataKey, 1);
	}

	/**
	 * Batch status update
	 *
	 * @param dataKey key list
	 * @param intVal  new status
	 * @return Success
	 */
	public static boolean updateStatusByIds(final String dataKey, final int intVal)
	{
		// dataKey is a comma-separated id list such as "12,15,19" and goes into the in() clause as
		// given. A null or empty list returns false.
		if (dataKey == null || "".equals(dataKey))
			return false;

		final ContentValues cv = new ContentValues();
		cv.put("int2", intVal);
		final StringBuilder where = new StringBuilder();
		where.append("int6").append("=0 and ");
		where.append("int2").append("=0 and ");
		where.append("id").append(" in(").append(dataKey).append(")");
		// Only rows with int6 = 0 and int2 = 0 change.
		boolean success = getUserDb().update("dtable1_4", cv, where.toString(), null) > 0;
		where.setLength(0);
		return success;
	}

	/**
	 * Save field Blob
	 *
	 * @param chatId record id
	 * @param att    attachment
	 * @param mix    0 to overwrite, otherwise merge into the stored attachment
	 * @return success or failure
	 */
	public static boolean saveBlob(long chatId, MediaAttachment att, int mix)
	{
		// mix 0 overwrites blob1. Any other value keeps the stored attachment and copies only url
		// and thumbUrl into it.
		if (mix == 0)
		{
			final ContentValues cv = new ContentValues();
			cv.put("blob1", att.toString());
			return getUserDb().update("dtable1_4", cv, "id=?", new String[]{String.valueOf(chatId)}) > 0;
		}
		else
		{
			MediaAttachment old = null;

			final Cursor cursor = getUserDb().query("dtable1_4", new String[]{"blob1"}, "id=?", new String[]{String.valueOf(chatId)});

			if (cursor != null)
			{
				if (cursor.getCount() > 0 && cursor.moveToFirst())
				{
					old = MediaAttachment.fromJson(cursor.getString(0));
				}

				DatabaseHelper.closeCursor(cursor);
			}

			if (old != null)
			{
				old.url = att.url;
				old.thumbUrl = att.thumbUrl;

				// Both branches end in an update, so when no row has this id nothing is written
				// and the result is false.
				return saveBlob(chatId, old, 0);
			}
			else
				return saveBlob(chatId, att, 0);
		}
	}

	/**
	 * Delete a record, or turn it into a placeholder
	 *
	 * @param sendTime  record id
	 * @param isGrey    whether to keep a placeholder record
	 * @param isLastRec placeholder type flag
	 * @return success or failure
	 */
	public static boolean deleteByChat(final long sendTime, final boolean isGrey, final boolean isLastRec)
	{
		if (isGrey)
		{
			// A row that is already a type 28 placeholder is deleted here, so the update below
			// then finds no row and returns false.
			if (!isLastRec)
			{
				String where = "id=? and int4=28";
				getUserDb().delete("dtable1_4", where, new String[]{String.valueOf(sendTime)});
			}

			final ContentValues cv = new ContentValues();
			// The placeholder keeps its id and int1 but gets int2 = 7, type 33 or 28, empty text
			// and the current time in data3.
			cv.put("int2", 7);
			cv.put("int4", isLastRec ? 33 : 28);
			cv.put("text1", "");
			cv.put("data3", DateUtil.currentSeconds());
			return getUserDb().update("dtable1_4", cv, "id=?", new String[]{String.valueOf(sendTime)}) > 0;
		}

		String where = "id=?";
		return getUserDb().delete("dtable1_4", where, new String[]{String.valueOf(sendTime)}) > 0;
	}

	/**
	 * Delete record
	 *
	 * @param id chat ID
	 * @return Success
	 */
	public static boolean deleteMessageById(final long id)
	{
		return deleteByChat(id, false);
	}

	/**
	 * Reset or delete information
	 *
	 * @param id       chat ID
	 * @param isDelete whether to add a system message afterwards
	 * @return success or failure
	 */
	public static boolean deleteByChat(final long id, final boolean isDelete)
	{
		boolean isSucc;
		// Id 73 gets its own condition and no system row.
		if (id == 73L)
		{
			isSucc = getUserDb().delete("dtable1_4", "int3=0 and int1<>70", null) > 0;
		}
		else
		{
			// Deletes every record of the chat except int4 = 24 rows. With isDelete, a system row
			// is then inserted whether or not anything was deleted.
			isSucc = getUserDb().delete("dtable1_4", "int1=" + id + " and int4<>24", null) > 0;
			if (isDelete)
			{
				insertSystemMessage(id);
			}
		}

		return isSucc;
	}

	/**
	 * Copy data encapsulation data, without the attachment
	 *
	 * @param chatExtra bean
	 * @param cursor    source row
	 * @return true success,other false
	 */
	private static boolean fillMessage(final ChatExtra chatExtra, final Cursor cursor)
	{
		return fillMessageFields(chatExtra, cursor, false);
	}

	/**
	 * Copy data encapsulation data
	 *
	 * @param attData        Bean
	 * @param cursor         source row
	 * @param withAttachment whether to read the attachment
	 * @return true success,other false
	 */
	private static boolean fillMessageFields(final ChatExtra attData, final Cursor cursor, boolean withAttachment)
	{
		// Needs a cursor holding every column read below. The callers query all columns.
		attData.serverId = cursor.getLong(cursor.getColumnIndex("id"));
		// A row whose id is 0 or less is rejected, but serverId is already set on the bean.
		if (attData.serverId <= 0)
			return false;

		attData.retry = cursor.getInt(cursor.getColumnIndex("int3"));
		attData.prefix = cursor.getString(cursor.getColumnIndex("data1"));
		attData.title = cursor.getString(cursor.getColumnIndex("data2"));
		attData.sendTime = cursor.getLong(cursor.getColumnIndex("int1"));
		attData.status = cursor.getInt(cursor.getColumnIndex("int2"));
		attData.label = cursor.getString(cursor.getColumnIndex("text1"));
		attData.uid = cursor.getLong(cursor.getColumnIndex("data3"));
		attData.level = cursor.getInt(cursor.getColumnIndex("int6"));
		// int4, int5, data4, text3, int15 and int17 are read as text and parsed, so non-numeric
		// values fall back to the defaults.
		attData.type = StringUtils.toInt(cursor.getString(cursor.getColumnIndex("int4")), 0);
		attData.subType = StringUtils.toInt(cursor.getString(cursor.getColumnIndex("int5")), 0);
		attData.offset = StringUtils.toLong(cursor.getString(cursor.getColumnIndex("data4")));

		if (attData.type == 34 || attData.type == 35 || attData.type == 36)
		{
			// data5 and data6 are only read for types 34, 35 and 36.
			attData.category = StringUtils.parseNumber(cursor.getString(cursor.getColumnIndex("data5")));
			attData.flags = StringUtils.parseNumber(cursor.getString(cursor.getColumnIndex("data6")));
		}

		// Replace the line breaks
		if (attData.label != null && UserSession.isSpecialUser(attData.sendTime))
			attData.label = attData.label.replace("\r\n", "\n\n");

		// loadChatPage overwrites this priority with its per-chat count.
		if (attData.level == 1 && attData.status == 5)
			attData.priority = 1;

		if (withAttachment)
		{
			// The attachment JSON is only parsed when asked for.
			attData.attachment = MediaAttachment.fromJson(cursor.getString(cursor.getColumnIndex("blob1")));
		}
		attData.parseChatJson(cursor.getString(cursor.getColumnIndex("blob2")));
		attData.parseExtJson(cursor.getString(cursor.getColumnIndex("blob4")));

		attData.sessionType = SessionTypeEnum.typeOfValue(cursor.getInt(cursor.getColumnIndex("int8")));
		attData.msgType = ImMessageHelper.parseMsgType(cursor.getString(cursor.getColumnIndex("int7")));
		attData.extraText = cursor.getString(cursor.getColumnIndex("blob3"));
		attData.counter = cursor.getInt(cursor.getColumnIndex("int9"));

		attData.replayProfit = StringUtils.toFloat(cursor.getString(cursor.getColumnIndex("text3")), 0f);
		attData.ratio = StringUtils.toDouble(cursor.getString(cursor.getColumnIndex("int15")), 0.00d);
		attData.remark = cursor.getString(cursor.getColumnIndex("int16"));
		attData.tag = cursor.getString(cursor.getColumnIndex("text2"));
		attData.extraCount = StringUtils.toInt(cursor.getString(cursor.getColumnIndex("int17")), 0);

		attData.readReplayFields();
		return true;
	}

	/**
	 * check it is exists
	 *
	 * @param chatId chat ID
	 * @param name   value in the field
	 * @return exists or not
	 */
	public static boolean existsType114Item(final long chatId, final int name)
	{
		// Looks for a type 114 row whose int5 equals name.
		return existsByTypeAndSub(chatId, 114, name);
	}

	/**
	 * Whether a record with the given type and sub type exists
	 *
	 * @param sendTime chat ID
	 * @param type     value of int4
	 * @param subType  value of int5
	 * @return exists or not
	 */
	public static boolean existsByTypeAndSub(final long sendTime, final int type, final int subType)
	{
		final String where = "int1=? and int4=? and int5=?";

		final Cursor cursor = getUserDb().query("dtable1_4", new String[]{"id"}, where, new String[]{String.valueOf(sendTime), String.valueOf(type), String.valueOf(subType)});

		long id = 0;
		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				id = cursor.getLong(0);
			}

			DatabaseHelper.closeCursor(cursor);
		}

		// True when a matching row with a positive id exists.
		return id > 0;
	}

	/**
	 * Latest record of each chat, with the number of status 5 records
	 *
	 * @param seq greater than 0 for records with int3 > 0, otherwise int3 = 0
	 * @return list
	 */
	public static ArrayList<ChatExtra> loadChatPage(int seq)
	{
		final StringBuilder sb = new StringBuilder();
		final ArrayList<ChatExtra> res = new ArrayList<>();

		// Left join query
		sb.append("select t_2.data_count,t_1.* from ")
				.append("(SELECT max(").append("id").append("),* FROM ").append("dtable1_4").append(" where ");

		// The same int3 filter is repeated in both subqueries so the count and the displayed row
		// describe the same set of chats.
		if (seq > 0)
			sb.append("int3").append(">0 and ");
		else
			sb.append("int3").append("=0 and ");

		// t_1 also leaves out type 115 rows. t_2 below does not, so type 115 rows with int2 = 5
		// are counted but are never the displayed row.
		sb.append("int4").append(" not in(")
				.append("24,100,110,111")
				.append(",115) and ");

		sb.append("int4").append("<>33 ");

		// With a single max() aggregate, SQLite takes the bare columns from the row holding the
		// maximum id, so t_1 is the newest record of each chat.
		sb.append(" group by ").append("int1")
				.append(" order by '").append("id").append("' DESC) as t_1 ");


		// LEFT JOIN keeps chats with no int2 = 5 rows. Their data_count is null and parses to 0
		// below.
		sb.append(" LEFT JOIN (select ").append("int1").append(",count(*) as data_count from ").append("dtable1_4").append(" where ");
		if (seq > 0)
			sb.append("int3").append(">0 and ");
		else
			sb.append("int3").append("=0 and ");

		sb.append("int4").append(" not in(")
				.append("24,100,110,111")
				.append(") and ");

		sb.append("int4").append("<>33 and ");
		sb.append("int2").append("=").append(5);
		sb.append(" group by ").append("int1");
		sb.append(") as t_2 on t_1.").append("int1").append("=t_2.").append("int1");
		final Cursor cur = getUserDb().rawQuery(sb.toString());

		if (cur != null)
		{
			if (cur.getCount() > 0 && cur.moveToFirst())
			{
				do
				{
					final ChatExtra chatExtra = new ChatExtra();
					if (fillMessage(chatExtra, cur))
					{
						// The per-chat count replaces any priority set in fillMessage.
						chatExtra.priority = StringUtils.toInt(cur.getString(cur.getColumnIndex("data_count")), 0);
						res.add(chatExtra);
					}
				}
				while (cur.moveToNext());
			}

			DatabaseHelper.closeCursor(cur);
		}
		// The order is not fixed here. The callers sort with sortMessages.
		return res;
	}

	/**
	 * Query message list
	 *
	 * @param sendTime chat ID
	 * @param chatId   last record id
	 * @param pageSize Number of pages
	 * @return list
	 */
	public static ArrayList<ChatExtra> loadNextPage(final long sendTime, final long chatId, final int pageSize)
	{
		final ArrayList<ChatExtra> list = new ArrayList<>();

		final StringBuilder sb = new StringBuilder();
		sb.append("int1");
		sb.append("='").append(sendTime).append("' and ");
		sb.append("int4").append(" not in(")
				.append("24,100,110,111").append(") and ");
		sb.append("int4").append("<> 33 and ");
		sb.append("int4").append("<> 28 ");

		if (chatId > 0)
		{
			sb.append(" and ");
			sb.append("id");
			sb.append("<");
			sb.append(chatId);
		}

		// The newest pageSize rows below the id are selected, then read back from the last row, so
		// the list is in ascending id order. Example: ids 1 to 100, record id 60 and pageSize 20
		// select 59 down to 40 and return 40 up to 59.
		final String limit = pageSize > 0 ? "0," + pageSize : null;
		final Cursor cursor = getUserDb().query("dtable1_4", null, sb.toString(), null, null, null, "id DESC ", limit);

		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToLast())
			{
				do
				{
					final ChatExtra chatExtra = new ChatExtra();
					if (fillMessageFields(chatExtra, cursor, true))
					{
						list.add(chatExtra);
					}
				}
				while (cursor.moveToPrevious());
			}

			DatabaseHelper.closeCursor(cursor);
		}
		sb.setLength(0);
		return list;
	}

	/**
	 * Check the type 31 records and message counts of a chat
	 *
	 * @param chatId  chat ID
	 * @param counter counter
	 * @param isCmd   whether an existing type 31 record is enough
	 * @return result
	 */
	public static boolean canReceiveMore(final long chatId, final int counter, final boolean isCmd)
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("int1");
		sb.append("='").append(chatId).append("' and ");
		sb.append("int4").append("=31 and ");
		sb.append("int5").append("=3");
		final String where = sb.toString();
		final String order = null;
		Cursor cursor = getUserDb().query("dtable1_4", null, where, null, null, null, order, null);
		boolean can = false;

		if (cursor != null)
		{
			// With no type 31 row having int5 = 3, the check continues. With one, the result is
			// isCmd. If no cursor is returned, the result is false.
			if (cursor.getCount() <= 0)
			{
				can = true;
			}
			else
			{
				if (isCmd)
				{
					DatabaseHelper.closeCursor(cursor);
					sb.setLength(0);
					return true;
				}
			}
		}

		DatabaseHelper.closeCursor(cursor);

		// Number of type 31 records with int5 = 1
		int unClose = 0;

		if (can)
		{
			sb.setLength(0);
			sb.append("int1");
			sb.append("='").append(chatId).append("' and ");
			sb.append("int4").append("=31 and ");
			sb.append("int5").append("=1");
			String where1 = sb.toString();
			cursor = getUserDb().query("dtable1_4", null, where1, null, null, null, order, null);
			if (cursor != null)
				unClose = cursor.getCount();

			DatabaseHelper.closeCursor(cursor);
			// For a command, any type 31 row with int5 = 1 is enough.
			if (isCmd && unClose > 0)
				return true;

			if (can)
			{
				sb.setLength(0);
				sb.append("int1");
				sb.append("='").append(chatId).append("' and ");
				sb.append("int4").append("<> 28 and ");
				sb.append("int4").append("<> 33 and ");
				sb.append("int4").append("<> 24 and ( ");
				sb.append("int6").append("=0 or ");
				sb.append("int6").append("=1)");
				// Grouped by int6, so both int6 = 0 and int6 = 1 must be present (two rows). Rows
				// of type 24, 28 and 33 are not counted.
				cursor = getUserDb().query("dtable1_4", new String[]{"count(*)"}, sb.toString(), null, "int6", null, null);
				if (cursor != null && cursor.getCount() >= 2 && cursor.moveToFirst())
				{
					int read = cursor.getInt(0);
					// Each group must exceed counter × (unClose + 1). Example: counter 10 and
					// unClose 2 give a threshold of 30, so each int6 group needs more than 30
					// rows. The check is symmetric, so the group order does not matter.
					int canOld = counter * (unClose + 1);
					// Both int6 groups must exceed the threshold
					can = read > canOld && cursor.moveToNext() && cursor.getInt(0) > canOld;
				}
				else
					can = false;
				DatabaseHelper.closeCursor(cursor);
			}
		}

		sb.setLength(0);
		return can;
	}

	/**
	 * Query quantity
	 *
	 * @param sendTime chat ID
	 * @param chatId   last record id
	 * @return quantity
	 */
	public static int countOlderMessages(final long sendTime, final long chatId)
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("int4");
		sb.append("<>24");
		sb.append(" and ");
		sb.append("int1");
		sb.append("='").append(sendTime).append("'");

		if (chatId > 0)
		{
			sb.append(" and ");
			sb.append("id");
			sb.append("<");
			sb.append(chatId);
		}

		// Counts every type except 24 by fetching the rows. loadNextPage also leaves out 28, 33,
		// 100, 110 and 111, so this count can be larger than the number of rows that method can
		// page through.
		final Cursor cursor = getUserDb().query("dtable1_4", null, sb.toString(), null, null, null, "id DESC ", null);
		int count = 0;
		if (cursor != null)
		{
			count = cursor.getCount();
			DatabaseHelper.closeCursor(cursor);
		}
		sb.setLength(0);
		return count;
	}

	/**
	 * Is there such a record
	 *
	 * @param data1 tag
	 * @return true success,other false
	 */
	public static boolean existsByUuid(final String data1)
	{
		boolean isExist = false;
		// Any exception during the lookup leaves the result false.
		try
		{
			final Cursor cursor = getUserDb().query("dtable1_4", new String[]{"id"}, "data1=?", new String[]{data1});
			if (cursor.getCount() > 0 && cursor.moveToFirst())
				isExist = true;
			if (cursor != null)
				cursor.close();
		}
		catch (Exception e)
		{
		}
		return isExist;
	}

	/**
	 * Sort chat
	 *
	 * @param res list
	 * @return A boolean
	 */
	public static boolean sortMessages(final ArrayList<ChatExtra> res)
	{
		try
		{
			Collections.sort(res, new Comparator<ChatExtra>()
			{
				@Override
				public int compare(ChatExtra mm1, ChatExtra mm2)
				{
					// An entry with no createdAt and no updatedAt and sendTime 70 goes first. One
					// whose sendTime is the current user id from CallDataHolder goes ahead of
					// everything except a sendTime 70 entry.
					if (mm1.createdAt <= 0 && mm1.updatedAt <= 0)
					{
						if (mm1.sendTime == 70L)
							return -1;
						else if (mm1.sendTime == CallDataHolder.getInstance().getUserId())
						{
							if (mm2.sendTime != 70L)
								return -1;
						}
					}

					if (mm2.createdAt <= 0 && mm2.updatedAt <= 0)
					{
						if (mm2.sendTime == 70L)
							return 1;
						else if (mm2.sendTime == CallDataHolder.getInstance().getUserId())
						{
							if (mm1.sendTime != 70L)
								return 1;
						}
					}

					long diff = 0;

					// After the pinned entries, a higher counter comes first, then a higher uid,
					// which is data3.
					diff = mm1.counter - mm2.counter;
					if (diff > 0)
						return -1;
					else if (diff < 0)
						return 1;

					diff = mm1.uid - mm2.uid;
					if (diff > 0)
						return -1;
					else if (diff < 0)
						return 1;
					else
						return 0;
				}
			});

			return true;
		}
		catch (Exception e)
		{
			// A failed sort is logged and reported as false.
			AppLogs.logException(e);
		}

		return false;
	}

	/**
	 * Get the records next to an id
	 *
	 * @param sendTime  id to compare with
	 * @param id        chat ID
	 * @param top       true for later records, false for earlier ones
	 * @param pageCount Number of pages
	 * @return Results
	 */
	public static ArrayList<ChatExtra> loadPageAfter(final long sendTime, final long id, final boolean top, final int pageCount)
	{
		// Only type 1 rows of the chat id are read. sendTime is the id bound, above it when top is
		// true and below it otherwise.
		final StringBuilder sb = new StringBuilder();
		sb.append("int4");
		sb.append("=1 and ");
		sb.append("int1");
		sb.append("=");
		sb.append(id);
		sb.append(" and ");
		sb.append("id");

		if (top)
		{
			sb.append(">? ORDER BY ");
			sb.append("id");
			// Later records sort ascending. Earlier ones sort descending so the limit keeps the
			// nearest, and are put back in ascending order below.
			sb.append(" ASC ");
		}
		else
		{
			sb.append("<? ORDER BY ");
			sb.append("id");
			sb.append(" DESC ");
		}

		// The limit is carried inside the where string because this query call takes no separate
		// limit.
		sb.append(" limit ").append(pageCount);

		final Cursor cursor = getUserDb().query("dtable1_4", new String[]{"id", "int1", "blob1", "blob2"}, sb.toString(), new String[]{String.valueOf(sendTime)});

		ArrayList<ChatExtra> res = null;

		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				res = new ArrayList<>(cursor.getCount());
				do
				{
					final ChatExtra chatExtra = new ChatExtra();
					chatExtra.serverId = cursor.getLong(0);
					// A single row with id 0 or less drops the whole page and returns null. An
					// empty result is also null, not an empty list.
					if (chatExtra.serverId <= 0)
					{
						res = null;
						break;
					}
					chatExtra.parseChatJson(cursor.getString(cursor.getColumnIndex("blob2")));
					// Private command rows are skipped, so the page can hold fewer than pageCount
					// entries.
					if (PrivateMessageHelper.isPrivateCmdMessage(chatExtra))
						continue;

					chatExtra.sendTime = cursor.getLong(1);
					chatExtra.attachment = MediaAttachment.fromJson(cursor.getString(2));
					res.add(chatExtra);
				}
				while (cursor.moveToNext());
			}

			DatabaseHelper.closeCursor(cursor);
		}
		if (!top && res != null)
			Collections.reverse(res);
		return res;
	}

	/**
	 * Update text
	 *
	 * @param attData          Bean
	 * @param uniqueIdentifier New text
	 * @return Success
	 */
	public static boolean updateTextByUuid(final ChatExtra attData, final String uniqueIdentifier)
	{
		final ContentValues cv = new ContentValues();
		// The old label is kept in text2 before text1 is replaced. The bean is changed to match
		// the row.
		cv.put("text2", attData.label);
		cv.put("int2", 6);
		cv.put("text1", uniqueIdentifier);
		// Type 115 rows are left out of findLatestMessage, findLatestByChat and the displayed row
		// of loadChatPage, but loadNextPage still returns them.
		cv.put("int4", 115);
		cv.put("int5", 100052);
		attData.label = uniqueIdentifier;
		attData.type = 115;
		attData.subType = 100052;
		// Matched by data1 equal to the bean's prefix, so every row with that data1 changes.
		return getUserDb().update("dtable1_4", cv, "data1=?", new String[]{attData.prefix}) > 0;
	}

	/**
	 * Update text and mark
	 *
	 * @param uniqueIdentifier unique identifier
	 * @param value            value
	 * @return success or failure
	 */
	public static boolean withdrawMessage(final String uniqueIdentifier, final String value)
	{
		final ContentValues cv = new ContentValues();
		cv.put("text1", value);
		cv.put("int2", 6);
		cv.put("int4", 115);
		cv.put("int5", 100052);
		// Like updateTextByUuid (a withdrawn message), but the previous text is not kept in text2.
		return getUserDb().update("dtable1_4", cv, "data1=?", new String[]{uniqueIdentifier}) > 0;
	}

	/**
	 * Save field float
	 *
	 * @param remark identity
	 * @param val    value
	 * @return success or failure
	 */
	public static boolean upsertFloatField(final String remark, final float val)
	{
		final ContentValues cv = new ContentValues();
		cv.put("text3", Float.valueOf(val));

		String where = "int16=?";
		final Cursor cur = getUserDb().query("dtable1_4", null, where, new String[]{remark});

		// Updates text3 on every row sharing this int16.
		if (cur != null && cur.getCount() > 0)
		{
			DatabaseHelper.closeCursor(cur);
			return getUserDb().update("dtable1_4", cv, where, new String[]{remark}) > 0;
		}
		else
		{
			DatabaseHelper.closeCursor(cur);
			// With no match, the new row holds only text3 and int16, so it has no chat id or type.
			cv.put("int16", remark);
			return getUserDb().insert("dtable1_4", cv) > 0;
		}

	}

	/**
	 * Number of a chat's messages of one level (int6: 1 received, 0 sent) that are not read yet
	 * (int2 = 5)
	 */
	public static int countUnfinished(final long chatId, final int level)
	{
		int count = 0;
		final Cursor cursor = getUserDb().query("dtable1_4", new String[]{"count(*)"}, "int1=? and int6=? and int2=5 and int4<>24",
				new String[]{String.valueOf(chatId), String.valueOf(level)}, null, null, null);
		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
				count = cursor.getInt(0);
			DatabaseHelper.closeCursor(cursor);
		}
		return count;
	}

	/** Number of messages the user sent in a chat (level 0) */
	public static int countOwnMessages(final long chatId)
	{
		return countByChatAndSeq(chatId, 0);
	}

	/** The chat's parameters: ChatParam holds no values, and no chat stores any. */
	public static List<ChatParam> loadPrimaryParams(final long chatId)
	{
		return new ArrayList<>();
	}

	public static List<ChatParam> loadSecondaryParams(final long chatId)
	{
		return new ArrayList<>();
	}
}
