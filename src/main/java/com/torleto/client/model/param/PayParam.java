package com.torleto.client.model.param;

public class PayParam {
    public String key;
    public String payGateway;
    public String cardNo;
    public String cardPwd;
    public int orderType;
}
