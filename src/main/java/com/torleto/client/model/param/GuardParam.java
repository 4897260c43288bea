package com.torleto.client.model.param;

public class GuardParam {
    public String userId;
    public String page;
    public int type;
}
