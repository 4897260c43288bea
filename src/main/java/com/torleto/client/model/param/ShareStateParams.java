package com.torleto.client.model.param;

/** The share (or like) state of one post, sent after sharing it. */
public class ShareStateParams {
    public String id;
    public boolean shared;
    public boolean like;
    public boolean prepared;

    public void setId(String id) {
        this.id = id;
    }

    /** Starts a new report: clears the states set before. */
    public void prepare() {
        shared = false;
        like = false;
        prepared = true;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }
}
