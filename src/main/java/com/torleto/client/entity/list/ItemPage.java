/*
 * One titled page of user details with a header state; itemCount treats null items as empty.
 */
package com.torleto.client.entity.list;

import com.torleto.client.list.CounterState;
import com.torleto.client.data.user.UserDetail;

import java.util.List;

public class ItemPage {
	public CounterState header = null;
	public String title = null;
	public List<UserDetail> items = null;
	
	public int itemCount() {
		return items == null ? 0 : items.size();
	}
}
