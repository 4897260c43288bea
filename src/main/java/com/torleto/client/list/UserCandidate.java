package com.torleto.client.list;

public class UserCandidate {
    public String name;
    public String value="";
    public String tip="";
    /**
     * start and end begin at -1 until a range is assigned.
     */
    public int start = -1;
    public int end = -1;
}
