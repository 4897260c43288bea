package com.torleto.client.list;

public class PairInfo {

    public String first;

    public String second;

    /**
     * count starts at 0. first and second start null.
     */
    public int count = 0;

}
