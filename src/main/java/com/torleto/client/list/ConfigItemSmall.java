package com.torleto.client.list;

public class ConfigItemSmall {

    public String name;

    public String summary;

    public boolean checked;

    public int order;

    /** A link slot (the splash ad): picture, target, seconds shown, version and switch. */
    public String url;
    public String link;
    public int time;
    public int version;
    public boolean enabled;

    /**
     * Defaults to 3, unlike ConfigItemLarge, which defaults to 200.
     */
    public int limit = 3;

}
