package com.torleto.client.list;

public class RangeFilter {

    /**
     * Both bounds start at -1, and the filter starts disabled.
     */
    public long min = -1;

    public long max = -1;

    public String label;

    public boolean enabled = false;

}
