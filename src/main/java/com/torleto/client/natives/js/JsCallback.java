/*
 * A single-method callback that receives a function name and its parameter string.
 */
package com.torleto.client.natives.js;

public interface JsCallback {

	void jsCallBack(String funcName, String funcParam);
}
