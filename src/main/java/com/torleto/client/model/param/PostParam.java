/*
 * Adds a publish time to RecordParams and switches the inherited typeName between "comment" and
 * "paper".
 */
package com.torleto.client.model.param;

public class PostParam extends RecordParams {
    public long publishTime;

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public boolean isComment() {
        // Calls equals on typeName itself, so typeName must be non-null. After markAsComment this
        // returns true, and after markAsPaper it returns false.
        return typeName.equals("comment");
    }

    public void markAsComment() {
        typeName = "comment";
    }

    public void markAsPaper() {
        typeName = "paper";
    }
}
