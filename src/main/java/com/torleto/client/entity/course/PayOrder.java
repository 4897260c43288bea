package com.torleto.client.entity.course;

public class PayOrder {
    public String payType;
    public String payInfo;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String payData;
    public long orderId;
    public int payGateway;
    public String timestamp;
    public String orderInfo;
}
