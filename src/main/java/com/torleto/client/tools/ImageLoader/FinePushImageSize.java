/*
 * Maps a width to one of four tiers, with thresholds at 480, 800 and 1080, then rewrites the URL
 * for that tier. resizeUrl uses getDefaultWidth, so the result depends only on the provider's
 * default width and not on imageKind.
 */
package com.torleto.client.tools.ImageLoader;

import com.torleto.client.ui.IndexedKeys;

public class FinePushImageSize extends ImageSizeProvider<FinePushImageSize.ImageSizeType> {
    @Override
    public ImageSizeType chooseSizeType(int imageKind, int otherIndex) {
        // The ranges do not overlap. 1081 and up gives raw, 800 to 1080 gives size_960, and 481 to
        // 799 gives size_670. 480 or less, including zero and negative values, gives size_480.
        if (otherIndex > 1080) {
            return ImageSizeType.raw;
        } else if(otherIndex >= 800 && otherIndex <= 1080){
            return ImageSizeType.size_960;
        } else if(otherIndex > 480 && otherIndex < 800){
            return ImageSizeType.size_670;
        } else {
            return ImageSizeType.size_480;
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
            case size_670:
                return IndexedKeys.suffixWithIndex(url, 670);
            case size_960:
                return IndexedKeys.suffixWithIndex(url, 960);
            case raw:
                return url;
            default:
                return IndexedKeys.suffixWithIndex(url, 480);
        }
    }

    public enum ImageSizeType{
        size_480,
        size_670,
        size_960,
        raw;
    }
}
