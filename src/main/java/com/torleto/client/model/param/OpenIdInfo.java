package com.torleto.client.model.param;

/**
 * Plain field holder. Every field is null until the caller assigns it.
 */
public class OpenIdInfo {
    public String type;
    public String openId;
    public String userOpenId;
    public String code;
    public String unionId;
}
