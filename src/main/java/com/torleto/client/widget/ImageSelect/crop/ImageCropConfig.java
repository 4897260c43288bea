package com.torleto.client.widget.ImageSelect.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import com.torleto.client.widget.ImageSelect.ImageCropStyles;

/**
 * Crop settings of a pick session: the crop frame, the size of the written image and how the result
 * goes back (a file at outputUri, or the bitmap inline).
 */
public class ImageCropConfig {
    public boolean enabled = false;
    public ImageCropStyles style = ImageCropStyles.RECTANGLE;
    public int focusWidth = 280;
    public int focusHeight = 280;
    public int cropWidth = 800;
    public int cropHeight = 800;
    public int maxWidth = 0;
    public int maxHeight = 0;
    public int aspectX = 1;
    public int aspectY = 1;
    public boolean returnInline = false;
    public Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
    public Uri outputUri = Uri.EMPTY;
    public Rect cropRect;
    public int rotationDegrees = -1;
    public int rotateStep = 90;

    public static ImageCropConfig getInstance() {
        return new ImageCropConfig();
    }
}
