package com.torleto.client.l.course;

import com.torleto.client.data.user.Options;

/**
 * Options with a title, a url that may be null and a start/end time window.
 */
public class Banner extends Options {
	public String title = "";
	public String url = null;
	
	public long startTime = 0;
	public long endTime = 0;
}
