/*
 * A mutable int holder, starting at zero, that callers change in place.
 */
package com.torleto.client.data.notice;

public class Counter {
    public int value = 0;
}
