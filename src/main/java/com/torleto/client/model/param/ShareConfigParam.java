package com.torleto.client.model.param;

public class ShareConfigParam {
    public String method;

    public String getMethod() {
        return method;
    }
}
