/*
 * Mutable holder of two int-and-flag pairs for one cached key, starting at zero and false.
 */
package com.torleto.client.cache;

public class DualValueEntry {
    public int value = 0;
    public boolean flag = false;
    public int altValue = 0;
    public boolean altFlag = false;
}
