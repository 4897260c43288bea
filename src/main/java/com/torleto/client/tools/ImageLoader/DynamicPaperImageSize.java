/*
 * Sizes URLs by kind and width. Kind 1 is always rewritten to the 670 tier. Every other kind picks
 * size_250 or size_400 from the default width, then resizeUrlTo hands the URL and that number to
 * IndexedKeys.suffixWithIndex.
 */
package com.torleto.client.tools.ImageLoader;

import com.torleto.client.ui.IndexedKeys;

public class DynamicPaperImageSize extends ImageSizeProvider<DynamicPaperImageSize.ImageSizeType> {
    @Override
    public ImageSizeType chooseSizeType(int imageKind, int otherIndex) {
        if(otherIndex < 800){
            return ImageSizeType.size_250;
        }else {
            return ImageSizeType.size_400;
        }
    }

    @Override
    String resizeUrl(int imageKind, String url) {
        if(imageKind == 1) {
            return resizeUrlTo(ImageSizeType.size_670, url);
        }

        // Passes 0 as the kind because chooseSizeType decides by width alone. A default width of
        // 800 gives size_400, and 799 gives size_250.
        ImageSizeType imageSizeType = chooseSizeType(0, getDefaultWidth());
        return resizeUrlTo(imageSizeType, url);
    }

    @Override
    String resizeUrlTo(ImageSizeType sizeType, String url) {
        switch (sizeType){
            case size_250:
                return IndexedKeys.suffixWithIndex(url, 250);
            case size_670:
                return IndexedKeys.suffixWithIndex(url, 670);
            case size_960:
                return IndexedKeys.suffixWithIndex(url, 960);
            case raw:
                return url;
            // size_400 reaches this branch and gets 400.
            default:
                return IndexedKeys.suffixWithIndex(url, 400);
        }
    }

    public enum ImageSizeType{
        size_250,
        size_400,
        size_670,
        size_960,
        raw;
    }
}
