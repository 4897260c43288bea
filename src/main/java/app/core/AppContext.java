/*
 * Process-wide singleton plus static caches for app state. It holds the Application and router
 * from setup, the handler objects from setHandlers, an initialized flag, and settings integers
 * loaded lazily from SettingsDao. Shield info is parsed on first request and can be dropped with
 * resetShieldInfo to force a reparse. startSession and endSession manage a shared UsageTimer.
 * reportError logs a synthetic exception only after repeated failures.
 */
package app.core;

import android.app.Application;

import com.torleto.client.AppConfig;
import com.torleto.client.AppConstants;
import com.torleto.client.ClientConstantsBase;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.callback.PageRouter;
import com.torleto.client.model.overt.ClientShieldInfo;
import com.torleto.client.usage.UsageTimer;
import com.torleto.client.net.LogUtil;
import com.torleto.client.parser.ShieldParser;
import com.torleto.client.storage.SettingsDao;

public class AppContext {

	static AppContext instance;
	/**
	 * -1 marks "not loaded yet", so a stored value of -1 is re-read from SettingsDao on every
	 * call; the same holds for the other cachedInt fields.
	 */
	private static int cachedIntX = -1;
	private static int cachedIntW = -1;
	private static ClientShieldInfo shieldInfo;
	public static int cachedIntD = -1;
	public static int cachedIntE = -1;
	public static String appName = "douchat";
	public static String appCode = "dc";
	public static long lastCheckTime;
	public static long lastSyncTime;
	public static long cacheTimeoutSeconds = 3600;

	private Application application;

	public boolean initialized = false;

	public CallDataHolder listener = null;

	public PageRouter callback = null;

	public AppConfig dataProvider = null;

	public Object attachment;
	public AppConstants channel = null;
	public ClientConstantsBase observer = null;

	public static UsageTimer loginSession;
	public int errorCount = 0;

	public static int getCachedIntE() {
		if (cachedIntE == -1) {
			cachedIntE = SettingsDao.getAnchorLevel();
		}
		return cachedIntE;
	}

	public static Application getApplication() {
		// getInstance creates the singleton on demand, so this is null until setup has stored an
		// Application.
		return getInstance().application;
	}

	public static Application getContext() {
		return getApplication();
	}

	/** True when the app is a debuggable build. */
	public static boolean isDebug() {
		Application app = getApplication();
		// Reads FLAG_DEBUGGABLE from the application info, and is false before setup.
		return app != null && (app.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isDebugMode() {
		return isDebug();
	}

	/**
	 * Synchronized with resetShieldInfo so a reset cannot interleave with the lazy parse. A failed
	 * parse is replaced by an empty ClientShieldInfo, so the result is never null.
	 */
	public static synchronized ClientShieldInfo getShieldInfo() {
		if (shieldInfo == null) {
			shieldInfo = ShieldParser.parseShieldInfo(null, true);
			if (shieldInfo == null) {
				shieldInfo = new ClientShieldInfo();
			}
		}
		return shieldInfo;
	}

	public static AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	public static boolean isInitialized() {
		return getInstance().initialized;
	}

	public static String getVersionName() {
		String version = "";
		try {
			// Any failure, including no Application yet, leaves the empty string.
			version = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return version;
	}

	public static int getCachedIntW() {
		if (cachedIntW == -1) {
			cachedIntW = SettingsDao.getData7First();
		}

		return cachedIntW;
	}

	public static int getCachedIntX() {
		if (cachedIntX == -1) {
			cachedIntX = SettingsDao.getData7Second();
		}
		return cachedIntX;
	}

	public static void startSession() {
		loginSession = UsageTimer.getInstance();
		if (loginSession != null) {
			// Calls checkUpload and then restoreSession on the shared timer.
			loginSession.checkUpload(true);
			loginSession.restoreSession();
		}
	}

	public static synchronized void resetShieldInfo() {
		shieldInfo = null;
	}

	public static void endSession() {
		if (loginSession != null) {
			loginSession.resetState();
			loginSession = null;
		}
	}

	public void setup(Application application, PageRouter callback) {
		this.application = application;
		this.callback = callback;
	}

	public void setHandlers(AppConfig provider, AppConstants channel, ClientConstantsBase observer) {
		this.dataProvider = provider;
		this.channel = channel;
		this.observer = observer;
	}

	/**
	 * Only the flag is stored; processName is not used.
	 */
	public void setInitialized(boolean init, String processName) {
		this.initialized = init;
	}

	public static int getCachedIntD() {
		if (cachedIntD == -1) {
			cachedIntD = SettingsDao.getData7Fourth();
		}
		return cachedIntD;
	}

	public void reportError(Object msgObj) {
		// The counter is pre-incremented and reset to 0 after logging. Calls 1 to 3 do nothing,
		// call 4 logs, and the cycle repeats.
		if (++errorCount > 3) {
			try {
				String message;
				String title = "无";
				String method = "呼叫异常失败";
				int line = 0;
				Exception e = new Exception();
				if (msgObj != null) {
					if (msgObj instanceof Integer) {
						message = msgObj.toString();
						title = "失败码";
					} else if (msgObj instanceof Throwable) {
						message = ((Throwable) msgObj).getMessage();
						title = "异常信息";
					} else {
						message = "未知错误";
					}
				} else {
					message = "未知错误";
				}
				// The label, message and method text fill the class, method and file slots of one
				// frame on a fresh Exception, which is logged under code 2019. A Throwable with a
				// null message makes this constructor throw, and that exception is logged instead.
				StackTraceElement[] elements = { new StackTraceElement(title, message, method, line) };
				e.setStackTrace(elements);
				LogUtil.logError(2019, e);
			} catch (Exception e2) {
				LogUtil.logError(2019, e2);
			}
			errorCount = 0;
		}
	}
}
