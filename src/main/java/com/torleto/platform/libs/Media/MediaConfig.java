package com.torleto.platform.libs.Media;

/** The limits an image picked for upload is compressed to, and the type it is sent as. */
public class MediaConfig {
    /** Longest side in pixels. */
    public static int maxWidth = 1600;
    public static int maxHeight = 1600;
    /** Largest file in bytes. */
    public static int maxBytes = 3000000;
    /** JPEG quality, 1-100. */
    public static int quality = 85;

    public static String getContentType() {
        return "image/jpeg";
    }
}
