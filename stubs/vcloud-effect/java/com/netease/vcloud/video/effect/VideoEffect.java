// Stand-in for the NetEase video beauty-effect library (not served), a device-side renderer: the
// filter names and the calls the beauty panel makes; it keeps the levels it is given and filters
// nothing (no frame comes back converted, so the camera frames pass through unchanged).
package com.netease.vcloud.video.effect;

import android.content.Context;

public class VideoEffect {
    /** The beauty filters a call or preview can choose. */
    public enum FilterType {
        none, brooklyn, calm, clean, fairytale, healthy, nature, pixar, tender, whiten
    }

    /** Pixel layouts of the frames handed in and out. */
    public enum DataFormat {
        YUV420, NV21, RGBA
    }

    /** One converted frame. */
    public static class YUVData {
        public byte[] data;
        public int width;
        public int height;
    }

    private FilterType filterType = FilterType.none;
    private float filterLevel;
    private int beautyLevel;
    private float contrast = 1.0f;
    private boolean inited;

    public void init(Context context, boolean useFilter, boolean useBeauty) {
        inited = true;
    }

    public void unInit() {
        inited = false;
    }

    public void filterUnInit() {
        filterType = FilterType.none;
    }

    public void setFilterType(FilterType type) {
        filterType = type;
    }

    public void setFilterLevel(float level) {
        filterLevel = level;
    }

    public void setBeautyLevel(int level) {
        beautyLevel = level;
    }

    public void setContrast(float value) {
        contrast = value;
    }

    /** No renderer here: no filtered frame, so the caller keeps its own. */
    public byte[] filterBufferToRGBA(DataFormat format, byte[] data, int width, int height) {
        return null;
    }

    /** No renderer here: nothing is converted. */
    public YUVData[] TOYUV420(byte[] data, DataFormat format, int width, int height, int rotation, int angle,
            int outWidth, int outHeight, boolean mirror, boolean yuv420) {
        return null;
    }
}
