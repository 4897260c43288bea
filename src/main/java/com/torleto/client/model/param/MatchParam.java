package com.torleto.client.model.param;

public class MatchParam {
    public String method;
    public String chatType;
    public String sex;
    public String matchKey;

    public String getMethod() {
        return method;
    }

    public boolean isStart() {
        return false;
    }

    public boolean isTry() {
        return false;
    }

    public String getChatType() {
        return chatType;
    }

    public String getSex() {
        return sex;
    }

    public boolean hasMatchKey() {
        return false;
    }

    public String getMatchKey() {
        return matchKey;
    }
}
