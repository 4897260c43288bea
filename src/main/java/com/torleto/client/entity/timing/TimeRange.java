/*
 * Plain record of a start and end time with display texts.
 */
package com.torleto.client.entity.timing;

public class TimeRange {
	public long startTime;
	public long endTime;

	public String title;
	public String subtitle;
	public String label;
}
