package com.torleto.client.model.param;

public class GratuityParam {
    public int payMethod;
    public String payArg;
    public String productId;
    public String count;
    public String targetId;
    public String content;
    public int source;
    public String uid;
    public String targetUid;
    public String giftId;
    public String toUid;
    public String key;
}
