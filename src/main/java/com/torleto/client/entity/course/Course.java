/*
 * Plain course record; text fields default to empty strings, icon to null.
 */
package com.torleto.client.entity.course;

public class Course {

	public long id;
	public String name = "";
	public String icon = null;
	public String description = "";
	public int state = 0;
	public int level = 0;
}
