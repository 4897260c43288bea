package com.torleto.client.list;

public class PairInfo {

    public String first;

    public String second;

    /**
     * count starts at 0. first and second start null.
     */
    public int count = 0;

    /** As a tip in the tips gallery: the text shown, its link, its kind and the action a tap runs. */
    public String text;
    public String url;
    public int type;
    public String action;

}
