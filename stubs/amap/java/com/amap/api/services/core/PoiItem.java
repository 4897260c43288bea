// Stand-in for the map search SDK's place. Getters: a() district, b() city, c() point,
// d() province, e() snippet (street address), f() title. Setters a/b/d set district, city and
// province; c sets the business area, e the city code, k the area code. It travels in intents as a
// Parcelable (the picked place of the search page).
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(poiId);
        out.writeInt(point == null ? 0 : 1);
        if (point != null) {
            out.writeDouble(point.a());
            out.writeDouble(point.b());
        }
        out.writeString(title);
        out.writeString(snippet);
        out.writeString(adName);
        out.writeString(cityName);
        out.writeString(provinceName);
        out.writeString(businessArea);
        out.writeString(cityCode);
        out.writeString(adCode);
    }

    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        @Override
        public PoiItem createFromParcel(Parcel in) {
            String id = in.readString();
            LatLonPoint point = in.readInt() == 0 ? null : new LatLonPoint(in.readDouble(), in.readDouble());
            PoiItem item = new PoiItem(id, point, in.readString(), in.readString());
            item.adName = in.readString();
            item.cityName = in.readString();
            item.provinceName = in.readString();
            item.businessArea = in.readString();
            item.cityCode = in.readString();
            item.adCode = in.readString();
            return item;
        }

        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };

    @Override
    public String toString() {
        return title;
    }
}
