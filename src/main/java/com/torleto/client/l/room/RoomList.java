package com.torleto.client.l.room;

import com.torleto.client.l.room.detail.RoomDetail;
import com.torleto.client.list.CounterState;

import java.util.List;

/**
 * Both fields start null until assigned, so check them before use.
 */
public class RoomList {
    public CounterState user = null;
    public List<RoomDetail> items = null;
}
