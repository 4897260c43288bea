/*
 * Adds a pull-to-zoom effect on top of SmartRefreshLayout. When zooming is enabled and a content
 * view is set, a downward drag made while the layout is scrolled to the top widens the content
 * view and scales its height by the same factor. It also pushes an optional header down by the
 * added height. Releasing the finger animates the extra width back to zero, and every touch is
 * still passed on to SmartRefreshLayout.
 */
package com.torleto.client.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ViewPagerSwipeRefreshLayout extends SmartRefreshLayout
{
	/**
	 * Stays off until setScroll(true); while it is false, touches pass straight through.
	 */
	private boolean zoomEnabled = false;
	private boolean zooming;
	/**
	 * Scales finger travel into zoom pixels, so a 100-pixel drag adds 80 pixels of width.
	 */
	private float dragRatio = 0.8F;
	/**
	 * Sets the milliseconds of reset animation per pixel of extra width, so 200 extra pixels take
	 * 60 ms.
	 */
	private float animDurationRatio = 0.3F;
	private View contentView;
	private RelativeLayout headerLayout;
	private float downY;
	/**
	 * Holds the base size of the content view, recorded lazily in dispatchTouchEvent. While either
	 * value is zero, setZoom does nothing.
	 */
	private int initialWidth, initialHeight;

	public ViewPagerSwipeRefreshLayout(Context paramContext)
	{
		super(paramContext);
	}

	public ViewPagerSwipeRefreshLayout(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
	}

	public ViewPagerSwipeRefreshLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
	{
		super(paramContext, paramAttributeSet, paramInt);
	}

	/**
	 * Animates from the current extra width (measured width minus base width) down to 0 through
	 * setZoom, and clears the header's margins.
	 */
	private void resetZoom()
	{
		int i = this.contentView.getMeasuredWidth() - this.initialWidth;
		ValueAnimator localValueAnimator = ValueAnimator.ofFloat(new float[] { i, 0.0F }).setDuration((long)(this.animDurationRatio * i));
		localValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{

			@Override
			public void onAnimationUpdate(ValueAnimator paramValueAnimator)
			{
				ViewPagerSwipeRefreshLayout.this.setZoom(((Float)paramValueAnimator.getAnimatedValue()).floatValue());
			}
		});
		localValueAnimator.start();
		if (headerLayout != null)
		{
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) headerLayout.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);
			headerLayout.setLayoutParams(layoutParams);
		}

	}

	/**
	 * Width grows by the offset and height by the same ratio. For a base of 1000×500 and an offset
	 * of 200, the view becomes 1200×600 and the header's top margin becomes 600 − 500 = 100.
	 */
	private void setZoom(float paramFloat)
	{
		if ((this.initialWidth <= 0) || (this.initialHeight <= 0))
			return;
		ViewGroup.MarginLayoutParams localMarginLayoutParams = (ViewGroup.MarginLayoutParams) this.contentView.getLayoutParams();
		localMarginLayoutParams.width = ((int)(this.initialWidth + paramFloat));
		localMarginLayoutParams.height = ((int)(this.initialHeight * ((this.initialWidth + paramFloat) / this.initialWidth)));
		localMarginLayoutParams.setMargins(0, 0, 0, 0);
		this.contentView.setLayoutParams(localMarginLayoutParams);
		if (headerLayout != null)
		{
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) headerLayout.getLayoutParams();
			layoutParams.topMargin = (int) (this.initialHeight * ((this.initialWidth + paramFloat) / this.initialWidth) - this.initialHeight);
			headerLayout.setLayoutParams(layoutParams);
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
	{
		if (!zoomEnabled)
			return super.dispatchTouchEvent(paramMotionEvent);
		if (contentView == null)
			return super.dispatchTouchEvent(paramMotionEvent);
		// The base size is captured on the first touch after the content view has a measured size.
		if ((this.initialWidth <= 0) || (this.initialHeight <= 0))
		{
			this.initialWidth = contentView.getMeasuredWidth();
			this.initialHeight = contentView.getMeasuredHeight();
		}
		switch (paramMotionEvent.getAction())
		{
		// ACTION_UP ends the zoom and springs the view back.
		case 1:
			this.zooming = false;
			resetZoom();
			break;
		// On ACTION_MOVE, the first move at scroll position 0 records downY, so the zoom is
		// measured from that point. Moves made while scrolled away from the top, and not already
		// zooming, are not used for zoom.
		case 2:
			if (!this.zooming)
			{
				if (getScrollY() != 0)
					return super.dispatchTouchEvent(paramMotionEvent);
				this.downY = paramMotionEvent.getY();
			}
			int i = (int) (dragRatio * (paramMotionEvent.getY() - downY));
			// Dragging above downY gives a negative offset, which leaves the size unchanged.
			if (i >= 0)
			{
				zooming = true;
				setZoom(i);
				return super.dispatchTouchEvent(paramMotionEvent);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(paramMotionEvent);
	}

	public void setScroll(boolean paramBoolean)
	{
		this.zoomEnabled = paramBoolean;
	}

	/**
	 * Turns off this layout's platform over-scroll effect and sets the view to zoom, without any
	 * header to move.
	 */
	public void setView(View paramView)
	{
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.contentView = paramView;
	}

	public void setViews(View paramView, RelativeLayout paramRelativeLayout)
	{
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		contentView = paramView;
		headerLayout = paramRelativeLayout;
	}
}
