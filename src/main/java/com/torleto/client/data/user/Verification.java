/*
 * Holds a user's verification statuses and identity details. parse sets only five status fields
 * from JSON, using -1 for missing keys, and leaves every other field as it was.
 */
package com.torleto.client.data.user;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;

@SuppressWarnings("unused")
public class Verification {
    public int videoAuthStatus;
    public int weiXinBindStatus;
    public int weiboBindStatus;
    public int realUserStatus;
    public int sysUserStatus;
	public int idCardStatus = 0;
	public int aliAuthStatus = 0;
	public int videoStatus = 0;
	public int faceStatus = 0;
	public int bankStatus = 0;
	public int realStatus = 0;
	public int phoneStatus = 0;
	public int emailStatus = 0;
	public String idCardNo = null;
	public String realName = null;
	public String bankCard = null;
	public String address = null;
	public String company = null;
	public int voiceSign;
	public String mobile = null;
	public long verifyTime = 0;
	/**
	 * expireTime starts at -1, while the other times start at 0.
	 */
	public long expireTime = -1;
	public long updateTime = 0;
	public String token;

	public boolean parse (final JSONObject json) {
		boolean retval;
		// A null json returns false with no field changed.
		if (json != null) {
			this.videoStatus = JsonUtils.getInteger(json, "videoStatus",-1);

			this.idCardStatus = JsonUtils.getInteger(json, "idCardStatus",-1);
			this.realStatus = JsonUtils.getInteger(json, "realStatus",-1);
			this.aliAuthStatus = JsonUtils.getInteger(json, "aliAuthStatus",-1);
			// voiceSign is taken from the voiceSignStatus key.
			this.voiceSign = JsonUtils.getInteger(json, "voiceSignStatus",-1);

			retval = true;
		} else {
			retval = false;
		}
		return retval;
	}
}
