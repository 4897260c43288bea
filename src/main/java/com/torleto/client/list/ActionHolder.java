/*
 * Holds one string value, exposed read-only through getValue.
 */
package com.torleto.client.list;

public class ActionHolder {
    private String value;

    public String getValue() {
        return value;
    }
}
