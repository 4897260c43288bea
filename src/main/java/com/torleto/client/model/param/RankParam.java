package com.torleto.client.model.param;

public class RankParam {
    public String model;
    public String cycle;

    public String getModel() {
        return model;
    }

    public String getCycle() {
        return cycle;
    }
}
