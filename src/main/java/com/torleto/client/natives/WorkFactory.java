/*
 * Wraps a native library, loaded when the class is first initialized, behind a lazily created
 * singleton whose native init receives the application context. The remaining methods are native
 * entry points into that library.
 */
package com.torleto.client.natives;

import android.content.Context;

import app.core.AppContext;

import com.torleto.platform.tools.AppLogs;

public class WorkFactory {
	static { System.loadLibrary("WorkEngine"); }

	/**
	 * Synchronized so only one thread creates and initializes the instance. A native init result
	 * other than 1 logs a warning and returns null.
	 */
	public static synchronized WorkFactory getInstance() {
		if (instance == null) {
			instance = new WorkFactory();
			int result = instance.init(AppContext.getApplication());
			if (result != 1) {
				AppLogs.logWarning("JTY_JNI", "init error");
				return null;
			}
		}
		return instance;
	}

	public static String getSignature() {
		WorkFactory factory = WorkFactory.getInstance();
		String signature = factory.BySignater();

		return signature;
	}

	public native	int		init(Context context);

	public native	String	ByUser(String str, String str2, int nAuth, int nEnv);

	public native	String	GetOnly(String type, int params);
	public native	String	ByOnly(String type, int params);
	public native String  ByClent(String code, int nIndex, int nEnv);
	public native String ByGet (int nIndex);
	public native String BySignater();
	/** The channel id the build was made for (ChannelShield.getChannelId). */
	public static native String a();
	static WorkFactory instance;
}
