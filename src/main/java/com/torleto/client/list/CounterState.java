package com.torleto.client.list;

/**
 * Tracks an enabled switch, a count, an index and a last-touch time in milliseconds, stamped at
 * creation and by touch.
 */
public class CounterState {

    public boolean enabled = true;

    public long lastTouch = System.currentTimeMillis();

    public void reset() {
        enabled = true;
        count = 0;
        // reset zeroes the time instead of stamping it.
        lastTouch = 0;
        index = 0;
    }

    public void touch() {
        lastTouch = System.currentTimeMillis();
    }

    public int count;

    public int index;

}
