package com.torleto.client.data.user;

public class UserInfo {
    public String avatar;
    public String nickname;
    public String vipType;
}
