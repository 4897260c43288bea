/*
 * Holds an enabled switch, a limit defaulting to -1, a count and a type.
 */
package com.torleto.client.data.user;

public class Options {
	public boolean enabled;
	public int limit = -1;
	public int count = 0;
	public int type = 0;
}
