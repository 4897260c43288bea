/*
 * Plain record of a score, count, ratio and total, all starting at zero.
 */
package com.torleto.client.entity.course;

public class Stats {
	public double score = 0;
	public long count = 0;
	public double ratio = 0;
	public double total = 0;
}
