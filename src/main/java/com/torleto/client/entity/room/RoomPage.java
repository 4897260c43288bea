/*
 * Holds a CounterState and a list of TopicInfo entries. count treats a null list as empty and
 * returns 0.
 */
package com.torleto.client.entity.room;

import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.list.CounterState;

import java.util.ArrayList;

public class RoomPage {

    public CounterState user;
    public ArrayList<TopicInfo> entries;
    public int count() {return entries == null ? 0 : entries.size();}
}
