package com.torleto.client.model.param;

public class FastRegParam {
    public int step;
    public String sex;
    public String nickName;
    public String birthday;
    public String areaId;
    public String phone;
    public String password;
    public String code;
    public String thirdAuthInfo;
    public String uploadUrl;
    public String thirdAuth;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getThirdAuth() {
        return thirdAuth;
    }
}
