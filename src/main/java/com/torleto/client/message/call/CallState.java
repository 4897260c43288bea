/*
 * Mutable call timing and status record. update sets only the start time and status, leaving
 * duration and endTime.
 */
package com.torleto.client.message.call;

public class CallState {
    public long startTime = 0;
    public int status = 0;
    public long duration = 0;
    public long endTime = 0;

    public void update(long start, int status) {
        this.startTime = start;
        this.status = status;
    }
}
