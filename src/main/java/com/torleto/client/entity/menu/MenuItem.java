/*
 * Menu entry filled from JSON; only index, title and icon URL are kept, because the id and remark
 * setters discard their values.
 */
package com.torleto.client.entity.menu;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;

public class MenuItem {
	
	
	/**
	 * Writes into target, which need not be this object, and reads the icon URL from the key
	 * icoUrl; a null object returns false with nothing changed.
	 */
	public boolean fromJson(JSONObject jwrap, MenuItem target) {
		if (jwrap != null) {
			target.setId(JsonUtils.getLong(jwrap, "id", 0L));
			target.setIndex(JsonUtils.getInt(jwrap, "index", 0));
			target.setTitle(JsonUtils.getString(jwrap, "title"));
			target.setRemark(JsonUtils.getString(jwrap, "remark"));
			target.setIconUrl(JsonUtils.getString(jwrap, "icoUrl"));
			return true;
		} else {
			return false;
		}
		
	}
	
	// the id is not kept
	public void setId(long id) {
	}
	// the remark is not kept
	public void setRemark(String remark) {
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	private int index;
	private String iconUrl;
	private String title;
}
