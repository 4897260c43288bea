/*
 * Callback that receives a boolean action outcome and an arbitrary data object.
 */
package app.callback;

public interface ResultCallback {

	public void onResult(boolean actionResult, Object data);
}
