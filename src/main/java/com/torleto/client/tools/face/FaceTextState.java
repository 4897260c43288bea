/*
 * Holds one text's face animation state: its view, its frames with their span positions, the
 * styled text, and a stale flag that stops frame stepping.
 */
package com.torleto.client.tools.face;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import java.util.ArrayList;

public class FaceTextState {
    boolean stale = false;
    int spanCount = 0;
    /*
     * 关联的视图
     *
     * @field: view
     */
    TextView view = null;
    /*
     * 表情帧
     *
     * @field: frames
     */
    ArrayList<FaceFrame> frames = null;
    SpannableStringBuilder text = null;

    public int getFrameCount()
    {
        return this.frames == null ? 0 : frames.size();
    }
}
