/*
 * Mutable int-and-flag pair for one cached key, starting at zero and false.
 */
package com.torleto.client.cache;

public class ValueEntry {
    public int value = 0;
    public boolean flag = false;
}
