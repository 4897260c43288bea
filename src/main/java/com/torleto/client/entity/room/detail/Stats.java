/*
 * Extends EntryItem with five numeric counters: total, count, limit, used and remaining.
 */
package com.torleto.client.entity.room.detail;

import com.torleto.client.entity.order.EntryItem;

public class Stats extends EntryItem {
    public long total;
    public int count;
    public int limit;
    public int used;
    public int remaining;
}
