/*
 * A GridView measured tall enough for all its rows, so it can sit inside a scrolling parent and
 * show every item instead of scrolling itself.
 */
package com.torleto.client.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ScrollGridView extends GridView
{

    public ScrollGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScrollGridView(Context context)
    {
        super(context);
    }

     

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {             
        
        // A very large size that fits in a MeasureSpec, used with AT_MOST, makes the grid report
        // its full content height. The width spec is passed through unchanged.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
