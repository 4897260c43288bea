package com.torleto.platform.libs.Media;

/** What a file sent with a request is: its content type. */
public class MediaItem {
    public String contentType;
}
