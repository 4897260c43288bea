/*
 * Wraps an optional list of message items together with a counter state; both exist only when
 * built with hasItems true, and the no-argument constructor leaves them null.
 */
package com.torleto.client.chat.model;

import com.torleto.client.list.CounterState;

import java.util.ArrayList;

public class MessageList {
    public CounterState store=null;
    public ArrayList<MessageItem> items=null;
    public MessageList() {
        this(false);
    }

    /**
     * A list that was never created counts as empty, so callers can size a list built without
     * items.
     */
    public int size(){
        return items == null? 0: items.size();
    }
    public MessageList(boolean hasItems){
        if(hasItems){
            items=new ArrayList<MessageItem> ();
            store=new CounterState();
        }
    }
    public MessageItem getItem(int i){
        // Returns null instead of throwing when the list is missing or the index is outside
        // 0..size-1; for example, index 3 on a three-item list gives null.
        return items==null||i<0||i>=items.size()?null:items.get(i);
    }

}
