package com.torleto.client.entity.user;

public class UserChatTalkInfo {

    public void parse(Object arg0) {
    }
}
