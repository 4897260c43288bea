/*
 * Pairs a CounterState with a list of UserProfile entries, both null until assigned.
 */
package com.torleto.client.entity.user;

import com.torleto.client.list.CounterState;

import java.util.List;

public class UserProfileList {

    public CounterState user = null;

	public List<UserProfile> profiles = null;
}
