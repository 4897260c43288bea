/*
 * Groups lessons under a titled section; getLesson returns null instead of throwing for a null
 * list or an index outside 0 to count minus one.
 */
package com.torleto.client.entity.course;

import java.util.ArrayList;

public class Section {
	public long id = 0;
	public String title = "";
	public ArrayList<CourseItem> lessons = null;
	
	public int lessonCount() {
		return lessons == null ? 0 : lessons.size();
	}
	
	public CourseItem getLesson(int index) {
		if (lessons == null || index < 0 || index >= lessonCount()) {
			return null;
		}

		return lessons.get(index);
	}
}
