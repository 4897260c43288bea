// Stand-in for the map search SDK's place. Getters: a() district, b() city, c() point,
// d() province, e() snippet (street address), f() title. Setters a/b/d set district, city and
// province; c sets the business area, e the city code, k the area code.
package com.amap.api.services.core;

import java.io.Serializable;

public class PoiItem implements Serializable {
    private final String poiId;
    private final LatLonPoint point;
    private final String title;
    private final String snippet;
    private String adName = "";
    private String cityName = "";
    private String provinceName = "";
    private String businessArea = "";
    private String cityCode = "";
    private String adCode = "";

    public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
        this.poiId = poiId;
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public String getPoiId() {
        return poiId;
    }

    public String a() {
        return adName;
    }

    public String b() {
        return cityName;
    }

    public LatLonPoint c() {
        return point;
    }

    public String d() {
        return provinceName;
    }

    public String e() {
        return snippet;
    }

    public String f() {
        return title;
    }

    public void a(String adName) {
        this.adName = adName;
    }

    public void b(String cityName) {
        this.cityName = cityName;
    }

    public void c(String businessArea) {
        this.businessArea = businessArea;
    }

    public void d(String provinceName) {
        this.provinceName = provinceName;
    }

    public void e(String cityCode) {
        this.cityCode = cityCode;
    }

    public void k(String adCode) {
        this.adCode = adCode;
    }

    @Override
    public String toString() {
        return title;
    }
}
