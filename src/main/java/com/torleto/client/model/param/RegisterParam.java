package com.torleto.client.model.param;

public class RegisterParam {
    public String phone;
    public String password;
    public String nickName;
    public String sex;
    public String birthday;
    public long areaId;
    public long inviterUid;
    public String stepMarker;
    public String code;
    public String thirdAuthInfo;
    public String thirdAuth;

    public String getThirdAuth() {
        return thirdAuth;
    }
}
