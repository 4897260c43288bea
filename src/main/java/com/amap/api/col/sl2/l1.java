/*
 * Abstract subclass of c1 that forwards its constructor arguments unchanged and adds one static
 * emptiness helper.
 */
package com.amap.api.col.sl2;

import android.content.Context;

abstract class l1<T, V> extends c1<T, V> {
	public l1(Context context, T param) {

		super(context, param);
	}

	// 空字符串或空JSON数组都视为空值
	protected static boolean c(String str) {

		return (str == null || str.equals("") || str.equals("[]"));
	}

}
