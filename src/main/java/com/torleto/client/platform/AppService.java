/*
 * Runs as a foreground service that listens for authenticated broadcasts, keeps itself started and
 * drives a background account login. AppServiceReceiver dispatches on the "nofince" extra to set
 * checkEnabled, start a login, log out, or schedule timed tasks, the last either directly or
 * through a delayed message to handler. The static state moves from 1 in onCreate to 2 in
 * onStartCommand to 3 in cleanup, and keepAliveTask reads it to decide whether to start the
 * service or just repeat. loginLock keeps one login at a time: startLogin sets it, and the login
 * thread, loginListener or reloadData clear it.
 */
package com.torleto.client.platform;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.core.AppContext;
import app.callback.CodeCallback;
import app.net.NetworkUtils;

import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallStats;
import com.torleto.client.data.user.UserProfile;
import com.torleto.client.net.LoginSession;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.platform.push.PushHelper;
import com.torleto.client.storage.GroupDataManager;
import com.torleto.client.timedtask.TimedTaskHandler;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.NotificationHelper;
import com.torleto.client.ui.PageTracker;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.AppLogs;

/**
 * 智能服务管理器
 *
 */

public class AppService extends Service {
	
	protected class AppServiceReceiver extends BRExt {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_APP_SERVICE.equals(intent.getAction())) {
				if (!isAuthentic(intent)) {
					return;
				}
				int fionce = intent.getIntExtra("nofince", -1);
				switch (fionce) {
				case 168: 
					checkEnabled = intent.getBooleanExtra("check", false);
					break;
				case 170:
					// A boot request proceeds without a network check; any other login request is
					// dropped when no network is available.
					if (!intent.getBooleanExtra("boot", false)) {
						if (!NetworkUtils.isNetworkAvailable()) {
							return;
						}
					}
					boolean start = intent.getBooleanExtra("start", false);
					boolean main = intent.getBooleanExtra("main", false);
					startLogin(start, main);
					break;
				case 172:
					LoginSession.logoutToLogin();
					break;
				case 171:
					int[] ids = null;
					try {
						ids = intent.getIntArrayExtra("talks");
					} catch (Exception ex) {
					}
					// A positive talkId is appended to the talks array, e.g. talks {3, 5} and
					// talkId 9 give {3, 5, 9}; talkId alone gives a one-element array.
					int id = intent.getIntExtra("talkId", 0);
					if (id > 0) {
						if (ids == null) {
							ids = new int[] { id };
						} else {
							int[] r = new int[ids.length + 1];
							for (int i = 0; i < ids.length; i++) {
								r[i] = ids[i];
							}
							r[ids.length] = id;
							ids = r;
						}
					}
					if (ids != null && ids.length > 0) {
						// With wait unset or true, the ids go to handler as message 1 after the
						// timer extra, or after 120000 ms when that is 0 or less.
						if (intent.getBooleanExtra("wait", true)) {
							try {
								long delay = intent.getLongExtra("timer", 0);
								handler.sendMessageDelayed(handler.obtainMessage(1, ids), delay > 0 ? delay : 2 * 60 * 1000);
							} catch (Exception ex) {
								AppLogs.logException(ex);
							}
						} else {
							TimedTaskHandler.scheduleTasks(ids);
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	// 1: 已创建, 2: 运行中, 3: 已停止
	public static int state = 0;
	
	AppServiceReceiver receiver = null;
	
	boolean checkEnabled = false;
	
	UserProfile config = null;
	
	private void cleanup() {
		// Any exception here is swallowed so onDestroy and stopService still reach their super
		// calls.
		try {
			state = 3;
			if (handler != null) {
				handler.removeCallbacks(keepAliveTask);
			}
			handler = null;
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
		} catch (Exception ex) {
		} 
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		checkEnabled = false;
		receiver = new AppServiceReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BRExt.ACTION_APP_SERVICE);
		registerReceiver(receiver, intentFilter);
		state = 1;
		// If onStartCommand has not run within 1.5 s, state is still 1 and keepAliveTask starts
		// the service itself.
		handler.postDelayed(keepAliveTask, 1500);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ImClientInit.getInstance().init();
				PageTracker.preInit(AppService.this);
				PageTracker.onStop(AppService.this);
			}
		}, 700);
		PushHelper.startVendorPush(this);
	}
	
	@Override
	public void onDestroy() {
		cleanup();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		state = 2;
		NotificationHelper.startForegroundNotification(100, this);
		int r = super.onStartCommand(intent, flags, startId);
		try {
			// Removing the pending keepAliveTask before rescheduling keeps a single two-minute
			// loop even when start commands repeat.
			handler.removeCallbacks(keepAliveTask);
		} catch (Exception ex) {
		}
		scheduleKeepAlive(intent);
		return r;
	}
	
	@Override
	public boolean stopService(Intent name) {
		cleanup();
		return super.stopService(name);
	}

	private Runnable keepAliveTask = new Runnable() {

		@Override
		public void run() {
			if (state == 1) {
				Intent intent = new Intent(AppContext.getApplication(), AppService.class);
				DialogUtils.startServiceCompat(AppContext.getApplication(), intent);
			} else if (state == 2) {
				handler.postDelayed(keepAliveTask, 2 * 60 * 1000);
			}
		}
	};
	
	private void scheduleKeepAlive(Intent intent) {
		handler.postDelayed(keepAliveTask, 2 * 60 * 1000);
		GloadReceiver.state = 3;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.obj != null && msg.obj instanceof int[]) {
					TimedTaskHandler.scheduleTasks((int[])msg.obj);
				}
				return;
			} else {
				super.handleMessage(msg);
			}
		}
	};
	
	Object loginLock = false;
	// 0: 普通, 1: 启动, 2: 主界面启动
	int startMode = 0;
	
	CodeCallback loginListener = new CodeCallback() {
		
		@Override
		public void onCode(int code, Object taskKey) {
			switch (code) {
			case 1: 
				reloadData();
				CallStats.syncUnsentMessages();
				break;
			// Codes 2 to 4 reopen the login lock; code 4 also posts event 169 with nofince 170,
			// the same code the receiver uses to start a login.
			case 2: case 3: case 4:
				loginLock = false;
				GloadReceiver.state = 3;
				if (code == 4) {
					Intent intent = new Intent();
					intent.putExtra("nofince", 170);
					EventBus.getInstance().post(169, intent);
				}
				break;
			default:
				break;
			}
		}

	};
	
	void startLogin(boolean start, boolean main) {
		if (LoginSession.busy) {
			return;
		}
		synchronized (loginLock) {
			if ((Boolean) loginLock) {
				return;
			}
			loginLock = true;
		}
		// start and main together give mode 2, start alone 1, otherwise 0; reloadData reads it
		// after a successful login.
		if (start) {
			if (main) {
				startMode = 2;
			} else {
				startMode = 1;
			}
		} else {
			startMode = 0;
		}
		new Thread("BSL") {

			@Override
			public void run() {
				try {
					config = GroupDataManager.fetchProfile((String) null);
					// The lock is reopened on each path that ends without a login in progress: no
					// profile, loginByAccount returning false, or an exception; a started login
					// reopens it through loginListener.
					if (config != null) {
						UserSession.setUserInfo(config);
						if (!LoginSession.create(true, loginListener).loginByAccount(config.hometown, config.school, true, true, config.pinned, config.hidden, true)) {
							loginLock = false;
						}
					} else {
						loginLock = false;
					}
				} catch(Exception ex) {
					loginLock = false;
					AppLogs.logException(ex);
				}
			}
			
		}.start();
		
	}
	
	void reloadData() {
		new Thread("BSLOK") {

			@Override
			public void run() {
				try {
					checkEnabled = true;
					GroupDataManager.clearAll();
					GroupDataManager.setFlag(0);
					// Any non-zero start mode posts event 169 with nofince 172, the code the
					// receiver maps to logoutToLogin.
					if (startMode != 0) {
						Intent intent = new Intent();
						intent.putExtra("nofince", 172);
						EventBus.getInstance().post(169, intent);
					}
					System.gc();
				} catch (Exception ex) {
				}
				// These run outside the try, so the session is released and the lock reopened even
				// if the reload steps throw.
				LoginSession.release();
				loginLock = false;
			}
			
		}.start();

	}

}
