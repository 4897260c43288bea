package com.torleto.client.model.param;

public class PaymentParam {
    public String source;
    public String key;

    public String getSource() {
        return source;
    }

    public String getKey() {
        return key;
    }
}
