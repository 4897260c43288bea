package com.torleto.client.model.param;

public class IntimacyRankParam {
    public int passive;
    public String key;
    public String offset;
}
