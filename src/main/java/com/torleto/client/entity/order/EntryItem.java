/*
 * Plain record pairing an entry id with its user details.
 */
package com.torleto.client.entity.order;

import com.torleto.client.data.user.UserInfo2;

public class EntryItem {
	public long id;
	public UserInfo2 detail;
}
