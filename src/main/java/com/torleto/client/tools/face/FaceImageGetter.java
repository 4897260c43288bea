/*
 * Resolves the img sources that FaceHelper writes into face text, turning "default" plus a code
 * into a drawable. Level-0 codes become the cached static bitmap at the small size. When GIFs are
 * enabled, level-2 codes become the first frame decoded from the face file, at the large size plus
 * 2 px. Any other source, a failed load or an exception falls back to the magic_face resource, and
 * FaceHelper reads the size base to offset image spans vertically.
 */
package com.torleto.client.tools.face;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.torleto.client.R;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.libs.Media.BitmapUtils;
import com.torleto.platform.libs.Media.ImageSize;
import com.torleto.platform.libs.Media.gif.Frame;
import com.torleto.platform.libs.Media.gif.FrameSequence;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

public class FaceImageGetter implements Html.ImageGetter {
    /**
     * Created on the first GIF request and reused for later ones, set to decode only the first
     * frame.
     */
    FrameSequence gifDecoder = null;
    public boolean gifEnabled = true;

	public FaceImageGetter() {
	}

    public FaceImageGetter(boolean gifEnabled) {
        this.gifEnabled = gifEnabled;
    }

    /**
     * Raw vertical offset read by FaceHelper; 0 means the view's line spacing is used instead.
     */
    private int sizeBase = 0;
    ImageSize smallSize = new ImageSize(ScreenUtils.scale(16), ScreenUtils.scale(16));
    ImageSize largeSize = new ImageSize(ScreenUtils.scale(100), ScreenUtils.scale(100));

	/**
	 * Passing true scales the base through ScreenUtils.scale, while FaceHelper reads the unscaled
	 * value.
	 */
	public int getSize(boolean metricSize) {
		return metricSize ? ScreenUtils.scale(sizeBase) : sizeBase;
	}
	public void setSizeBase(int sizeBase) {
		this.sizeBase = sizeBase;
	}

	@Override
	public Drawable getDrawable(String id) {
        try {
            // The seven characters of "default" are stripped to get the code, e.g. "default1A"
            // gives "1A", which is level 0.
            if (id.indexOf("default") >= 0) {
                int iconGroup = FaceHelper.getFaceLevel(id.substring(7));
                switch (iconGroup) {
                    case 0:
                        Drawable faceDrawable = FaceHelper.getFaceDrawable(FaceHelper.getFaceKey(FaceType.DefaultFace, iconGroup), id.substring(7));
                        if (faceDrawable != null) {
                            faceDrawable.setBounds(0, 0, smallSize.width, smallSize.height);
                            return faceDrawable;
                        }
                        break;
                    case 2:
                        if (gifEnabled) {
                            String fileName = FaceHelper.getFaceUrl(FaceType.DefaultFace, id.substring(7), false);
                            if (fileName != null) {
                                if (gifDecoder == null) {
                                    gifDecoder = new FrameSequence();
                                    gifDecoder.decodeFirstOnly = true;
                                }
                                gifDecoder.setSource(fileName);
                                gifDecoder.decode();
                                Frame frame = gifDecoder.getFrame(0);
                                Drawable frameDrawable = null;
                                if (frame != null && !BitmapUtils.isInvalid(frame.data)) {
                                    frameDrawable = BitmapUtils.toDrawable(frame.data);
                                }
                                if (frameDrawable != null) {
                                    // Bounds are 2 px wider and taller than the large size.
                                    frameDrawable.setBounds(0, 0, largeSize.width + 2, largeSize.height + 2);
                                    return frameDrawable;
                                }
                            }
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            AppLogs.logException(ex);
        }
        // Reached for every source not loaded above, including other levels, GIFs when disabled
        // and any failure.
        return ResUtils.getDrawable(R.drawable.magic_face);
	}

    /**
     * Takes the size in pixels as given, whereas setLargeSize scales its arguments through
     * ScreenUtils.scale.
     */
    public void setSmallSize(int size) {
        smallSize.width = size;
        smallSize.height = size;
    }

    public void setLargeSize(int width, int height) {
        largeSize.width = ScreenUtils.scale(width);
        largeSize.height = ScreenUtils.scale(height);
    }
}
