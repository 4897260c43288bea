package com.torleto.client.widget.ImageSelect.model;

import com.torleto.client.entity.media.MediaAttachment;

import java.util.ArrayList;

/** One folder of the device's images: its name, path, cover image and the images in it. */
public class ImageFolder {
    public String name;
    public String path;
    public MediaAttachment cover;
    public ArrayList<MediaAttachment> images = new ArrayList<>();
}
