package com.torleto.client.l.course;

public class PayOrder {
    public String payType;
    public String orderInfo;
    public long orderId;
    public int payGateway;
    public String sign;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timestamp;
    public String payData;
    public String timeStamp;
    public String payInfo;
}
