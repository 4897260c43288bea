/*
 * Callback told of a server tag, whether it is removed, and data.
 */
package app.callback;

import com.torleto.client.tools.TextTagContext.ServerTag;

public interface ServerTagCallback {

	public void onServerTag(ServerTag tag, boolean remove, Object data);
	
}
