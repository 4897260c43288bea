/*
 * Plain record of start and end times and a duration.
 */
package com.torleto.client.entity.timing;

public class TimeSpan {
	public long startTime;
	public long endTime;
	public long durationMs;
}
