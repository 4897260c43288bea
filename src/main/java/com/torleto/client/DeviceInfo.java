/*
 * Gathers device, network and app details for reporting. buildDeviceInfo writes the hardware
 * fields as semicolon-separated key:value pairs, adding OS and app versions only for login, while
 * getDeviceFingerprint joins the same hardware and OS fields with no separators and encodes them
 * with Codec. The other helpers return a fixed channel id, timeout or locale.
 */
package com.torleto.client;

import android.os.Build;

import app.core.AppContext;
import app.json.Codec;
import app.net.NetworkUtils;

public class DeviceInfo {
	/**
	 * 全局包信息广播的action
	 */
	public static final String globalPackInfoAction = "com.torleto.client." + AppContext.appName + "GlobalPackInfo.action";

	public static int pushMode;
	
	/**
	 * 构建通用的手机信息
	 */
	public static StringBuilder buildDeviceInfo(boolean isLogin) {
		// Result shape: "c:<maker>;p:<product>;m:<model>;b:<board>;m_fileId:<id>;n:<net>", plus
		// ";sv:<sdk>;sn:<release>;cv:<code>" for login; a null maker is appended as the text
		// "null".
		StringBuilder sb = new StringBuilder();
		// 手机信息
		sb.append("c:");
		try { sb.append(getBuildProperty("MANUFACTURER")); } catch(Exception e) {}	// 厂商
		sb.append(";p:");
		try { sb.append(Build.PRODUCT);    } catch(Exception e) {}	// 手机产品信息
		sb.append(";m:");
		try { sb.append(Build.MODEL); 	  } catch(Exception e) {}   		// 手机型号
		sb.append(";b:");
		try { sb.append(Build.BOARD); 	  } catch(Exception e) {}		// 主板
		sb.append(";m_fileId:");
		try { sb.append(Build.ID);		  } catch(Exception e) {}		// 构建ID
		// 网络信息
		sb.append(";n:");
		// "no" stands in when no network type has been recorded.
		sb.append(NetworkUtils.networkType != null ? NetworkUtils.networkType : "no");
		// 服务信息
		if(isLogin == true) {
		sb.append(";sv:");
		sb.append(Build.VERSION.SDK_INT);	// 本操作系统的API版本
		sb.append(";sn:");
		sb.append(Build.VERSION.RELEASE);	// 操作系统版本
		sb.append(";cv:");
		sb.append(getVersionCode());		// app版本号
		}
		return sb;
	}
	
	/**
	 * app版本号:app当前的版本信息
	 */
	public static int getVersionCode() {
		// Stays 0 when the package lookup fails.
		int code = 0;

		try {
			code = AppContext.getApplication().getPackageManager().getPackageInfo(
			AppContext.getApplication().getPackageName(), 0).versionCode;
		} catch(Exception e) {}
		
		return code;
	}
	
	
	/**
	 * 获取渠道标识
	 */
	public static int getChannelId() {
		// Maps "dt" to 0, "dc" to 1 and "my" to 3; every other code also gets 1.
		if(AppContext.appCode.equals("dt")) {
			return 0;
		}
		else if(AppContext.appCode.equals("dc")) {
			return 1;
		}
		else if(AppContext.appCode.equals("my")) {
			return 3;
		}
		else {
			return 1;
		}
	}
	
	/**
	 * 设备号：由手机硬件与系统信息拼接后编码得到
	 */
	public static String getDeviceFingerprint() {
		StringBuilder sb = new StringBuilder();
		// 手机信息
		try { sb.append(getBuildProperty("MANUFACTURER")); } catch(Exception e) {}	// 厂商
		try { sb.append(Build.PRODUCT);    } catch(Exception e) {}	// 手机产品信息
		try { sb.append(Build.MODEL); 	  } catch(Exception e) {}   		// 手机型号
		try { sb.append(Build.BOARD); 	  } catch(Exception e) {}		// 主板
		try { sb.append(Build.ID);		  } catch(Exception e) {}		// 构建ID
		sb.append(Build.VERSION.SDK_INT);	// 本操作系统的API版本
		sb.append(Build.VERSION.RELEASE);	// 操作系统版本
		// SDK_INT and RELEASE are included, so an OS update changes the fingerprint.
		return Codec.encode(sb.toString());
	}
	
	/**
	 * 获取硬件的属性信息
	 */
	public static String getBuildProperty(String prop) {
		String val = null;
		try {
			// Reads a public static field of Build by name through reflection; the argument to get
			// is ignored for static fields, and a missing or non-String field leaves null.
			Class clazz = Class.forName(Build.class.getName());
			val = (String) clazz.getField(prop).get(clazz);
		} catch(Exception e) {}
		return val;
	}
	
	/**
	 * 获取超时时间
	 */
	public static int getTimeout(boolean isWifi) {
		// Wi-Fi gets 20000 and every other network 25000.
		if(isWifi == true) {
			return 20000;
		}
		return 25000;
	}
	
	/**
	 * 获取语言标识
	 */
	public static String getLocale() {
		return "zh-cn";
	}
}
