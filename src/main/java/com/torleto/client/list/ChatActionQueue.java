package com.torleto.client.list;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs a list of PageState items with an action string. isAdd, isUpdate and isDelete compare it
 * exactly with "add", "update" and "delete", so a null or unknown action makes all three false.
 */
public class ChatActionQueue {

    public List<PageState> items = new ArrayList<PageState>();

    private String action;

    public void setAction(String action) {
        this.action = action;
    }
    public boolean isDelete() {
        return "delete".equals(action);
    }
    public boolean isUpdate() {
        return "update".equals(action);
    }
    public boolean isAdd() {
        return "add".equals(action);
    }

    public void setCount(int count) {

    }
}
