/*
 * Status value whose state starts at 0 and is set to 1 by markPending and to 2 by markDone.
 * Nothing here enforces the order of these calls.
 */
package com.torleto.client.model.param;

public class ParamStatus {
	
	public int state = 0;

	public long startTime;
	
	public int retryCount = 0;
	
	public String title = null;
	
	public String description = null;

	public void markDone() {
		this.state = 2;
	}

	public void markPending() {
		this.state = 1;
	}

}
