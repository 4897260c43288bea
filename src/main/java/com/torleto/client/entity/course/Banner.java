package com.torleto.client.entity.course;

import com.torleto.client.data.user.Options;

/**
 * Options with a title, a url that may be null and a start/end time window.
 */
public class Banner extends Options {
	public String title = "";
	public String url = null;
	
	public long startTime = 0;
	public long endTime = 0;
	/** The service (VIP level) an open-service row stands for, and its state on the server. */
	public int serviceId = 0;
	public int status = 0;
}
