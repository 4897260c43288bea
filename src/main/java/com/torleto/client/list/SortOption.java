package com.torleto.client.list;

/**
 * Plain sort-choice record: text, counts, mode, label and order.
 */
public class SortOption {
    public String text;
    public int count;
    public int total;

    public int mode;

    public String label;

    public int order;

}
