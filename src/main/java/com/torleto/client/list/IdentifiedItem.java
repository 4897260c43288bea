package com.torleto.client.list;

/**
 * Item with a selection flag and an id that defaults to -1.
 */
public class IdentifiedItem {

    public boolean selected = false;

    private int id = -1;

    public IdentifiedItem() {
    }

    @Override
    public int hashCode() {
        // An id of 0 or more is the hash; -1 falls back to Object.hashCode.
        return id > -1 ? id : super.hashCode();
    }

    public IdentifiedItem(String value) {
    }
}
