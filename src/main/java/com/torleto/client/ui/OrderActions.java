/*
 * Starts order, consume, authorization and send requests. Each one wraps its parameters in a
 * single Task, puts it in a new TaskQueue and attaches a static TaskListener. The order and auth
 * flows register the same listener twice. When fromHandler is false, it runs the PaymentService
 * request, adds the returned Task as the queue result and cancels the queue. When fromHandler is
 * true, it reads the task's tag and value to show a success tip, open a returned URL or show an
 * error. The consume starters share the static pendingGoods list with consumeCallback. The message
 * senders save the chat locally, send it when online and post refresh events.
 */
package com.torleto.client.ui;

import android.app.Activity;
import android.content.Intent;

import app.core.AppContext;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.torleto.client.R;
import com.torleto.client.api.PaymentService;
import com.torleto.client.app.AppManager;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.entity.course.LessonTag;
import com.torleto.client.entity.course.Stats;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.model.param.OrderParams;
import com.torleto.client.model.param.ParamRecord;
import com.torleto.client.platform.im.ImMessageHelper;
import com.torleto.client.platform.im.ImMessageHelper2;
import com.torleto.client.platform.im.ImMessageManager;
import com.torleto.client.storage.ConversationSyncManager;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.TextTagContext.TextTagUtils;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderActions {

	/**
	 * Marks the caller's params in place as consume with count 92. The Task key is itemId and its
	 * value is the params, which is the layout refreshCallback expects when it calls confirmOrder.
	 */
	public static void consumeGood(final OrderParams orderParams, long itemId) {

		orderParams.setType("consume");
		orderParams.setCount(92);

		Task task1 = new Task();
		task1.setKey(itemId);
		task1.setValue(orderParams);

		TaskQueue taskQueue = new TaskQueue();
		taskQueue.addTask(task1);

		taskQueue.setConsumer(refreshCallback);
		taskQueue.start();

	}

	/**
	 * Holds the goods for the current consume request, read by consumeCallback. Each consume call
	 * clears it first, so it reflects only the most recent consumeAll or consumeOne.
	 */
	private static List<OrderParams> pendingGoods = new ArrayList<>();

	/**
	 * Null or empty input does nothing. Only the first element is set to type consume, count 91
	 * and itemId as its start time, but every element is copied into pendingGoods. With two or
	 * more entries, consumeCallback sends the whole list through sendGiftBatch.
	 */
	public static void consumeAll(final List<OrderParams> orderParams, long itemId) {
		if (orderParams == null || orderParams.size() <= 0)
			return;

		pendingGoods.clear();

		orderParams.get(0).setType("consume");
		orderParams.get(0).setCount(91);
		orderParams.get(0).setStartTime(itemId);
		pendingGoods.addAll(orderParams);

		Task task1 = new Task();
		task1.setKey(itemId);
		task1.setValue(orderParams.get(0));

		TaskQueue taskQueue = new TaskQueue();
		taskQueue.addTask(task1);

		taskQueue.setConsumer(consumeCallback);
		taskQueue.start();

	}

	/**
	 * Clearing pendingGoods makes consumeCallback take the single sendOrderMessage path, even if
	 * an earlier consumeAll left entries behind.
	 */
	public static void consumeOne(final OrderParams orderParams, long itemId) {
		pendingGoods.clear();
		orderParams.setType("consume");
		orderParams.setCount(91);

		Task task1 = new Task();
		task1.setKey(itemId);
		task1.setValue(orderParams);

		TaskQueue taskQueue = new TaskQueue();
		taskQueue.addTask(task1);

		taskQueue.setConsumer(consumeCallback);
		taskQueue.start();

	}

	/**
	 * The key is a ParamRecord of type 108 with itemId stored as its duration. There is no value,
	 * and authCallback loads payment params from the key alone.
	 */
	public static void requestAuth(long itemId) {

		ParamRecord orderParams = new ParamRecord();
		orderParams.setType(108);
		orderParams.setDuration(itemId);

		Task task1 = new Task();
		task1.setKey(orderParams);

		TaskQueue taskQueue = new TaskQueue();
		taskQueue.addTask(task1);

		taskQueue.setConsumers(authCallback, authCallback);
		taskQueue.start();

	}

	/**
	 * Synchronized on the class. If a cached profile's score is below the number of ids, routes to
	 * the NavRouter target with mode 1 instead of ordering; with no profile the check is skipped.
	 * Callers must pass at least one id. An empty list leaves an empty hint, and substring(0, -1)
	 * then throws StringIndexOutOfBoundsException.
	 */
	public static synchronized void placeOrder(final List<Long> goodChatIds, Activity activity) {
		Stats userProfile = UserSession.getProfile(true);
		if (null != userProfile) {
			if (userProfile.score < goodChatIds.size()) {
				NavRouter.NavContext context1 = NavRouter.obtain(true);
				context1.context = activity;
				context1.mode = 1;
				NavRouter.startTarget(null, context1);
				return;
			}
		}

		OrderParams orderParams = new OrderParams();
		orderParams.setType("order");
		orderParams.setCount(91);

		String hint = "";
		for (Long id : goodChatIds) {
			hint += id.longValue() + ",";
		}

		// Drops the trailing comma and brackets the list. For example, ids 4 and 7 build "4,7,"
		// and become "[4,7]".
		hint = hint.substring(0, hint.length() - 1);
		hint = "[" + hint + "]";
		orderParams.setNote(hint);

		Task task1 = new Task();
		task1.setKey(orderParams);
		// The value 0L reaches sendOrderMessage as its long argument in place of a single chat id.
		task1.setValue(0L);

		TaskQueue taskQueue = new TaskQueue();
		taskQueue.addTask(task1);

		taskQueue.setConsumers(payCallback, payCallback);
		taskQueue.start();
	}

	/**
	 * Needs a score of at least 5 when a profile is cached. Below that it opens the same NavRouter
	 * target with mode 1. A missing profile skips the check.
	 */
	public static void orderGood(long chatId, Activity activity) {
		Stats userProfile = UserSession.getProfile(true);
		if (null != userProfile) {
			if (userProfile.score < 5.0) {
				NavRouter.NavContext context1 = NavRouter.obtain(true);
				context1.context = activity;
				context1.mode = 1;
				NavRouter.startTarget(null, context1);
				return;
			}
		}

		OrderParams orderParams = new OrderParams();
		orderParams.setType("order");
		orderParams.setCount(92);
		// The note holds the single id as a one-element array; chat 42 gives "[42]". The value
		// carries the raw id, which is cast back to long for confirmOrder.
		orderParams.setNote("[" + chatId + "]");

		Task task1 = new Task();
		task1.setKey(orderParams);
		task1.setValue(chatId);

		TaskQueue taskQueue = new TaskQueue();
		taskQueue.addTask(task1);

		taskQueue.setConsumers(orderCallback, orderCallback);
		taskQueue.start();

	}


	public static void removeConversation(long currChatId) {
		ImMessageHelper2.removeConversation(currChatId);
	}

	/**
	 * Sets retry to 1, bl_type to 10001 and bl_id to the message's own uid. Marks chat state 1 in
	 * both CallDataHolder and MessageDao and syncs the conversation before the IM message is
	 * built. Status is 4 without network and 3 otherwise. A status 4 message is saved but not
	 * handed to ImMessageManager.
	 */
	public static void sendTextMessage(long cid, String text) {

		ChatExtra chat = ImMessageHelper2.createMessage(cid, 0, 0, text);
		chat.retry = 1;
		chat.putChat("bl_type", 10001);
		chat.putChat("bl_id", chat.uid);
		CallDataHolder.getInstance().setChatState(cid, 1);
		MessageDao.setStatusByChatId(cid, 1);
		ConversationSyncManager.syncConversation(cid);

		ImMessageHelper.buildIMMessage(chat);

		if (!NetworkUtils.isNetworkAvailable()) {
			chat.status = 4;
		} else {
			chat.status = 3;
		}
		MessageDao.saveMessage(chat);

		// Sending and the events all depend on serverId being positive after the save. The events
		// are posted even when an offline message stayed unsent.
		if (chat.serverId > 0) {
			if (chat.status != 4) {
				ImMessageManager.getInstance().send(chat);
			}

			// Three events go out in order on channels 178, 179 and 180. Each carries sendTime
			// under "uid", and the first two also carry serverId as "localID".
			Intent intent0 = new Intent();
			intent0.putExtra("nofince", 173);
			intent0.putExtra("localID", chat.serverId);
			intent0.putExtra("uid", chat.sendTime);
			EventBus.getInstance().post(178, intent0);

			Intent intent = new Intent();
			intent.putExtra("nofince", 168);
			intent.putExtra("localID", chat.serverId);
			intent.putExtra("uid", chat.sendTime);
			EventBus.getInstance().post(179, intent);

			Intent intent2 = new Intent();
			intent2.putExtra("nofince", 173);
			intent2.putExtra("uid", chat.sendTime);
			EventBus.getInstance().post(180, intent2);
		}

	}


	/**
	 * Follows the same flow as sendTextMessage, with a few differences. The text is the localized
	 * voice placeholder, the type is 3, and a sound MediaAttachment holds the path and duration.
	 * No bl_type or bl_id entries are set.
	 */
	public static void sendVoiceMessage(long cid, String path, long duration) {
		ChatExtra chat = ImMessageHelper2.createMessage(cid, 0, 0, ResUtils.getString(R.string.chat_type_simple_voice));
		chat.retry = 1;
		MediaAttachment attachment = new MediaAttachment();
		attachment.setSoundType();
		attachment.setFilePath(path);
		attachment.duration = duration;
		chat.attachment = attachment;
		chat.type = 3;
		CallDataHolder.getInstance().setChatState(cid, 1);
		MessageDao.setStatusByChatId(cid, 1);
		ConversationSyncManager.syncConversation(cid);
		ImMessageHelper.buildIMMessage(chat);
		if (!NetworkUtils.isNetworkAvailable()) {
			chat.status = 4;
		} else {
			chat.status = 3;
		}
		MessageDao.saveMessage(chat);

		if (chat.serverId > 0) {
			if (chat.status != 4) {
				ImMessageManager.getInstance().send(chat);
			}

			Intent intent0 = new Intent();
			intent0.putExtra("nofince", 173);
			intent0.putExtra("localID", chat.serverId);
			intent0.putExtra("uid", chat.sendTime);
			EventBus.getInstance().post(178, intent0);

			Intent intent = new Intent();
			intent.putExtra("nofince", 168);
			intent.putExtra("localID", chat.serverId);
			intent.putExtra("uid", chat.sendTime);
			EventBus.getInstance().post(179, intent);

			Intent intent2 = new Intent();
			intent2.putExtra("nofince", 173);
			intent2.putExtra("uid", chat.sendTime);
			EventBus.getInstance().post(180, intent2);
		}

	}

	/**
	 * Serves placeOrder. When fromHandler is false, it sends the order message using the
	 * OrderParams key and long value. When fromHandler is true, a null tag does nothing and a true
	 * tag shows the consume success tip. A false tag opens a non-empty String value as an absolute
	 * URL, or else shows the key's text in a tip.
	 */
	private static TaskListener payCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if (!task.fromHandler) {
				if (null != task && task.getKey() instanceof OrderParams) {
					Task turn = PaymentService.sendOrderMessage((OrderParams) task.getKey(), (long) task.getValue());
					task.getOwnerQueue().addResult(turn);
					task.getOwnerQueue().cancel();
				}
				return;
			} else {
				if (null != task.getTag()) {
					if ((boolean) task.getTag()) {
						Dialogs.showTipDialog(AppContext.getApplication(), ResUtils.getString(R.string.success_consume_good));

					} else {
						if (task.getValue() instanceof String) {
							String url = (String) task.getValue();
							// Opens the URL from the application context, while orderCallback and
							// authCallback need AppManager.mainTab to be present.
							if (!StringUtils.isEmpty(url) && AppContext.getApplication() != null) {
								TagNavigator.openUrl(AppContext.getApplication(), TextTagUtils.toAbsoluteUrl(url), true, true, null);
								return;
							}
						}
						Dialogs.showTipDialog(AppContext.getApplication(), task.getKey().toString());
					}

				}
			}
		}
	};

	/**
	 * The key holds itemId, the same number consumeAll stores as the start time, cast back to
	 * long. A value that is not OrderParams is ignored. There is no fromHandler split here.
	 */
	private static TaskListener consumeCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if (null != task && null != task.getValue() && task.getValue() instanceof OrderParams) {
				OrderParams param = (OrderParams) task.getValue();
				long oldTs = (long) task.getKey();
				if (pendingGoods != null && pendingGoods.size() > 1)
					PaymentService.sendGiftBatch(pendingGoods, oldTs);
				else
					PaymentService.sendOrderMessage(param, oldTs);
			}
		}
	};

	/**
	 * Serves orderGood the same way payCallback serves placeOrder, but confirms through
	 * PaymentService.confirmOrder and shows the order success tip. A returned URL is opened only
	 * when AppManager.mainTab is non-null.
	 */
	private static TaskListener orderCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if (!task.fromHandler) {
				if (null != task && task.getKey() instanceof OrderParams) {
					Task turn = PaymentService.confirmOrder((OrderParams) task.getKey(), (long) task.getValue());
					task.getOwnerQueue().addResult(turn);
					task.getOwnerQueue().cancel();
				}
				return;
			} else {
				if (null != task.getTag()) {
					if ((boolean) task.getTag()) {
						Dialogs.showTipDialog(AppContext.getApplication(), ResUtils.getString(R.string.success_order_good));
					} else {
						if (task.getValue() instanceof String) {
							String url = (String) task.getValue();
							if (!StringUtils.isEmpty(url) && AppManager.mainTab != null) {
								TagNavigator.openUrl(AppManager.mainTab, TextTagUtils.toAbsoluteUrl(url), true, true, null);
								return;
							}
						}
						Dialogs.showTipDialog(AppContext.getApplication(), task.getKey().toString());
					}
				}
			}
		}
	};

	/**
	 * Expects consumeGood's layout, with itemId as the key and params as the value. A null value
	 * is skipped.
	 */
	private static TaskListener refreshCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if (null != task && null != task.getValue()) {
				PaymentService.confirmOrder((OrderParams) task.getValue(), (long) task.getKey());
			}
		}
	};

	/**
	 * Serves requestAuth. When fromHandler is false, it loads payment params for the ParamRecord
	 * key into the queue result and cancels the queue. A true tag shows the VIP success tip on the
	 * main tab, passes a LessonTag value to handleLessonTag and posts nofince 188 on channel 179.
	 * A false tag opens a returned URL, or else shows the failure tip.
	 */
	private static TaskListener authCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if (!task.fromHandler) {
				if (null != task && task.getKey() instanceof ParamRecord) {
					Task turn = PaymentService.loadPaymentParams((ParamRecord) task.getKey());
					task.getOwnerQueue().addResult(turn);
					task.getOwnerQueue().cancel();
				}
				return;
			} else {
				if (null != task.getTag()) {
					if ((boolean) task.getTag()) {
						Dialogs.showTipDialog(AppManager.mainTab, ResUtils.getString(R.string.success_report_vip));
						if (task.getValue() instanceof LessonTag) {
							LessonTag lt = (LessonTag) task.getValue();
							ImMessageHelper2.handleLessonTag(lt);
						}

						Intent intent = new Intent();
						intent.putExtra("nofince", 188);
						EventBus.getInstance().post(179, intent);

					} else {
						if (task.getValue() instanceof String) {
							String url = (String) task.getValue();
							if (!StringUtils.isEmpty(url) && AppManager.mainTab != null) {
								TagNavigator.openUrl(AppManager.mainTab, TextTagUtils.toAbsoluteUrl(url), true, true, null);
								return;
							}
						}
						Dialogs.showTipDialog(AppManager.mainTab, ResUtils.getString(R.string.failure_report_vip));

					}
				}
			}
		}
	};

	/**
	 * Reads a Long key as the id and a non-empty String value as the error text. Nothing is sent
	 * only when the id is not positive and the text is empty. Otherwise updateOrderStatus gets
	 * both, so an id of 0 with text still goes through.
	 */
	private static TaskListener sendCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if (null != task) {
				long longVal = 0;
				String error = "";

				if (null != task.getKey() && task.getKey() instanceof Long) {
					longVal = (long) task.getKey();
				}

				if (task.getValue() instanceof String && !StringUtils.isEmpty((String) task.getValue())) {
					error = (String) task.getValue();
				}

				if (longVal <= 0 && StringUtils.isEmpty(error)) {

				} else {
					PaymentService.updateOrderStatus(longVal, error);
				}
			}
		}
	};

	/**
	 * The cid and text reach sendCallback, which passes them on to
	 * PaymentService.updateOrderStatus.
	 */
	public static void sendText(String text, long cid) {

		Task task1 = new Task();
		task1.setKey(cid);
		task1.setValue(text);

		TaskQueue taskQueue = new TaskQueue();
		taskQueue.addTask(task1);

		taskQueue.setConsumer(sendCallback);
		taskQueue.start();

	}
}
