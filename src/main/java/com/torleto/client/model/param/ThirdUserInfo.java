package com.torleto.client.model.param;

public class ThirdUserInfo {
    public String nickName;
    public int sex;
    public String avatarUrl;
    public long birthday;

    public boolean hasUserInfo() {
        return false;
    }
}
