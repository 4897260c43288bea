package com.torleto.client.list;

/**
 * Plain record for a larger config entry; limit defaults to 200, the other fields to Java's zero,
 * false or null.
 */
public class ConfigItemLarge {
    public boolean bEnable;
    public String picUrl;
    public int gameId;
    public String model;
    public String url;
    public int height;
    public int version;
    public boolean enabled;

    public String name;

    public String summary;

    public boolean checked;

    public int order;

    public int limit = 200;

}
