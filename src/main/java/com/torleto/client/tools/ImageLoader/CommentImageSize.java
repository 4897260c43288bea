/*
 * Picks a comment image tier from a width alone and rewrites a URL for that tier. imageKind is
 * accepted but not read, and resizeUrl supplies getDefaultWidth as the width.
 */
package com.torleto.client.tools.ImageLoader;

import com.torleto.client.ui.IndexedKeys;

public class CommentImageSize extends ImageSizeProvider<CommentImageSize.ImageSizeType> {
    @Override
    public ImageSizeType chooseSizeType(int imageKind, int otherIndex) {
        // The test is strictly greater than, so 1080 still gives size_180 and 1081 gives size_360.
        if(otherIndex > 1080){
            return ImageSizeType.size_360;
        } else {
            return ImageSizeType.size_180;
        }
    }

    @Override
    public String resizeUrl(int imageKind, String url) {
        ImageSizeType sizeType = chooseSizeType(imageKind, getDefaultWidth());
        return resizeUrlTo(sizeType, url);
    }

    @Override
    public String resizeUrlTo(ImageSizeType sizeType, String url) {
        switch (sizeType){
            case size_360:
                return IndexedKeys.suffixWithIndex(url, 360);
            case size_960:
                return IndexedKeys.suffixWithIndex(url, 960);
            case raw:
                return url;
            // size_180 has no case of its own and gets 180 here.
            default:
                return IndexedKeys.suffixWithIndex(url, 180);
        }

    }

    public enum ImageSizeType{
        size_180,
        size_360,
        size_960,
        raw;
    }
}
