/*
 * Callback interface whose onResult and onCallback defaults both forward to onCode.
 */
package app.callback;

public interface CodeCallback {

	public void onCode(int code, Object data);

	default void onResult(int code, Object data) {
		onCode(code, data);
	}

	default void onCallback(int code, Object data) {
		onCode(code, data);
	}
	
}
