/*
 * Holds a CounterState and a list of RoomDetail entries, both null until assigned.
 */
package com.torleto.client.entity.room;

import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.list.CounterState;

import java.util.List;

public class RoomList {
    public CounterState user = null;
    public List<RoomDetail> items = null;
}
