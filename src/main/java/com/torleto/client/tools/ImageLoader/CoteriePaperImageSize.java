/*
 * Chooses between two tiers by width and rewrites a URL through IndexedKeys.suffixWithIndex.
 * chooseSizeType yields only size_250 or size_480. resizeUrlTo also handles size_670, size_960 and
 * raw when a caller passes one of them directly.
 */
package com.torleto.client.tools.ImageLoader;

import com.torleto.client.ui.IndexedKeys;

public class CoteriePaperImageSize extends ImageSizeProvider<CoteriePaperImageSize.ImageSizeType> {
    @Override
    public ImageSizeType chooseSizeType(int imageKind, int otherIndex) {
        // 799 gives size_250; 800 and above give size_480.
        if(otherIndex < 800){
            return ImageSizeType.size_250;
        }else {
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
            case size_250:
                return IndexedKeys.suffixWithIndex(url, 250);
            case size_670:
                return IndexedKeys.suffixWithIndex(url, 670);
            case size_960:
                return IndexedKeys.suffixWithIndex(url, 960);
            case raw:
                return url;
            // size_480 has no case of its own and gets 480 here.
            default:
                return IndexedKeys.suffixWithIndex(url, 480);
        }
    }

    public enum ImageSizeType{
        size_250,
        size_480,
        size_670,
        size_960,
        raw;
    }
}
