package com.torleto.client.model.param;

public class GuardParam {
    public long userId;
    public int page;
    public int type;
}
