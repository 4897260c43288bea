/*
 * Sets the shared static version codes to 1002 and 0 when constructed.
 */
package com.torleto.client;

public class ClientConstants extends ClientConstantsBase {
	public ClientConstants() {
		primaryCode = 1002;
		secondaryCode = 0;
	}
	
}
