/*
 * Provides empty text and list handlers. The size-change handler executes throw null, which raises
 * a NullPointerException whenever it is called.
 */
package com.torleto.client.natives.js;

import com.torleto.client.callback.SizeChangeListener;

import java.util.ArrayList;

public  class DefaultNativeCallback implements SizeChangeListener {

	public void onText(String strText) {
	}

	public void onList(ArrayList<String> arrList) {
		
	}

	@Override 
	public void onSizeChanged(int x, int y, int dx, int dy) {
		throw null;
	} 
}
