package com.torleto.client.call;

/**
 * The highest price a user may set for a number of call minutes without the next member tier:
 * PrivilegeChecker.getPrivilegeCodeForLevel opens up to 5 per minute, and up to 10 per minute to
 * a verified (status code 2) profile.
 */
public class CallRateCalculator {
	public static final int RATE = 5;
	public static final int VERIFIED_RATE = 10;

	public static int calculateRate(int minutes, boolean verified) {
		return minutes * (verified ? VERIFIED_RATE : RATE);
	}
}
