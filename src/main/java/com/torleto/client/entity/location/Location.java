/*
 * Holds a picked place's coordinates, address text, city code, POI name, tag and screenshot, and
 * moves them to and from a fastjson object. toString writes six short keys (lo, la, t, ad, lp, cu)
 * and parseJson reads the same keys back, so the two round-trip every field except screenshot.
 * fillFromPoi is the other way in, copying only the address and coordinates from a PoiItem.
 */
package com.torleto.client.entity.location;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.PoiItem;

/**
 * 地址数据对象
 * 主要包括经纬度和地址数据
 */
public class Location {
	public String tag;
	public double longitude;
	public double latitude;
	public String address;
	public String cityCode;
	// 兴趣点名称
	public String poiName;
	/** The map picture of the picked place, as the location page hands it back. */
	public String screenshot;

	public Location() {}

	/**
	 * Returns null only when pJson is null. For any non-null object parseJson succeeds, so a
	 * Location is returned even when every key is missing, with coordinates at 0.0 and strings
	 * empty.
	 */
	public static Location fromJson(JSONObject pJson) {
		if (pJson != null) {
			Location location = new Location();
			if (location.parseJson(pJson)) {
				return location;
			}
		}
		return null;
	}

	/**
	 * A null poi leaves every field unchanged, and tag, cityCode and poiName are never touched
	 * here. The address joins the four PoiItem strings d, b, a and e with no separator.
	 */
	public void fillFromPoi(PoiItem poi) {
		if (poi != null) {
			this.address = poi.d() + poi.b() + poi.a() + poi.e();
			this.latitude = poi.c().a();
			this.longitude = poi.c().b();
		}
	}

	@Override
	public String toString() {
		JSONObject $ = new JSONObject();
		$.put("lo", this.longitude);
		$.put("la", this.latitude);
		// Null strings are written as empty, so a later parseJson reads back "" rather than null.
		$.put("t", this.tag == null ? "" : this.tag);
		$.put("ad", this.address == null ? "" : address);
		$.put("lp", this.poiName == null ? "" : poiName);
		$.put("cu", this.cityCode == null ? "" : this.cityCode);
		return $.toString();
	}

	/**
	 * Returns false only for a null pJson, leaving the fields as they were; otherwise every field
	 * is overwritten, even when its key is absent.
	 */
	public boolean parseJson(JSONObject pJson) {
		if (pJson != null) {
			this.latitude = JsonUtils.getDouble(pJson, "la", 0.0);
			this.longitude = JsonUtils.getDouble(pJson, "lo", 0.0);
			this.tag = JsonUtils.getString(pJson, "t", "");
			this.address = JsonUtils.getString(pJson, "ad", "");
			this.cityCode = JsonUtils.getString(pJson, "cu", "");
			this.poiName = JsonUtils.getString(pJson, "lp", "");
			return true;
		}
		return false;
	}
}
