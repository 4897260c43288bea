/*
 * One header state plus its full course entries; itemCount treats null items as empty.
 */
package com.torleto.client.entity.course;

import com.torleto.client.list.CounterState;

import java.util.ArrayList;

public class Group {
	public CounterState header = null;
	public ArrayList<FullCourseItem> items = null;

	public int itemCount() {
		return items == null ? 0 : items.size();
	}
}
