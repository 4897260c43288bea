package com.torleto.client.list;

public class ConfigItemSmall {


    public String name;

    public String summary;

    public boolean checked;

    public int order;

    /**
     * Defaults to 3, unlike ConfigItemLarge, which defaults to 200.
     */
    public int limit = 3;

}
