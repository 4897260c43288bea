package com.torleto.client.list;

public class UserCandidate {
    /** An occupation row (OccupationCache): its id, its parent's id (0 at the top), tag text and colour. */
    public int id;
    public int parentId;
    public String description;
    public String color;
    public String name;
    public String value="";
    public String tip="";
    /**
     * start and end begin at -1 until a range is assigned.
     */
    public int start = -1;
    public int end = -1;
}
