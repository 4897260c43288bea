/*
 * Lazily created singleton that listens for authenticated ACTION_APP_SERVICE notices. Notice 170
 * loads the saved profile on a background thread and logs in. A status 1 result from loadListener
 * then runs loadOffline, which syncs groups and may post event 172. loadLock keeps a single load
 * alive from startLoad until it fails or loadOffline finishes. destroy unregisters the receiver
 * and drops the instance, so the next getInstance builds a fresh one.
 */
package com.torleto.client.platform;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.core.AppContext;
import app.callback.CodeCallback;
import app.net.NetworkUtils;

import com.torleto.client.ApplicationBase;
import com.torleto.client.app.AppManager;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallStats;
import com.torleto.client.storage.GroupDataManager;
import com.torleto.client.data.user.UserProfile;
import com.torleto.client.net.LoginSession;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.timedtask.TimedTaskHandler;
import com.torleto.client.ui.PageTracker;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.AppLogs;

/**
 * Singleton that handles ACTION_APP_SERVICE broadcasts and runs the background profile load and login.
 */
public class ImSessionManager {

	/**
	 * Set to null again by destroy.
	 */
	static ImSessionManager instance = null;

	ActionReceiver receiver = null;

	/**
	 * Cleared when the receiver is registered, set from the "check" extra by notice 168, and set
	 * to true when loadOffline starts.
	 */
	boolean checked = false;

	/**
	 * Becomes 2 when the receiver is registered and 3 on release. periodicCheck keeps reposting
	 * itself only while it is 2.
	 */
	public static int state = 0;

	/**
	 * Boolean held in an Object so that getInitializedInstance schedules the IM init only once per
	 * instance.
	 */
	private Object initialized = false;

	/**
	 * The profile read by the latest startLoad, or null when none is stored.
	 */
	UserProfile config = null;

	private class ActionReceiver extends BRExt {
		public ActionReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BRExt.ACTION_APP_SERVICE.equals(action)) {
				// Every session notice must pass isAuthentic before it is handled.
				if (false == BRExt.isAuthentic(intent))
					return;

				int notice = intent.getIntExtra("nofince", -1);
				switch (notice) {
				case 168:
					checked = intent.getBooleanExtra("check", false);
					break;
				case 170:
					// Notices without "boot" set to true are dropped when no network is available;
					// boot notices skip that check.
					if (!intent.getBooleanExtra("boot", false)) {
						if (false == NetworkUtils.isNetworkAvailable())
							break;
					}
					boolean start = intent.getBooleanExtra("start", false);
					boolean main = intent.getBooleanExtra("main", false);
					startLoad(start, main);
					break;
				case 171:
					int[] talks = null;
					try {
						talks = intent.getIntArrayExtra("talks");
					} catch (Exception _e) {
					}
					// A positive talkId is appended to the list, so talks {4,7} with talkId 9
					// become {4,7,9}, and a missing list becomes {9}.
					int talkId = intent.getIntExtra("talkId", 0);
					if (talkId > 0) {
						if (talks == null)
							talks = new int[] { talkId };
						else {
							int[] array = new int[talks.length + 1];
							for (int i = 0; i < talks.length; i++)
								array[i] = talks[i];
							array[talks.length] = talkId;
							talks = array;
						}
					}
					if (talks != null && talks.length > 0) {
						// "wait" defaults to true. The tasks are then sent as message 1 after
						// "timer" ms, or after 120000 ms when timer is 0 or less; with wait false
						// they are scheduled at once.
						if (intent.getBooleanExtra("wait", true)) {
							try {
								long timer = intent.getLongExtra("timer", 0);
								workHandler.sendMessageDelayed(workHandler.obtainMessage(1, talks),
										timer <= 0 ? 120000 : timer);
							} catch (Exception e) {
								AppLogs.logException(e);
							}
						} else
							TimedTaskHandler.scheduleTasks(talks);
					}
					break;
				case 172:
					LoginSession.logoutToLogin();
					break;
				}
			}
		}

	}

	private ImSessionManager() {
		// The no-argument Handler binds to the Looper of the thread running the constructor, so
		// the first getInstance call must come from a thread that has one.
		workHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 1 carries the int[] that notice 171 built.
				if (msg.what == 1) {
					Object obj = msg.obj;
					if (obj != null && obj instanceof int[])
						TimedTaskHandler.scheduleTasks((int[]) obj);
				} else
					super.handleMessage(msg);
			}
		};
	}

	/**
	 * Sets state to 3 so periodicCheck stops reposting, then drops the handler and unregisters the
	 * receiver. Exceptions are ignored, such as the IllegalArgumentException from unregistering a
	 * receiver that is not registered.
	 */
	private void release() {
		try {
			state = 3;
			if (workHandler != null) {
				workHandler.removeCallbacks(periodicCheck);
			}
			workHandler = null;
			if (receiver != null)
				AppContext.getApplication().unregisterReceiver(receiver);
		} catch (Exception _e) {
		}
	}

	/**
	 * Once posted, it reposts itself every 120 s while state is 2 and does nothing else.
	 */
	private Runnable periodicCheck = new Runnable() {
		@Override
		public void run() {
			if (state == 2) {
				workHandler.postDelayed(periodicCheck, 120000);
			}
		}
	};

	private Handler mainHandler = null;

	/**
	 * Created lazily under the instance lock and bound to the main thread's Looper.
	 */
	public synchronized Handler getMainHandler() {
		if (mainHandler == null)
			mainHandler = new Handler(Looper.getMainLooper());
		return mainHandler;
	}

    protected Handler workHandler = null;

	public synchronized static ImSessionManager getInstance() {
		if (instance == null) {
			instance = new ImSessionManager();
		}
		return instance;
	}

	/**
	 * The receiver is registered only on the path where the instance did not exist yet. The
	 * one-time init runs 700 ms later on workHandler, and ImClientInit.init is moved to the main
	 * thread when workHandler's Looper is not the main one.
	 */
	public synchronized static ImSessionManager getInitializedInstance() {
		if (instance == null) {
			getInstance().registerReceiver(AppManager.application);
		}

		if (!(Boolean) instance.initialized) {
			instance.initialized = true;
			instance.workHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (Looper.myLooper().equals(Looper.getMainLooper())) {
						ImClientInit.getInstance().init();
					} else {
						instance.getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								ImClientInit.getInstance().init();
							}
						});
					}
					PageTracker.preInit(AppContext.getApplication());
					PageTracker.onStop(AppContext.getApplication());
				}
			}, 700);
		}
		return instance;
	}

	public synchronized static void destroy() {
		if (instance != null)
			instance.release();
		instance = null;

	}

	/**
	 * Does nothing once a receiver exists, so repeated calls never register twice.
	 */
	public synchronized void registerReceiver(ApplicationBase application) {
		if (receiver == null) {
			receiver = new ActionReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(BRExt.ACTION_APP_SERVICE);
			application.registerReceiver(receiver, filter);
			checked = false;
			state = 2;
		}
	}

	/**
	 * True from startLoad until the profile is missing, login is refused, an exception occurs,
	 * status 2 to 4 arrives, or loadOffline finishes.
	 */
	Object loadLock = false;

	int loadMode = 0;

	/**
	 * Status 1 hands over to loadOffline, which releases the lock later. Statuses 2 to 4 release
	 * it at once, and status 4 also posts event 169 with notice 170; any other status leaves the
	 * lock held.
	 */
	CodeCallback loadListener = new CodeCallback() {
		@Override
		public void onCode(int status, Object result) {
			if (status == 1) {
				loadOffline();
				CallStats.syncUnsentMessages();
			} else if (status == 2 || status == 3 || status == 4) {
				loadLock = false;
				GloadReceiver.state = 3;
				if (status == 4) {
					Intent intent = new Intent();
					intent.putExtra("nofince", 170);
					EventBus.getInstance().post(169, intent);
				}
			}
		}
	};

	void startLoad(final boolean start, boolean main) {
		// While LoginSession is busy the call returns without taking the lock.
		if (LoginSession.busy)
			return;
		synchronized (loadLock) {
			if ((Boolean) loadLock)
				return;
			loadLock = true;
		}
		// start false gives mode 0, start with main gives 2, and start alone gives 1. Only a
		// non-zero mode makes loadOffline post notice 172.
		if (!start)
			loadMode = 0;
		else if (main) {
			loadMode = 2;
		} else {
			loadMode = 1;
		}

		new Thread("BSL") {
			@Override
			public void run() {
				try {
					config = GroupDataManager.loadProfile(null);
					if (config != null) {
						UserSession.setUserInfo(config);
						LoginSession loginSession = LoginSession.create(true, loadListener);
						// A false return from loginByAccount releases the lock here.
						if (!loginSession.loginByAccount(config.hometown, config.school, true,
								true, config.pinned, config.hidden, true)) {
							loadLock = false;
						}
					} else {
						loadLock = false;
					}
				} catch (Exception e) {
					loadLock = false;
					AppLogs.logException(e);
				}
			}
		}.start();
	}

	void loadOffline() {
		new Thread("BSLOK") {
			@Override
			public void run() {
				try {
					checked = true;
					GroupDataManager.syncAfterLogin();
					GroupDataManager.syncGroups(0);
					if (loadMode != 0) {
						Intent intent = new Intent();
						intent.putExtra("nofince", 172);
						EventBus.getInstance().post(169, intent);
					}
					// Runs after the sync and after any event post, even when loadMode is 0.
					System.gc();
				} catch (Exception _e) {
				}
				// The session is released before the lock is cleared, so a new load cannot start
				// until the release is done.
				LoginSession.release();
				loadLock = false;
			}
		}.start();
	}

}
