/*
 * Queues outgoing chat messages and runs two worker threads over them. The send thread takes
 * messages from the head of sendQueue and hands each to ImMessageManager. A sent message with an
 * expiry moves to retryQueue, and one without is finished at once. The check thread scans both
 * queues about every 400 ms, asks isReady whether each entry is done, failed or expired, and
 * removes those, broadcasting chat failures. Each thread sleeps on its own lock when its work runs
 * out and is woken by enqueue, addRetry, wakeUp or stop; the maps are guarded by their own
 * monitors.
 */
package com.torleto.client.platform.im;

import android.content.Intent;
import android.os.SystemClock;

import app.core.AppContext;
import app.json.OrderedMap;
import app.json.StoppableThread;

import com.torleto.client.storage.MessageDao;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.AppLogs;

import java.util.ArrayList;
import java.util.Map;

public class ImSendQueue {
	StoppableThread checkThread = null;
	StoppableThread sendThread = null;
	/**
	 * Loop flags for the two threads; stop clears them before notifying, so a woken thread leaves
	 * its loop instead of waiting again.
	 */
	Boolean sendEnabled = false;
	Object sendLock = new Object();
	boolean checkEnabled = false;
	Object checkLock = new Object();
	/**
	 * Both maps are keyed by PendingMessage.getMsgId, so a message needs its id assigned before it
	 * is queued, or it shares key 0 with others.
	 */
	OrderedMap<Long, PendingMessage> sendQueue = new OrderedMap<>(5);
	OrderedMap<Long, PendingMessage> retryQueue = new OrderedMap<>(5);

	private void scanQueues() {
		try {
			// Reused for both passes; removeQueued clears it, so the retry pass starts empty.
			ArrayList<Long> removeList = new ArrayList<>(10);

			while (checkEnabled && checkThread.running) {
				// The size is read once per pass without locking; if valueAt throws, this pass
				// stops and the outer loop tries again after the 400 ms sleep.
				int cnt = sendQueue.size();
				if (cnt > 0) {
					for (int i = 0; i < cnt; i++) {
						try {
							PendingMessage msg = sendQueue.valueAt(i);
							if (msg != null) {
								if (isReady(msg)) {
									removeList.add(msg.getMsgId());
								}
							}
						} catch (Exception ex) {
							break;
						}

						if (!checkEnabled || !checkThread.running) {
							break;
						}
					}
				}

				if (removeList.size() > 0)
					removeQueued(removeList, true);

				cnt = retryQueue.size();
				if (cnt > 0) {
					for (int i = 0; i < cnt; i++) {
						try {
							PendingMessage msg = retryQueue.valueAt(i);
							if (msg != null) {
								if (isReady(msg)) {
									removeList.add(msg.getMsgId());
								}
							}
						} catch (Exception ex) {
							break;
						}

						if (!checkThread.running)
							break;
					}
				}
				if (removeList.size() > 0)
					removeQueued(removeList, false);

				// Re-checking under checkLock means an enqueue or addRetry landing between the
				// first check and wait still wakes the thread, since both notify while holding
				// checkLock.
				if (checkEnabled && sendQueue.size() <= 0 && retryQueue.size() <= 0) {
					synchronized (checkLock) {
						if (checkEnabled && sendQueue.size() <= 0 && retryQueue.size() <= 0)
							checkLock.wait();
					}
				} else SystemClock.sleep(400);
			}

		} catch (Exception ex) {
			AppLogs.logException(ex);
		}
	}

	/**
	 * inline=true stores by key through putIfChanged; inline=false inserts at index 0, so
	 * takeFirst returns that message next. Both worker threads are then notified.
	 */
	public void enqueue(PendingMessage msg, boolean inline) {
		synchronized (sendQueue) {
			if (inline)
				sendQueue.putIfChanged(msg.getMsgId(), msg);
			else {
				sendQueue.insertAt(0, msg.getMsgId(), msg);
			}
		}

		synchronized (sendLock) {
			sendLock.notify();
		}
		synchronized (checkLock) {
			checkLock.notify();
		}
		onAckedWithFlag(msg.getMsgId(), true);
	}

	/**
	 * Creates a thread on first use; when a loop flag is already set, wakeUp leaves it as it is.
	 */
	public void start() {
		if (!sendEnabled) {
			startThread(true);
		} else {
			wakeUp(true);
		}

		if (!checkEnabled) {
			startThread(false);
		} else {
			wakeUp(false);
		}

	}

	/**
	 * Clears both loop flags and asks the threads to stop, then notifies each lock so a thread
	 * blocked in wait returns and sees the cleared flag.
	 */
	public void stop() {
		sendEnabled = false;
		checkEnabled = false;
		if (checkThread != null)
			checkThread.requestStop();
		if (sendThread != null)
			sendThread.requestStop();

		try {
			synchronized (checkLock) {
				checkLock.notify();
			}
		} catch (Exception ignored) {
		}

		try {
			synchronized (sendLock) {
				sendLock.notify();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Acts only when the chosen flag is false: it sets it and notifies under the lock, which
	 * restarts the scan or send loop from the thread's outer wait.
	 */
	public void wakeUp(boolean sending) {
		if (sending) {
			if (!sendEnabled) {
				synchronized (sendLock) {
					sendEnabled = true;
					sendLock.notify();
				}
			}
		} else {
			if (!checkEnabled) {
				synchronized (checkLock) {
					checkEnabled = true;
					checkLock.notify();
				}
			}
		}
	}

	/**
	 * Each thread is created at most once and reused: its run loop calls sendLoop or scanQueues
	 * and, when that returns because the flag was cleared, waits on the matching lock until wakeUp
	 * or a later startThread notifies it.
	 */
	private void startThread(boolean sending) {
		if (sending) {
			sendEnabled = true;

			if (sendThread == null) {
				sendThread = new StoppableThread() {
					@Override
					public void run() {
						super.run();
						while (sendThread.running) {
							sendLoop();

							if (sendThread.running) {
								synchronized (sendLock) {
									try {
										sendLock.wait();
									} catch (Exception ex) {
										AppLogs.logException(ex);
									}
								}
							}
						}
					}
				};
				if (AppContext.isInitialized())
					sendThread.setName("SEND_P");
				sendThread.start();
			} else {
				synchronized (sendLock) {
					sendLock.notify();
				}
			}
		} else {
			checkEnabled = true;

			if (checkThread == null) {
				checkThread = new StoppableThread() {
					@Override
					public void run() {
						super.run();
						while (checkThread.running) {
							scanQueues();

							if (checkThread.running) {
								synchronized (checkLock) {
									try {
										checkLock.wait();
									} catch (Exception ex) {
										AppLogs.logException(ex);
									}
								}
							}
						}
					}
				};

				if (AppContext.isInitialized())
					checkThread.setName("CHECK_P");
				checkThread.start();
			} else {
				synchronized (checkLock) {
					checkLock.notify();
				}
			}
		}
	}

	public PendingMessage getRetryMessage(long msgId) {
		synchronized (retryQueue) {
			return retryQueue.get(msgId);
		}
	}

	// maps an ack result onto the state of a message waiting in the retry queue
	void updateStatus(long msgId, short stat) {
		synchronized (retryQueue) {
			PendingMessage msg = retryQueue.get(msgId);
			if (msg != null) {
				// stat 1 becomes state 3 and stat 2 becomes state 2, both removed without a
				// broadcast on the next scan; any other value becomes -1, which isReady broadcasts
				// as a failure before removing.
				switch (stat) {
					case 1:
						msg.state = 3;
						break;
					case 2:
						msg.state = 2;
						break;
					default:
						msg.state = -1;
						break;
				}
			}
		}
	}

	// move message to retry queue which will remove later when it succeeded or expired.
	void addRetry(PendingMessage record) {
		synchronized (retryQueue) {
			retryQueue.putIfChanged(record.getMsgId(), record);
		}

		synchronized (checkLock) {
			checkLock.notify();
		}
		onAckedWithFlag(record.getMsgId(), false);
	}

	/**
	 * Removes sendQueue entries while holding its monitor. Always clears msgList, even after an exception.
	 */
	private void removeQueued(ArrayList<Long> msgList, boolean sendQ) {
		if (msgList != null) {
			try {
				if (sendQ) {
					synchronized (sendQueue) {
						for (Long k : msgList) {
							sendQueue.removeKey(k);
						}
					}

				} else {
					for (Long k : msgList) {
						retryQueue.removeKey(k);
					}
				}
			} catch (Exception ex) {
				AppLogs.logException(ex);
			}

			msgList.clear();
		}
	}

	PendingMessage takeFirst() {
		synchronized (sendQueue) {
			return sendQueue.removeAt(0);
		}
	}

	@SuppressWarnings("WeakerAccess")
	OrderedMap<Long, PendingMessage> drainQueue(boolean send) {
		// Copies the whole map into a new one and clears the original under its monitor, so
		// callers walk the copy without holding the lock; an empty map gives null.
		if (send) {
			synchronized (sendQueue) {
				if (sendQueue.size() > 0) {
					OrderedMap<Long, PendingMessage> queue = new OrderedMap<>(sendQueue.size());
					queue.putAll(sendQueue);
					sendQueue.clear();

					return queue;
				} else return null;
			}
		} else {
			synchronized (retryQueue) {
				if (retryQueue.size() > 0) {
					OrderedMap<Long, PendingMessage> queue = new OrderedMap<>(retryQueue.size());
					queue.putAll(retryQueue);
					retryQueue.clear();

					return queue;
				} else return null;
			}
		}
	}

	// sends queued messages one by one; a sent message with an expiry waits in the retry queue.
	// all queued messages fail when the client is offline.
	void sendLoop() {
		try {
			while (sendEnabled && sendThread.running) {
				PendingMessage msg = takeFirst();
				if (msg != null) {
					int stat = sendMessage(msg);
					// Offline: this message and everything still in both queues are broadcast as
					// failed with mode 2.
					if (stat == -1) {
						broadcastChatStatus(msg, true, 2);
						failAll(true, 2);
					} else if (stat == 0) {
						broadcastChatStatus(msg, true, 3);
					} else {
						// With an expiry the message waits in retryQueue in state 1, timed from
						// now; for example expireAfter 30000 sent at t is removed by the first
						// scan at or after t+30000.
						if (msg.expireAfter != 0) {
							msg.sent = true;
							msg.state = 1;
							msg.sendTime = System.currentTimeMillis();
							addRetry(msg);
						} else {
							onSentResult(msg, true);
						}
					}
				} else if (sendEnabled && msg == null) {
					synchronized (sendLock) {
						// The size check under sendLock keeps an enqueue that arrived after
						// takeFirst returned null from being missed, because enqueue notifies
						// while holding sendLock.
						if (sendEnabled && sendQueue.size() <= 0)
							sendLock.wait();
					}
				}
			}

		} catch (Exception ex) {
			AppLogs.logException(ex);
		}
	}

	// fail all pending outgoing message.

	@SuppressWarnings("SameParameterValue")
	public void failAll(boolean broadcast, int source) {
		OrderedMap<Long, PendingMessage> queue = drainQueue(true);
		if (queue != null) {
			if (broadcast) {
				for (Map.Entry<Long, PendingMessage> e : queue.entries()) {
					broadcastChatStatus(e.getValue(), broadcast, source);
				}
			}

			queue.clear();
		}

		queue = drainQueue(false);
		if (queue != null) {
			if (broadcast) {
				for (Map.Entry<Long, PendingMessage> e : queue.entries()) {
					broadcastChatStatus(e.getValue(), broadcast, source);
				}
			}

			queue.clear();
		}
	}

	/*
	 * return -1: client offline, 0 - nothing to send or sending threw, 1 - sent message to server.
	 */
	int sendMessage(PendingMessage msg) {
		if (msg.message == null)
			return 0;
		try {
			if (ImClientInit.getInstance().isOnline()) {
				ImMessageManager.getInstance().sendRaw(msg.message, msg.ackRequired);
				return 1;
			}

			return -1;
		} catch (Exception ex) {
			AppLogs.logException(ex);
		}

		return 0;
	}

	// marks a failed chat message in storage and broadcasts the failure.
	void broadcastChatStatus(PendingMessage msg, @SuppressWarnings("unused") boolean fail, int mode) {
		// Only types 4 and 5 are handled: the chat's serverId is set to status 4 in MessageDao,
		// and only when that update reports success are events 179 and 178 posted, each carrying
		// the serverId as idList.
		if (msg.type == 4 || msg.type == 5) {
			ChatExtra chat = msg.message;
			if (chat != null) {
				if (MessageDao.updateStatusByIds(String.valueOf(chat.serverId), 4)) {
					Intent data = new Intent();
					data.putExtra("nofince", 171);
					data.putExtra("idList", String.valueOf(chat.serverId));
					EventBus.getInstance().post(179, data);

					data = new Intent();
					data.putExtra("nofince", 177);
					data.putExtra("idList", String.valueOf(chat.serverId));
					EventBus.getInstance().post(178, data);
				}
			}
		}
	}

	void onSentResult(PendingMessage msg, @SuppressWarnings("unused") boolean succ) {
		switch (msg.type) {
			default:
				break;
		}
	}

	void onAcked(Long key) {
	}

	void onAckedWithFlag(@SuppressWarnings("unused") Long key, @SuppressWarnings("unused") boolean send) {
	}

	boolean isReady(PendingMessage msg) {
		switch (msg.state) {
			case 0: {
				// sendTime and retryInterval are milliseconds. A message still in sendQueue keeps
				// sendTime 0 and retryInterval 0 unless they were set, so the elapsed value equals
				// the current epoch time and the first scan reaching it fails it.
				if (System.currentTimeMillis() - msg.sendTime >= msg.retryInterval) { // for expired message, we will broadcast it as failed
					msg.state = 2;
					broadcastChatStatus(msg, true, 1);
					return true;
				}
			}
			break;
			case 1: {
				if (msg.expireAfter == 0) // no expiry set, drop it
					return true;
				else {
					if (System.currentTimeMillis() - msg.sendTime >= msg.expireAfter) {
						msg.state = 2;
						broadcastChatStatus(msg, true, 1);
						onAcked(msg.getMsgId());
						return true;
					}
					return false;
				}
			}
			case 2:
			case 3:
				return true;
			// -1 comes from updateStatus for an unrecognised ack result and is reported with mode
			// 2.
			case -1: {
				broadcastChatStatus(msg, true, 2);
				return true;
			}
		}
		return false;
	}
}
