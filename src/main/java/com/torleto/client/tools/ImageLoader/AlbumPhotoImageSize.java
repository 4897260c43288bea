/*
 * Picks one of four size tiers from an image kind and a width, then turns a URL into the form for
 * that tier. resizeUrl passes the provider's getDefaultWidth to chooseSizeType as the width.
 * resizeUrlTo then hands the URL and the tier's number to IndexedKeys.suffixWithIndex, or returns
 * the URL unchanged for raw.
 */
package com.torleto.client.tools.ImageLoader;

import com.torleto.client.ui.IndexedKeys;

public class AlbumPhotoImageSize extends ImageSizeProvider<AlbumPhotoImageSize.ImageSizeType>{
    @Override
    public ImageSizeType chooseSizeType(int imageKind, int otherIndex) {
        // Kind 0 splits at 800: a width of 799 gives size_480 and 800 gives size_670. Every other
        // kind splits at 1080: 1079 gives size_960 and 1080 gives raw.
        if(imageKind == 0){
            int imageWidth = otherIndex;
            if(imageWidth < 800){
                return ImageSizeType.size_480;
            } else {
                return ImageSizeType.size_670;
            }
        } else {
            int imageWidth = otherIndex;
            if(imageWidth < 1080){
                return ImageSizeType.size_960;
            } else {
                return ImageSizeType.raw;
            }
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
            // size_480 reaches this branch, so it gets 480 here.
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
