/*
 * One page of entries with its header state, both null initially.
 */
package com.torleto.client.entity.order;

import com.torleto.client.list.CounterState;

import java.util.List;

public class EntryList {
	public CounterState header = null;
	public List<EntryItem> entries = null;

}
