/*
 * Pairs a CounterState with a list of Stats entries, both null until assigned.
 */
package com.torleto.client.entity.room;

import com.torleto.client.entity.room.detail.Stats;
import com.torleto.client.list.CounterState;

import java.util.List;

public class RoomSummaryList {

    public CounterState user = null;

    public List<Stats> entries = null;
}
