/*
 * Holds courses; courseCount treats a null list as zero courses.
 */
package com.torleto.client.entity.course;

import java.util.ArrayList;

public class CourseList {
	public ArrayList<Course> courses = null;
	
	public int courseCount() {
		return courses == null ? 0 : courses.size();
	}
}
