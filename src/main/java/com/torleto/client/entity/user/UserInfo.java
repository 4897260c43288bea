package com.torleto.client.entity.user;

public class UserInfo {
    public String userTags;
    public String talkTags;
}
