package com.alipay.apmobilesecuritysdk.e;

import android.content.Context;

import com.alipay.security.mobile.module.a.a_2;

import java.util.HashMap;
import java.util.Map;

/**
 * apdid token的cache类
 * 
 */
public final class i {
	/**
	 * apdid 的token
	 */
	private static String a_3 = "";

	/**
	 * 设备指纹的token
	 */
	private static String b = "";

	/**
	 * client token
	 */
	private static String c = "";

	/**
	 * session token
	 */
	private static String d = "";

	/**
	 * 外部sdk接入方token
	 */
	private static String e = "";

	/**
	 * 业务方的临时拓展token
	 */
	private static Map<String, String> f = new HashMap<>();

	/**
	 * 业务方拿token用
	 * 
	 * @param key 保存cache的key
	 * @return 缓存的临时token
	 */
	public synchronized static String a(String key) {
		// The same prefix is added in the setter below; both must change together or stored tokens
		// can no longer be found.
		key = "apdidTokenCache" + key;
		if (f.containsKey(key)) {
			String token = f.get(key);
			// A stored token that fails this check is reported the same as an absent key.
			if (a_2.b(token)) {
				return token;
			}
		}
		// Callers get an empty string, never null, when nothing usable is cached.
		return "";
	}

	/**
	 * 初始化token
	 */
	public synchronized static void a() {
	}

	/**
	 * 更新并保存token
	 * 
	 * @param tokens
	 */
	public synchronized static void a(b_2 tokens) {
		// A null argument leaves every token unchanged; this overload never touches d or e.
		if (tokens != null) {
			a_3 = tokens.a();
			b = tokens.b();
			c = tokens.c();
		}
	}

	/**
	 * @param fullInfo 包含所有token，只负责更新并保存
	 */
	public synchronized static void a(c_2 fullInfo) {
		if (fullInfo != null) {
			a_3 = fullInfo.a();
			b = fullInfo.b();
			d = fullInfo.d();
			e = fullInfo.e();
			c = fullInfo.c();
		}
	}

	/**
	 * 保存临时token
	 * 
	 * @param key 保存cache的key
	 * @param token 要缓存的token
	 */
	public synchronized static void a(String key, String token) {
		key = "apdidTokenCache" + key;
		if (f.containsKey(key)) {
			f.remove(key);
		}
		f.put(key, token);
	}

	/**
	 * 判断key对应token的保存时间是否仍在有效期内（默认一天）
	 */
	public synchronized static boolean a(Context context, String key) {
		// Default validity is one day: 24 × 60 × 60 × 1000 = 86,400,000 ms. It is kept when h.a
		// throws or returns a negative value.
		long currentInterval = 86400000L;
		try {
			long time = h.a(context);
			if (time >= 0L) {
				currentInterval = time;
			}
		} catch (Throwable ex) {
		}
		try {
			// Math.abs counts a save time in the future by its distance too: saved one hour ahead
			// gives 3,600,000 < 86,400,000, so still valid. Any failure reads as expired.
			long temp = Math.abs(System.currentTimeMillis() - h.h(context, key));
			if (temp < currentInterval) {
				return true;
			}
		} catch (Throwable ex) {
			com.alipay.apmobilesecuritysdk.c.a.a(ex);
		}
		return false;
	}

	/**
	 * @return the apdid token
	 */
	public synchronized static String b() {
		return a_3;
	}

	/**
	 * @param a_apdidToken the apdid token to set
	 */
	public static void b(String a_apdidToken) {
		a_3 = a_apdidToken;
	}

	/**
	 * @return the device token
	 */
	public synchronized static String c() {
		return b;
	}

	/**
	 * @param a_deviceToken the device token to set
	 */
	public static void c(String a_deviceToken) {
		b = a_deviceToken;
	}

	/**
	 * @return the session token
	 */
	public synchronized static String d() {
		return d;
	}

	/**
	 * @param a_clientToken the client token to set
	 */
	public static void d(String a_clientToken) {
		// The method letter does not match the field letter: d(String) writes c, while d() reads
		// d.
		c = a_clientToken;
	}

	/**
	 * @return the sign token
	 */
	public synchronized static String e() {
		return e;
	}

	/**
	 * @param a_sessionToken the session token to set
	 */
	public static void e(String a_sessionToken) {
		d = a_sessionToken;
	}

	/**
	 * @return the client token
	 */
	public synchronized static String f() {
		return c;
	}

	/**
	 * @param a_signToken the sign token to set
	 */
	public static void f(String a_signToken) {
		e = a_signToken;
	}

	public synchronized static c_2 g() {
		// The argument order a_3, b, c, d, e must match the c_2 constructor.
		return new c_2(a_3, b, c, d, e);
	}

	public synchronized static void h() {
		// This also empties the temporary token map, not just the fixed tokens.
		f.clear();
		a_3 = "";
		b = "";
		d = "";
		e = "";
		c = "";
	}
}
