// Stand-in for the map search SDK's road near a reverse-geocoded point: a() its name.
package com.amap.api.services.geocoder;

public class RegeocodeRoad {
    private final String name;

    public RegeocodeRoad(String name) {
        this.name = name;
    }

    public String a() {
        return name;
    }
}
