/*
 * Base for typed records: a type name and sub-type name, id, count, position and a flagged switch;
 * subclasses write typeName.
 */
package com.torleto.client.model.param;

public class RecordParams {
    public String typeName;
    public int count;
    public String subTypeName;
    public long id;
    /**
     * position starts at -1 and flagged at false until changed.
     */
    public int position = -1;
    public boolean flagged = false;

    public void setId(long id) {
        this.id = id;
    }

    public int getCount(){return count;}

    public String getSubTypeName() {
        return subTypeName;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public long getId() {
        return id;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setCount(int count){this.count = count;}
}
