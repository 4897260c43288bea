package com.torleto.client.widget.ImageSelect;

/** Shape of the crop frame. */
public enum ImageCropStyles {
    RECTANGLE, CIRCLE
}
