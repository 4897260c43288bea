// Stand-in for the location SDK's fix. Getters: j() error code (0 = success), k() error text,
// a() district, b() street address (below the district), d() place id, e() city code, f() province, h() place name,
// i() city, o() area (AOI) name, p() area code, r() street, w() the fix as JSON.
package com.amap.api.location;

import com.alibaba.fastjson.JSON;

public class AMapLocation {
    private double latitude;
    private double longitude;
    private int errorCode;
    private String errorInfo = "success";
    private String placeId = "";
    private String poiName = "";
    private String aoiName = "";
    private String street = "";
    private String address = "";
    private String district = "";
    private String city = "";
    private String province = "";
    private String cityCode = "";
    private String adCode = "";

    public AMapLocation() {
    }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public void setErrorInfo(String errorInfo) { this.errorInfo = errorInfo; }
    public String getPlaceId() { return placeId; }
    public void setPlaceId(String placeId) { this.placeId = placeId; }
    public String getPoiName() { return poiName; }
    public void setPoiName(String poiName) { this.poiName = poiName; }
    public String getAoiName() { return aoiName; }
    public void setAoiName(String aoiName) { this.aoiName = aoiName; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCityCode() { return cityCode; }
    public void setCityCode(String cityCode) { this.cityCode = cityCode; }
    public String getAdCode() { return adCode; }
    public void setAdCode(String adCode) { this.adCode = adCode; }

    public String a() { return district; }
    public String b() { return address; }
    public String d() { return placeId; }
    public String e() { return cityCode; }
    public String f() { return province; }
    public String h() { return poiName; }
    public String i() { return city; }
    public int j() { return errorCode; }
    public String k() { return errorInfo; }
    public String o() { return aoiName; }
    public String p() { return adCode; }
    public String r() { return street; }

    public String w() {
        return JSON.toJSONString(this);
    }
}
