package com.torleto.client.list;

public class RangeFilter {

    /**
     * Both bounds start at -1, and the filter starts disabled.
     */
    public long min = -1;

    public long max = -1;

    public String label;

    public boolean enabled = false;

    /**
     * A region row of CityDao: its id, its parent's id (pid), its name and mius.
     */
    public long id;

    public long pid;

    public String name;

    public int mius;

    public boolean isLeaf;

}
