/*
 * Holds voice and video call switches and prices plus a talk name and chat charge; parse fills
 * them from a JSON object, and clone copies them field by field.
 */
package com.torleto.client.data.user;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;

public class CallPrice {
	public int voiceStatus;
	public int videoStatus;
	public String talkName = "";
	public int voiceMoney;
	public int videoMoney;
	public int chatCharge = 0;

	public CallPrice () {
		this.voiceStatus = 0;
		this.videoStatus = 0;
		this.voiceMoney = 0;
		this.videoMoney = 0;
		this.chatCharge = 0;
	}

	/**
	 * A null json returns false and leaves every field unchanged; otherwise all six fields are
	 * overwritten and the result is true.
	 */
	public boolean parse (final JSONObject json) {
		boolean retval;

		if (json != null) {
			this.talkName = JsonUtils.getString(json, "talkName");
			// The -1 passed here is the fallback for a missing key, which differs from the
			// constructor's 0.
			this.chatCharge = JsonUtils.getInteger(json, "chatCharge", -1);

			this.voiceStatus = JsonUtils.getInteger(json, "talkVoiceStatus", -1);
			this.voiceMoney = JsonUtils.getInteger(json, "talkVoiceMoney", -1);

			this.videoStatus = JsonUtils.getInteger(json, "talkVideoStatus", -1);
			this.videoMoney = JsonUtils.getInteger(json, "talkVideoMoney", -1);
			
			retval = true;
		} else {
			retval = false;
		}

		return retval;
	}

	/**
	 * Builds a new instance rather than calling super.clone, so no Cloneable is needed; the
	 * talkName reference is shared, and a String cannot change.
	 */
	@Override
	public CallPrice clone() {
		final CallPrice retval = new CallPrice();

		retval.voiceStatus = this.voiceStatus;
		retval.videoStatus = this.videoStatus;
		retval.talkName = this.talkName;
		retval.voiceMoney = this.voiceMoney;
		retval.videoMoney = this.videoMoney;
		retval.chatCharge = this.chatCharge;

		return retval;
	}
}
