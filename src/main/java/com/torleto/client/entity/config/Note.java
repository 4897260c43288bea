/*
 * Plain holder of a text string, empty by default, and an int version starting at 0.
 */
package com.torleto.client.entity.config;

public class Note {

    public String text = "";
    public int version = 0;
}
