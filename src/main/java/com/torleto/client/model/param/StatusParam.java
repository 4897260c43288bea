package com.torleto.client.model.param;

public class StatusParam {
    public String state;

    public String getState() {
        return state;
    }
}
