package app.callback;

/**
 * Reports an integer status code together with optional extra data.
 */
public interface CodeCallback {

	public void onCode(int code, Object data);
	
}
