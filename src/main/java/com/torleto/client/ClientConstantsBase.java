/*
 * Static version codes, zero until a subclass constructor sets them.
 */
package com.torleto.client;

/**
 * 
 * 应用程序配置数据
 *
 */
public class ClientConstantsBase {
	public static int primaryCode = 0;	// 主版本号
	public static int secondaryCode = 0;						// 次版本号
}
