package com.torleto.client.entity.user;

import com.torleto.client.model.overt.UserPersonalityTagInfo;

import java.util.List;

public class UserInfo {
    public List<UserPersonalityTagInfo> userTags;
    public List<UserPersonalityTagInfo> talkTags;
}
