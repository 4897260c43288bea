/*
 * Sign-in state parsed from JSON: a list of menu items, a nested signIn object giving status, week
 * day and month day, plus month cycle, month text and update time from the outer object. isSigned
 * is true only for status 1.
 */
package com.torleto.client.entity.menu;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SignInInfo {
	private int status;
	private long updateAt;
	private int weekDay;
	private int monthCycle;
	private int monthDay;
	private String monthPlain;
	
	


	public List<MenuItem> items = null;
	
	public int getMonthCycle() {
		return monthCycle;
	}
	public void setMonthCycle(int monthCycle) {
		this.monthCycle = monthCycle;
	}
	public int getMonthDay() {
		return monthDay;
	}
	public void setMonthDay(int monthDay) {
		this.monthDay = monthDay;
	}
	public String getMonthPlain() {
		return monthPlain;
	}
	public void setMonthPlain(String monthPlain) {
		this.monthPlain = monthPlain;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
	public long getUpdateAt() {
		return updateAt;
	}
	public int getWeekDay() {
		return weekDay;
	}
	public void setWeekDay(int weekDay) {
		this.weekDay = weekDay;
	}
	public boolean isSigned() {
		return status == 1;
	}
	
	public boolean fromJson(JSONObject jwrap) {
		if (jwrap != null) {
			// Items are appended, so calling fromJson twice on one object collects entries from
			// both lists.
			parseItems(JsonUtils.getArray(jwrap, "list"));
			JSONObject jdata = JsonUtils.getObject(jwrap, "signIn");
			
			// These three values come from the nested signIn object; the rest below come from the
			// outer object.
			status = JsonUtils.getInt(jdata, "status", 0);
			weekDay = JsonUtils.getInt(jdata, "weekDay", 0);
			monthDay = JsonUtils.getInt(jdata, "monthDay", 0);
			monthCycle = JsonUtils.getInt(jwrap, "monthCycle", 0);
			monthPlain = JsonUtils.optString(jwrap, "monthPlain", "");
			
			updateAt = JsonUtils.getLong(jwrap, "updateAt", 0L);
			return true;
		} else {
			return false;
		}

	}
	/**
	 * Creates the list on first use and appends one MenuItem per array element; a null array
	 * returns false and leaves items alone, while an empty one still creates an empty list.
	 */
	public boolean parseItems(JSONArray jlist) {
		if (jlist != null) {
			if (items == null) {
				items = new ArrayList<MenuItem>();
			}
			if (jlist != null && jlist.size() >0) {
				for (int j = 0; j < jlist.size(); j++) {
					MenuItem msgMute = new MenuItem();
					msgMute.fromJson((JSONObject) jlist.get(j), msgMute);
					items.add(msgMute);
				}
			}
			return true;
		} else {
			return false;
		}
		
	}
}
