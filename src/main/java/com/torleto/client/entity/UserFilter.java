package com.torleto.client.entity;

public class UserFilter {
    public int ageStart;
    public int ageEnd;
    public String isVip;
    public String auth;
    public String chatType;
    public String realAuth;
    public int areaId;
    public int lbsRange;
    public String key;
    public String sex;
    public String targetSex;

    public boolean isAll() {
        return false;
    }

    public String getKey() {
        return key;
    }

    public String getSex() {
        return sex;
    }

    public String getTargetSex() {
        return targetSex;
    }
}
