/*
 * Round-trips a media record through a JSON string: toJson writes five fields under cp-prefixed
 * keys and parseJson reads the same keys back, so the two must change together.
 */
package com.torleto.client.entity.order;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;

public class CpInfo {
	public String coverUrl;
	public String videoUrl;
	public String soundUrl;
	public int examineStatus;
	public int status; 
	
	public String toJson() {
		JSONObject jwrap = new JSONObject();
		
		JsonUtils.put(jwrap, "cpCoverUrl", coverUrl);
		JsonUtils.put(jwrap, "cpVideoUrl", videoUrl);
		JsonUtils.put(jwrap, "cpSoundUrl", soundUrl);
		JsonUtils.put(jwrap, "cpExamineStatus", examineStatus);
		JsonUtils.put(jwrap, "cpStatus", status);
		
		return jwrap.toString();
	}
	
	/**
	 * Returns false with fields unchanged when JsonUtils.parse yields null; missing numbers
	 * default to 0.
	 */
	public boolean parseJson(String json) {
		JSONObject jwrap = JsonUtils.parse(json);
		
		if (jwrap != null) {
			coverUrl = JsonUtils.getString(jwrap, "cpCoverUrl");
			videoUrl = JsonUtils.getString(jwrap, "cpVideoUrl");
			soundUrl = JsonUtils.getString(jwrap, "cpSoundUrl");
			
			examineStatus = JsonUtils.getInt(jwrap, "cpExamineStatus", 0);
			status = JsonUtils.getInt(jwrap, "cpStatus", 0);
			
			return true;
		}

		return false;
	}
}
