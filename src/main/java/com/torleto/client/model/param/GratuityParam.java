package com.torleto.client.model.param;

public class GratuityParam {
    public int payMethod;
    public long payArg;
    public long productId;
    public int count;
    public long targetId;
    public String content;
    public long uid;
    public long targetUid;
    public long giftId;
}
