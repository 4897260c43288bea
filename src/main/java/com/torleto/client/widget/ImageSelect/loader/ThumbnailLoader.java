package com.torleto.client.widget.ImageSelect.loader;

import android.widget.ImageView;

import com.torleto.client.R;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;

/**
 * Loads local images as thumbnails: a sample divisor of n decodes them at 1/n of the size this
 * loader was made with.
 */
public class ThumbnailLoader {
    private final int maxWidth;
    private final int maxHeight;

    public ThumbnailLoader(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /** Key of the view tag that holds the path an image view shows. */
    public static int getTagKey() {
        return R.id.tag_thumbnail_path;
    }

    public void loadThumbnail(int sampleDivisor, String path, ImageView imageView) {
        int divisor = Math.max(1, sampleDivisor);
        ImageLoadHelper.loadSizedObject(imageView.getContext(), imageView, path,
                Math.max(1, maxWidth / divisor), Math.max(1, maxHeight / divisor));
    }
}
