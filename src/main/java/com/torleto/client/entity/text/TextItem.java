package com.torleto.client.entity.text;

import com.torleto.client.data.user.UserInfo2;

/**
 * Article data with a description, empty by default, and a source that is null until set.
 */
public class TextItem extends ArticleInfo {
	public String description = "";
	
	public UserInfo2 source = null;

	/** Values that SettingsCache keeps beside the stored detail. */
	public int int2Value, int3Value, int4Value, int5Value;

	/** The limit that the post's gift dialog takes (ComposePage). */
	public int status;
}
