// Stand-in for the map search SDK's reverse-geocoded address, answered from the nearest place of
// PlaceList: a() district, b() full address, c() roads, d() city code, e() province, f() city,
// g() street address, h() place name, j() area code, k() building (the place name too).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {
    private final String[] place;

    public RegeocodeAddress(double latitude, double longitude) {
        place = PlaceList.nearest(latitude, longitude);
    }

    public String a() {
        return place[4];
    }

    public String b() {
        return place[2] + place[3] + place[4] + place[5];
    }

    public List<RegeocodeRoad> c() {
        List<RegeocodeRoad> roads = new ArrayList<>();
        roads.add(new RegeocodeRoad(place[5]));
        return roads;
    }

    public String d() {
        return place[8];
    }

    public String e() {
        return place[2];
    }

    public String f() {
        return place[3];
    }

    public String g() {
        return place[5];
    }

    public String h() {
        return place[1];
    }

    public String j() {
        return place[9];
    }

    public String k() {
        return place[1];
    }
}
