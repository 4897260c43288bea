package com.torleto.client.widget.ImageSelect.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows an image with a crop frame of the configured aspect ratio that the user drags over it.
 * Rotation turns the image in steps; the crop is taken from the rotated image, scaled down to the
 * maximum size and written to the output uri.
 */
public class CropImageView extends AppCompatImageView {
    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Uri uri;
        private final Rect cropRect;
        private final Exception error;

        CropResult(Uri uri, Rect cropRect, Exception error) {
            this.uri = uri;
            this.cropRect = cropRect;
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public Uri getUri() {
            return uri;
        }

        public Rect getCropRect() {
            return cropRect;
        }

        public Exception getError() {
            return error;
        }
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private ImageCropConfig config = ImageCropConfig.getInstance();
    private OnSetImageUriCompleteListener setImageListener;
    private OnCropImageCompleteListener cropListener;
    private Bitmap source;
    private int degrees = 0;
    private Rect cropRect; // in the rotated image's pixels
    private int targetWidth, targetHeight;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3);
        shadePaint.setColor(0x99000000);
    }

    public void setCropConfig(ImageCropConfig config) {
        if (config != null)
            this.config = config;
    }

    public void setTargetSize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        this.setImageListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.cropListener = listener;
    }

    /** Decodes the image and reports to the listener once the view holds it. */
    public void setImageUriAsync(final Uri uri) {
        post(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null)
                        throw new IllegalArgumentException("cannot decode " + uri);
                    source = bitmap;
                    degrees = 0;
                    cropRect = null;
                    showRotated();
                } catch (Exception e) {
                    error = e;
                }
                if (setImageListener != null)
                    setImageListener.onSetImageUriComplete(CropImageView.this, uri, error);
            }
        });
    }

    private Bitmap rotated() {
        if (source == null || degrees % 360 == 0)
            return source;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }

    private void showRotated() {
        Bitmap bitmap = rotated();
        setImageBitmap(bitmap);
        if (bitmap != null && cropRect == null)
            cropRect = defaultRect(bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    private Rect defaultRect(int w, int h) {
        int ax = config.aspectX > 0 ? config.aspectX : 1;
        int ay = config.aspectY > 0 ? config.aspectY : 1;
        int cw = w, ch = w * ay / ax;
        if (ch > h) {
            ch = h;
            cw = h * ax / ay;
        }
        int left = (w - cw) / 2, top = (h - ch) / 2;
        return new Rect(left, top, left + cw, top + ch);
    }

    public void setCropRect(Rect rect) {
        if (rect != null)
            cropRect = new Rect(rect);
        invalidate();
    }

    public void setRotatedDegrees(int degrees) {
        this.degrees = ((degrees % 360) + 360) % 360;
        cropRect = null;
        showRotated();
    }

    public void rotateImage(int step) {
        setRotatedDegrees(degrees + step);
    }

    public Bitmap getCroppedImage() {
        Bitmap bitmap = rotated();
        if (bitmap == null || cropRect == null)
            return null;
        Rect r = new Rect(cropRect);
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()))
            return null;
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        int maxW = targetWidth > 0 ? targetWidth : config.maxWidth;
        int maxH = targetHeight > 0 ? targetHeight : config.maxHeight;
        return scaleDown(cropped, maxW, maxH);
    }

    private static Bitmap scaleDown(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (maxWidth <= 0 || maxHeight <= 0 || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight))
            return bitmap;
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    /** Writes the crop to outputUri and reports the result to the crop listener. */
    public void startCrop(final Uri outputUri, final Bitmap.CompressFormat format, int maxWidth, int maxHeight, int aspectX, int aspectY) {
        if (maxWidth > 0 && maxHeight > 0)
            setTargetSize(maxWidth, maxHeight);
        Exception error = null;
        Rect rect = cropRect == null ? null : new Rect(cropRect);
        try {
            Bitmap cropped = getCroppedImage();
            if (cropped == null)
                throw new IllegalStateException("nothing to crop");
            // a file uri (the crop page's own output file) is written straight to its path
            try (OutputStream out = "file".equals(outputUri.getScheme()) ? new FileOutputStream(outputUri.getPath())
                    : getContext().getContentResolver().openOutputStream(outputUri)) {
                cropped.compress(format == null ? Bitmap.CompressFormat.JPEG : format, 90, out);
            }
        } catch (Exception e) {
            error = e;
        }
        final CropResult result = new CropResult(outputUri, rect, error);
        post(new Runnable() {
            @Override
            public void run() {
                if (cropListener != null)
                    cropListener.onCropImageComplete(CropImageView.this, result);
            }
        });
    }

    public void release() {
        setImageDrawable(null);
        source = null;
        cropRect = null;
    }

    /** Maps the crop rect from image pixels to view coordinates. */
    private RectF frameOnView() {
        if (cropRect == null || getDrawable() == null)
            return null;
        RectF rect = new RectF(cropRect);
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF frame = frameOnView();
        if (frame == null)
            return;
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cropRect == null || getDrawable() == null)
            return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float[] values = new float[9];
                getImageMatrix().getValues(values);
                float scale = values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X];
                int dx = (int) ((event.getX() - lastX) / scale);
                int dy = (int) ((event.getY() - lastY) / scale);
                lastX += dx * scale;
                lastY += dy * scale;
                int w = getDrawable().getIntrinsicWidth(), h = getDrawable().getIntrinsicHeight();
                dx = Math.max(-cropRect.left, Math.min(dx, w - cropRect.right));
                dy = Math.max(-cropRect.top, Math.min(dy, h - cropRect.bottom));
                cropRect.offset(dx, dy);
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
