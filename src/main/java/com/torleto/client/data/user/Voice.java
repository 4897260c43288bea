/*
 * Describes a voice clip and converts it to and from a JSON string. The m_body key is written and
 * read only when includeEx is true, so parsing with false keeps the current body.
 */
package com.torleto.client.data.user;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;

@SuppressWarnings("unused")
public class Voice {
	public String body = "";
	public int size = 0;
	public long duration = 0;
	public String fileType = "aac";
	public String url = null;

	public String toJson (boolean includeEx) {
		final JSONObject json = new JSONObject();
		JsonUtils.put(json, "size", this.size);
		JsonUtils.put(json, "duration", this.duration);
		JsonUtils.put(json, "fileType", this.fileType);
		JsonUtils.put(json, "url", this.url);
		if (includeEx) {
			JsonUtils.put(json, "m_body", this.body);
		}
		return json.toString();
	}

	public boolean parseJson (String input, boolean includeEx) {
		boolean retval;
		final JSONObject json = JsonUtils.parseObject(input);
		if (json != null) {
			this.size = JsonUtils.getInteger(json, "size", 0);
			this.duration = JsonUtils.getInteger(json, "duration", 0);
			// A parse replaces the aac default with whatever getString returns for fileType.
			this.fileType = JsonUtils.getString(json, "fileType");
			this.url = JsonUtils.getString(json, "url");
			if (includeEx) {
				this.body = JsonUtils.getString(json, "m_body");
			}
			retval = true;
		} else {
			retval = false;
		}
		return retval;
	}
}
