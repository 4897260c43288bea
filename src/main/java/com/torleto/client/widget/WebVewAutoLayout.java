/*
 * A WebView that reports its own size changes. A global layout listener compares the measured size
 * on each layout pass with the last size it saw. When either side differs, it calls the
 * SizeChangeListener with the width and height deltas and the new size, then stores that size.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.torleto.client.callback.SizeChangeListener;

public class WebVewAutoLayout extends WebView
{
	SizeChangeListener sizeChannelLister = null;
	private int lastHeight = 0;
	private int lastWidth = 0;

	public WebVewAutoLayout(Context paramContext)
	{
		super(paramContext);
		registerLayoutListener();
	}

	public WebVewAutoLayout(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
		registerLayoutListener();
	}

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
	{
		public void onGlobalLayout()
		{
			int i = getMeasuredHeight();
			int j = getMeasuredWidth();
			// The first layout reports the full size as the delta, since both last values start at
			// 0. The size is stored even when no listener is set, so a listener set later only
			// hears of later changes.
			if ((i > lastHeight) || (i < lastHeight) || (j > lastWidth) || (j < lastWidth))
			{
				if (sizeChannelLister != null)
					sizeChannelLister.onSizeChanged(j - lastWidth, i - lastHeight,j,i);
				lastHeight = i;
				lastWidth = j;
			}
		}
	};

	public void destroy()
	{
		super.destroy();
		// Unregisters the layout listener so it stops firing for this view.
		getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
	}

	public void setSizeChannelListener(SizeChangeListener paramSizeChannelListener)
	{
		this.sizeChannelLister = paramSizeChannelListener;
	}

	protected void registerLayoutListener()
	{
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}
}
