/*
 * Adds creation time and owner to a course entry; fromItem fills only the fields that copyFrom
 * copies.
 */
package com.torleto.client.entity.course;

import com.torleto.client.data.user.UserInfo2;

public class FullCourseItem extends CourseItem {
	
	public long createdAt = 0;

	public long updatedAt2 = 0;
	public UserInfo2 owner = null;
	
	static public FullCourseItem fromItem(CourseItem item) {
		FullCourseItem r = new FullCourseItem();
		r.copyFrom(item);
		
		return r;
	}
}
