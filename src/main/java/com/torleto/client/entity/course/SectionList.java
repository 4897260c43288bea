/*
 * Holds sections; getSection returns null for a null list or any index outside 0 to count minus
 * one, rather than throwing.
 */
package com.torleto.client.entity.course;

import java.util.ArrayList;

public class SectionList {
	public ArrayList<Section> sections = null;

	public int sectionCount() {
		return sections == null ? 0 : sections.size();
	}
	
	public Section getSection(int index) {
		if (sections == null || index < 0 || index >= sectionCount()) {
			return null;
		}
		
		return sections.get(index);
	}
}
