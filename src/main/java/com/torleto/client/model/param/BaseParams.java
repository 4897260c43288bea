/*
 * Generic request parameters: a category, kind, state, level and tag, three timestamps and an id,
 * each read and written through plain accessors.
 */
package com.torleto.client.model.param;

public class BaseParams {
    public String category;
    public String kind;
    public int state;
    /**
     * level starts at 0 and tag at null until set.
     */
    public int level = 0;
    public String tag = null;

    public long startTime;
    public long endTime;
    public long sendTime;

    public long getSendTime() {
        return sendTime;
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getLevel() {
        return level;
    }

    public String getKind() {
        return kind;
    }

    public String getCategory() {
        return category;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getState() {
        return state;
    }

    public void setSendTime(long time) {
        sendTime = time;
    }

    public String getTag() {
        return tag;
    }

    public void setEndTime(long time) {
        endTime = time;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setKind(String kind){this.kind = kind;}

    /** The id the first step of a comment with media answers; its second step attaches the media to it. */
    public long id;

    /**
     * This overload of setKind stores the id, not the kind; setKind(String) is the one that writes
     * kind.
     */
    public void setKind(long id){this.id = id;}

    public void setLevel(int level){this.level = level;}
}
