package com.torleto.client.widget.mygallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery that CoverFlowAdapter's items sit in: it holds the reflection settings that each item's
 * wrapper takes over (on or off, the gap below the item and the reflected share of its height).
 */
public class MyCoverFlow extends Gallery {
    private boolean reflectionEnabled = false;
    private int reflectionGap = 0;
    private float reflectionRatio = 0.3f;

    public MyCoverFlow(Context context) {
        super(context);
    }

    public MyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isReflectionEnabled() {
        return reflectionEnabled;
    }

    public void setReflectionEnabled(boolean enabled) {
        reflectionEnabled = enabled;
    }

    public int getReflectionGap() {
        return reflectionGap;
    }

    public void setReflectionGap(int gap) {
        reflectionGap = gap;
    }

    public float getReflectionRatio() {
        return reflectionRatio;
    }

    public void setReflectionRatio(float ratio) {
        reflectionRatio = ratio;
    }
}
