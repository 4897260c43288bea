/*
 * Holds a place as city, address and latitude; the three start as null, null and 0.0 and change
 * only through their setters.
 */
package com.torleto.client.model.param;

public class LocationParams {
    private String city;
    private double latitude;
    private String address;

    public double getLatitude() {
        return latitude;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
