/*
 * Passes log messages to android.util.Log, dropping all of them until AppContext is initialized,
 * and manages a debug log file in MediaManager's Logs directory. loadDebugLevels checks the stored
 * debug settings against a stored key, and clearDebugLogIfLarge uploads the debug file and deletes
 * it only after a successful reply. Every error, warning and log overload ends in logException or
 * logWithLevel.
 */
package com.torleto.platform.tools;

import android.util.Log;

import app.json.Codec;

import com.torleto.client.app.UserSession;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.ApiResponse;
import com.torleto.platform.libs.Media.MediaFileUtil;

import app.core.AppContext;

import java.io.File;

public class AppLogs {
	/**
	 * Codes as stored in preferences; valueOfDefault scans the constants and maps an unknown code,
	 * such as 7, to NONE.
	 */
	public enum LogsType {
		NONE(0), Socket_comm(1), Comm(2), AppInfo(3);
		private int code = 0;

		private LogsType(int code) {
			this.code = code;
		}

		public static LogsType valueOfDefault(int code) {
			for (LogsType t : LogsType.values()) {
				if (t.getCode() == code)
					return t;
			}
			return NONE;
		}

		public int getCode() {
			return this.code;
		}
	}

	/**
	 * Levels from NONE (0) to All (5); an unknown code maps to NONE, as in LogsType.
	 */
	public enum LogsLevel {
		NONE(0), Program(1), Comm(2), UI(3), Normal(4), All(5);
		private int code = 0;

		private LogsLevel(int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}

		public static LogsLevel valueOfDefault(int code) {
			for (LogsLevel t : LogsLevel.values()) {
				if (t.getCode() == code)
					return t;
			}
			return NONE;
		}
	}

	static {
		LogsLevel level = LogsLevel.NONE;
		LogsType type = LogsType.NONE;
	}

	/**
	 * Any exception from the delete is swallowed.
	 */
	public static void clearDebugLog() {
		try {
			MediaFileUtil.deleteFile(getDebugLogPath());
		} catch (Exception err) {

		}
	}

	/** 加载调试等级 */
	public static void loadDebugLevels() {
		// Read from preferences under debugL, debugT and debugK, each defaulting to 0.
		int _levelFlag = AppPreferences.getInt("debugL", 0);
		int _typeFlag = AppPreferences.getInt("debugT", 0);
		int _key = AppPreferences.getInt("debugK", 0);
		// Level and type are joined as decimal text, so level 5 and type 3 give "53"; the
		// String.hashCode of its digest must equal the stored key, or applyDefaultLogs runs.
		String data = String.valueOf(_levelFlag) + String.valueOf(_typeFlag);
		String md5Str = Codec.digest(data);
		if (md5Str.hashCode() == _key) {
			LogsLevel.valueOfDefault(_levelFlag);
			LogsType.valueOfDefault(_typeFlag);
		} else {
			applyDefaultLogs();
		}
	}

	/** 上传调试日志，成功后删除 */
	public static void clearDebugLogIfLarge() {
		try {
			// Nothing is uploaded when the debug file is absent.
			File debug = MediaFileUtil.findFile(getDebugLogPath());
			if (debug != null) {
				// Sends the user name, the file path and 5 * 1024 * 1024 = 5,242,880 as the third
				// argument.
				ApiResponse result = ApiRequests.uploadLog(UserSession.userName,
						debug.getPath(), 5 * 1024 * 1024L);
				// The file is kept when the server gave no response or reported failure, so the
				// next call tries again; an exception leaves it in place too.
				if (result.responded && result.isSuccess())
					clearDebugLog();
			}
		} catch (Exception err) {

		}
	}

	/**
	 * Depends on the logs path set by MediaManager.initPaths.
	 */
	public static String getDebugLogPath() {
		return MediaManager.getFilePathIn(MediaManager.MediaModel.Logs, MediaManager.FileType.None, "debug.data");
	}

	static void applyDefaultLogs() {
		if (AppContext.isInitialized()) {
			LogsLevel level = LogsLevel.All;
			LogsType type = LogsType.AppInfo;
		} else {
			LogsLevel level = LogsLevel.NONE;
			LogsType type = LogsType.NONE;
		}
	}

	public static void error(Exception err) {
		logException(err);
	}

	public static void logError(Exception err) {
		logException(err);
	}

	/**
	 * Writes the full stack trace at error level under the tag PlatformCodes.
	 */
	public static void logException(Exception err) {
		if (AppContext.isInitialized()) {
			Log.e("PlatformCodes", Log.getStackTraceString(err));
		}
	}

	/**
	 * 打印警告信息
	 */
	public static void logWarning(String msg) {
		log(Log.WARN, "PlatformCodes", msg);
	}

	public static void logWarning(String tag, String msg) {
		log(Log.WARN, tag, msg);
	}

	public static void logWarning(String tag, String msg, Throwable throwable) {
		logWithLevel(Log.WARN, tag, msg, throwable);
	}

	public static void log(int logLevel, String tag, String msg) {
		logWithLevel(logLevel, tag, msg, null);
	}

	/**
	 * A null message is dropped, and a level outside VERBOSE to ERROR, such as 0, is logged as a
	 * warning.
	 */
	public static void logWithLevel(int logLevel, String tag, String msg, Throwable throwable) {
		if (AppContext.isInitialized()) {
			if (msg != null) {
				switch (logLevel) {
				case Log.VERBOSE:
					Log.v(tag, msg, throwable);
					break;
				case Log.DEBUG:
					Log.d(tag, msg, throwable);
					break;
				case Log.INFO:
					Log.i(tag, msg, throwable);
					break;
				case Log.WARN:
					Log.w(tag, msg, throwable);
					break;
				case Log.ERROR:
					Log.e(tag, msg, throwable);
					break;
				default:
					Log.w(tag, msg, throwable);
					break;
				}
			}
		}
	}
}
