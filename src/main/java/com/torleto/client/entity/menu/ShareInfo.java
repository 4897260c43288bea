/*
 * Share settings read from JSON and exposed through getters; fromJson keeps title, icon URL,
 * button name, link and plain text.
 */
package com.torleto.client.entity.menu;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;

public class ShareInfo {
	private String title;
	private String icoUrl;
	private String btnName;
	private String tagLink;
	private String plainText;
	public String getBtnName() {
		return btnName;
	}
	public String getIcoUrl() {
		return icoUrl;
	}
	public String getPlainText() {
		return plainText;
	}
	public String getTagLink() {
		return tagLink;
	}
	public String getTitle() {
		return title;
	}
	/**
	 * A null object leaves all fields as they were; otherwise each kept field is overwritten from
	 * its key.
	 */
	public void fromJson(JSONObject jwrap) {
		if (jwrap != null) {
			int uid = JsonUtils.getInt(jwrap, "uid", 0);
			int index = JsonUtils.getInt(jwrap, "index", 0);
			title = JsonUtils.getString(jwrap, "title");
			String remark = JsonUtils.getString(jwrap, "remark");
			icoUrl = JsonUtils.getString(jwrap, "icoUrl");
			String giveIcoUrl = JsonUtils.getString(jwrap, "giveIcoUrl");
			tagLink = JsonUtils.getString(jwrap, "tagLink");
			btnName = JsonUtils.getString(jwrap, "btnName");
			plainText = JsonUtils.getString(jwrap, "plainText");
		}
	}
}
