/*
 * Chooses a tier from imageKind alone: 1 maps to 480, 2 to 670, and any other kind, including 0
 * and negative values, to the unchanged URL. This class overrides no chooseSizeType, so width
 * plays no part here.
 */
package com.torleto.client.tools.ImageLoader;

import com.torleto.client.ui.IndexedKeys;

public class SpecialImageSize extends ImageSizeProvider<SpecialImageSize.ImageSizeType> {

    @Override
    String resizeUrl(int imageKind, String url) {
        switch (imageKind){
            case 1:
                return resizeUrlTo(ImageSizeType.size_480, url);
            case 2:
                return resizeUrlTo(ImageSizeType.size_670, url);
            default:
                return resizeUrlTo(ImageSizeType.raw, url);
        }
    }

    @Override
    String resizeUrlTo(ImageSizeType sizeType, String url) {
        switch (sizeType){
            case size_670:
                return IndexedKeys.suffixWithIndex(url, 670);
            case raw:
                return url;
            // size_480 reaches this branch and gets 480.
            default:
                return IndexedKeys.suffixWithIndex(url, 480);
        }
    }

    public enum ImageSizeType{
        size_480,
        size_670,
        raw;
    }

}
