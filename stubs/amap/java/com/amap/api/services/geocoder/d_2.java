// Stand-in for the map search SDK's reverse-geocode result: a() the address, b() the query.
package com.amap.api.services.geocoder;

public class d_2 {
    private final RegeocodeQuery query;
    private final RegeocodeAddress address;

    public d_2(RegeocodeQuery query, RegeocodeAddress address) {
        this.query = query;
        this.address = address;
    }

    public RegeocodeAddress a() {
        return address;
    }

    public RegeocodeQuery b() {
        return query;
    }
}
