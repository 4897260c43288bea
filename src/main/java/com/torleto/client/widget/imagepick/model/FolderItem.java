package com.torleto.client.widget.imagepick.model;

/** An image folder as the album list shows it: its path, how many images it holds and the newest. */
public class FolderItem {
    private final String dirPath;
    private final int imageCount;
    private final String firstImagePath;

    public FolderItem(String dirPath, int imageCount, String firstImagePath) {
        this.dirPath = dirPath;
        this.imageCount = imageCount;
        this.firstImagePath = firstImagePath;
    }

    public String getDirPath() {
        return dirPath;
    }

    public int getImageCount() {
        return imageCount;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }
}
