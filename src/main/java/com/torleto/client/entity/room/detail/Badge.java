/*
 * Plain record of a number, a label and a short level that starts at 0.
 */
package com.torleto.client.entity.room.detail;

public class Badge {
    public long number;
    public String label;
    public short level = 0;
}
