/*
 * Holds one notice's fields and renders them as a JSON object string. toString writes each null
 * text field as an empty string, so every key is present in the output.
 */
package com.torleto.client.data.notice;

import com.alibaba.fastjson.JSONObject;

public class Notice {
	public long id;
	public String title;
	public String content;
	public String coverUrl;
	public String link;
	public String btnName;
	public long createAt;

	@Override
	public String toString() {
		final JSONObject retval = new JSONObject();
		retval.put("id", id);
		retval.put("title", title != null ? title : "");
		retval.put("content", content != null ? content : "");
		retval.put("coverUrl", coverUrl != null ? coverUrl : "");
		retval.put("link", link != null ? link : "");
		retval.put("btnName", btnName != null ? btnName : "");
		retval.put("createAt", createAt);
		return retval.toString();
	}
}
