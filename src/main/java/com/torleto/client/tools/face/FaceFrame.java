package com.torleto.client.tools.face;

import android.graphics.drawable.AnimationDrawable;

public class FaceFrame {
    /**
     * 表情帧资源ID
     */
    public int resId = 0;
    /**
     * Default width; showFace replaces it with defaultItem.largeSize.
     */
    public int width = 100;
    /**
     * Null until showFace creates it. It is also the lock shared by the loop and the builder
     * thread.
     */
    AnimationDrawable drawable = null;
    /**
     * 处理状态
     * 0=already empty
     * 1=animation loading on progress
     * 2=animation loaded
     * 3=dispose
     */
    short state = 0;

    /**
     * 帧序号
     */
    protected byte frameIndex = 0;

    /**
     * 开始位置
     */
    public int spanStart;
    /**
     * 结束位置
     */
    public int spanEnd;

    public int height;
}
