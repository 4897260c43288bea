/*
 * Plain record naming a lesson tag with its id and weight.
 */
package com.torleto.client.entity.course;

public class LessonTag {
	public long id;
	public String name;
	public float weight;
}
