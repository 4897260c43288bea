package com.torleto.platform.libs.Media;

/** The file format an image is saved in; the name is the file extension. */
public enum ImageType {
    jpg, png, webp
}
