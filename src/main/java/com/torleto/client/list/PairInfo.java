package com.torleto.client.list;

public class PairInfo {

    public String first;

    public String second;

    /**
     * count starts at 0. first and second start null.
     */
    public int count = 0;

    /** A tip line as the tip galleries show it: its text, its kind and the tag that a tap opens. */
    public String text;
    public int type;
    public String action;
    public String message;
    public String url;
    public int iconRes;

}
