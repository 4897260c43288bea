/*
 * Mutable point holding latitude, longitude and a long timestamp, read and written only through
 * its getters and setters. A new instance starts with all three fields at zero.
 */
package com.torleto.client.entity.location;

public class GeoPoint {
    private double latitude;
    private double longitude;
    private long timestamp;

    public GeoPoint() {}

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setLatitude(double pValue) {
        latitude = pValue;
    }

    public void setLongitude(double pValue) {
        longitude = pValue;
    }

    public void setTimestamp(long pValue) {
        timestamp = pValue;
    }
}
