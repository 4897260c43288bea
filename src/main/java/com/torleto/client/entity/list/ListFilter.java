/*
 * Describes one list filter by a type string matched against four constants; each is check
 * compares constant first, so a null type gives false instead of throwing.
 */
package com.torleto.client.entity.list;

public class ListFilter {
	public static final String TYPE_ALL = "all";
	public static final String TYPE_EXCELLENT = "excellent";
	public static final String TYPE_VOICE = "voice";
	public static final String TYPE_VIDEO = "video";

	public String type; // all/excellent/video/voice
	public String label;
	public int version = 1;
	public boolean selected = false;
	
	public boolean isAll() {
		return TYPE_ALL.equals(type);
	}

	public boolean isExcellent() {
		return TYPE_EXCELLENT.equals(type);
	}
	
	public boolean isVideo() {
		return TYPE_VIDEO.equals(type);
	}

	public boolean isVoice() {
		return TYPE_VOICE.equals(type);
	}
}
