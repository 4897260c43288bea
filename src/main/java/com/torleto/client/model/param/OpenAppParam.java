/*
 * Mutable holder of account values (tokens, ids, profile fields and register form fields), read
 * and written straight through public fields. toOpenAppJson copies method, openId and unionId into
 * a JSON object tagged with type "openApp". hasValidMobile checks mobile and may clear it.
 */
package com.torleto.client.model.param;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import app.json.StringUtils;
import com.torleto.client.ui.TextChecks;
import com.torleto.platform.tools.AppLogs;

public class OpenAppParam {
	public String method;

	public String accessToken = null;

	public String refreshToken = null;

	public long expireTime;

	public String openId;

	public String unionId;

	public String mobile = null;

	public int retryCount = 0;

	public long lastLoginTime = 0;

	public String avatarUrl = null;

	public String nickname;

	public String name = null;

	public int maxCount = 999999;

	public long updateTime = 0;

	public SimpleCountParams user = null;
	/** What the register pages fill in: phone and password, sex (1 or 2), city and area. */
	public String phone;
	public String password;
	public int sex;
	public int cityId;
	public String cityName;
	public String areaName;

	/**
	 * Keys are written exactly as shown, including "mothod" for method. If a put throws, the
	 * exception is logged and the partly filled object is still returned.
	 */
	public JSONObject toOpenAppJson() {
		JSONObject o = null;
		try {
			o = new JSONObject();
			o.put("mothod", method);
			o.put("openId", openId);
			o.put("unionId", unionId);
			o.put("type", "openApp");
		} catch (JSONException e) {
			AppLogs.logException(e);
		}
		return o;
	}

	public boolean hasValidMobile() {
		// An empty or one-character mobile, for example "5", is reset to null and rejected.
		// Anything longer is kept and judged by TextChecks.isInvalidMobile.
		if (StringUtils.isEmpty(mobile) || mobile.length() < 2) {
			mobile = null;
			return false;
		} else {
			return !TextChecks.isInvalidMobile(mobile);
		}
	}
}
