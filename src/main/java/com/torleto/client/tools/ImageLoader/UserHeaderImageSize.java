/*
 * Maps a header image kind straight to a tier: 0 gives 80, 1 gives 180, 2 gives 350, 3 and -1 give
 * the raw URL, and anything else gives 180. resizeUrl passes the default width, but chooseSizeType
 * does not read it.
 */
package com.torleto.client.tools.ImageLoader;

import com.torleto.client.ui.IndexedKeys;

public class UserHeaderImageSize extends ImageSizeProvider<UserHeaderImageSize.ImageSizeType> {

    @Override
    public ImageSizeType chooseSizeType(int imageKind, int otherIndex) {
        switch (imageKind){
            case 0:
                return ImageSizeType.size_80;
            case 1:
                return ImageSizeType.size_180;
            case 2:
                return ImageSizeType.size_350;
            case 3:
            // -1 falls through to share the raw branch with 3.
            case -1:
                return ImageSizeType.raw;
            default:
                // Kinds with no case, such as 4 or -2, get the 180 tier.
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
            case size_80:
                return IndexedKeys.suffixWithIndex(url, 80);
            case size_180:
                return IndexedKeys.suffixWithIndex(url, 180);
            case size_350:
                return IndexedKeys.suffixWithIndex(url, 350);
            case raw:
                return url;
            default:
                return IndexedKeys.suffixWithIndex(url, 180);
        }
    }

    public enum ImageSizeType{
        size_80,
        size_180,
        size_350,
        raw;
    }

}
