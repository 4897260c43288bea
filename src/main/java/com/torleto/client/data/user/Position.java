/*
 * Holds a distance and an update time; UserCache reads updatedAt as its fallback server time.
 */
package com.torleto.client.data.user;

public class Position{
	public double distance;
	public long updatedAt;
}
