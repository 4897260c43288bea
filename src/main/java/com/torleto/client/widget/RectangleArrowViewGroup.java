/*
 * Stacks its children vertically and paints behind them a rounded rectangle with a triangular
 * pointer, an optional outline and an optional blurred shadow. onMeasure sizes the group from its
 * children plus room for the arrow, corner radius, padding and shadow. onLayout places the
 * children below the arrow strip, and dispatchDraw paints the bubble before letting the children
 * draw over it. arrowSide 1 puts the pointer on the right and any other positive value on the
 * left, while 0 lets upArrow choose top or bottom. The setters only store values, most scaled
 * through ScreenUtils.scale, and none requests a layout or redraw.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torleto.client.R;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.ResUtils;

public class RectangleArrowViewGroup extends ViewGroup {

	private int arrowWidth = ScreenUtils.scale (14);
	private int arrowHeight = ScreenUtils.scale (6);
	private int radius = ScreenUtils.scale (5);
	private int backgroundColor = Color.WHITE;
	private int arrowOffset = ScreenUtils.scale (70);
	private int shadowColor = Color.BLACK;
	private int shadowThickness = 0;
	private int borderSize = ScreenUtils.scale(1.0f);
	private int borderColor = ResUtils.getColor(R.color.outColor);
	private boolean upArrow = true;
	private int arrowSide = 0; //0 up or down, 1 right, 2 left

	public RectangleArrowViewGroup (Context context) {
		this (context, null);
	}

	public RectangleArrowViewGroup (Context context, AttributeSet attrs) {
		this (context, attrs, 0);
	}

	public RectangleArrowViewGroup (Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw (Canvas canvas) {
		// A software layer is set on every draw pass so the BlurMaskFilter shadow below is
		// rendered by the software canvas.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		RectF rect;
		// The body rectangle leaves an arrowHeight strip on the pointer's side and shadowThickness
		// at the right and bottom. For side arrows, the left and top edges are both inset by
		// arrowHeight, and the right edge as well when the arrow points right.
		if (arrowSide > 0) {
			if (arrowSide == 1)
				rect = new RectF (arrowHeight, arrowHeight, getMeasuredWidth () - arrowHeight, getMeasuredHeight () - shadowThickness);
			else
				rect = new RectF (arrowHeight, arrowHeight, getMeasuredWidth (), getMeasuredHeight () - shadowThickness);		
		} else {
			if (upArrow)
				rect = new RectF (0, arrowHeight, getMeasuredWidth () - shadowThickness, getMeasuredHeight () - shadowThickness);
			else
				rect = new RectF (0, shadowThickness, getMeasuredWidth () - shadowThickness, getMeasuredHeight ()- arrowHeight);
		}
		Paint mPaint = new Paint();
		mPaint.setAlpha (255);
		mPaint.setAntiAlias (true);
		mPaint.setColor (backgroundColor);
		mPaint.setStyle (Paint.Style.FILL);
		mPaint.setColor(backgroundColor);
		canvas.drawRoundRect (rect, radius, radius, mPaint);

		// aX is the left corner of a top or bottom arrow, measured back from the body's right
		// edge. setArrowOffset adds the current arrowWidth, so with width 300, arrowWidth 28 and
		// setArrowOffset(20), the offset is 48, aX = 252, and the arrow spans 252 to 280 with its
		// tip at 266, leaving 20 px to the right edge.
		float aX = rect.right - arrowOffset;
		Path path = new Path();
		if (arrowSide > 0) {
			if (arrowSide == 1) {
				// Side arrows are centred on rect.bottom / 2, have a base of arrowWidth (halved
				// with integer division) and reach arrowHeight beyond the body edge.
				path.moveTo (rect.right, rect.bottom / 2 - arrowWidth / 2);
				path.lineTo (rect.right + arrowHeight, rect.bottom / 2);
				path.lineTo (rect.right, rect.bottom / 2 + arrowWidth / 2);
				path.close();
				canvas.drawPath(path, mPaint);
			} else {
				path.moveTo (rect.left, rect.bottom / 2 - arrowWidth / 2);
				path.lineTo (rect.left - arrowHeight, rect.bottom / 2);
				path.lineTo (rect.left, rect.bottom  / 2 + arrowWidth / 2);
				path.close();
				canvas.drawPath(path, mPaint);
			}
		} else {
			if (upArrow) {
				path.moveTo (aX, arrowHeight);
				path.lineTo (arrowWidth + aX, arrowHeight);
				path.lineTo (arrowWidth / 2 + aX, 0);
				path.close ();
				canvas.drawPath (path, mPaint);
			} else {
				path.moveTo (aX, rect.bottom);
				path.lineTo (arrowWidth + aX, rect.bottom - 1);
				path.lineTo (arrowWidth / 2 + aX, rect.bottom + arrowHeight);
				path.close ();
				canvas.drawPath (path, mPaint);
			}
		}
		if (borderSize > 0) {
			mPaint.setXfermode (new PorterDuffXfermode (PorterDuff.Mode.SRC_OVER));
			mPaint.setStyle (Paint.Style.STROKE);
			mPaint.setStrokeWidth (borderSize);
			mPaint.setColor (borderColor);
			// borderSize / 2 is integer division, so a 3 px border gives an inset of 1. Insetting
			// by half the stroke keeps the outline inside the body rectangle.
			float inSet = borderSize  / 2;
			RectF tmpRectF = new RectF();
			tmpRectF.left = rect.left + inSet;
			tmpRectF.right = rect.right - inSet;
			tmpRectF.top = rect.top + inSet;
			tmpRectF.bottom = rect.bottom - inSet;
			canvas.drawRoundRect (tmpRectF, radius, radius, mPaint);      
			Path tmpPath = new Path();
			if (arrowSide > 0) {
				if (arrowSide == 1) {
					tmpPath.moveTo (rect.right - inSet, rect.bottom / 2 - arrowWidth / 2);
					tmpPath.lineTo (rect.right + arrowHeight - inSet, rect.bottom / 2);
					tmpPath.lineTo (rect.right - inSet, rect.bottom / 2 + arrowWidth / 2);
					tmpPath.close ();
					canvas.drawPath (tmpPath, mPaint);
				} else {
					tmpPath.moveTo (rect.left + inSet, rect.bottom / 2 - arrowWidth / 2);
					tmpPath.lineTo (rect.left - arrowHeight + inSet, rect.bottom / 2);
					tmpPath.lineTo (rect.left + inSet, rect.bottom  / 2 + arrowWidth / 2);
					tmpPath.close();
					canvas.drawPath(tmpPath, mPaint);
				}
			} else {
				if (upArrow) {
					tmpPath.moveTo (aX, arrowHeight + inSet);
					tmpPath.lineTo (arrowWidth + aX, arrowHeight + inSet);
					tmpPath.lineTo (arrowWidth / 2 + aX, 0);
					tmpPath.close ();
					canvas.drawPath (tmpPath, mPaint);
				} else {
					tmpPath.moveTo (aX, rect.bottom - inSet);
					tmpPath.lineTo (arrowWidth + aX, rect.bottom - inSet);
					tmpPath.lineTo (arrowWidth / 2 + aX, rect.bottom + arrowHeight);
					tmpPath.close ();
					canvas.drawPath (tmpPath, mPaint);
				}
			}            
			// After both outlines are stroked, a line in the fill colour is drawn over the arrow's
			// base. This paints out the outline segment between body and pointer, so the two read
			// as one shape.
			mPaint.setColor (backgroundColor);
			if (arrowSide > 0) {
				if (arrowSide == 1) {
					canvas.drawLine(rect.right - inSet, rect.bottom / 2 - arrowWidth / 2 + inSet, rect.right - inSet, rect.bottom / 2 + arrowWidth / 2 - inSet, mPaint);
				} else {
					canvas.drawLine(rect.left + inSet, rect.bottom / 2 - arrowWidth / 2 + inSet, rect.left + inSet, rect.bottom / 2 + arrowWidth / 2 - inSet, mPaint);
				}
			} else {
				if (upArrow)
					canvas.drawLine (aX + inSet, arrowHeight + inSet, aX + arrowWidth - inSet, arrowHeight + inSet, mPaint);
				else
					canvas.drawLine (aX, rect.bottom - inSet, aX + arrowWidth - inSet, rect.bottom - inSet, mPaint);
			}
		} 
		// The shadow is an outer blur around the body rectangle. It tests only upArrow, so a side
		// arrow still gets the top or bottom shadow placement that upArrow selects.
		if (shadowThickness > 0) {
			mPaint.setStyle (Paint.Style.FILL);
			mPaint.setMaskFilter (new BlurMaskFilter (shadowThickness, BlurMaskFilter.Blur.OUTER));
			mPaint.setColor (shadowColor);
			if (upArrow)
				canvas.drawRoundRect (new RectF (shadowThickness, arrowHeight + shadowThickness, getMeasuredWidth () - shadowThickness, getMeasuredHeight () - shadowThickness), radius, radius, mPaint);
			else
				canvas.drawRoundRect (new RectF (shadowThickness, shadowThickness, getMeasuredWidth () - shadowThickness, getMeasuredHeight () - arrowHeight), radius, radius, mPaint);
		}
		// Children draw after the bubble, so they sit on top of it.
		super.dispatchDraw(canvas);		
	}

	/**
	 * These four overrides make every child carry MarginLayoutParams, which onMeasure casts to
	 * without a check.
	 */
	@Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
      return new MarginLayoutParams(getContext(), attrs);
  }

	@Override
  protected LayoutParams generateDefaultLayoutParams() {
      return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

	@Override
  protected LayoutParams generateLayoutParams(LayoutParams p) {
      return new MarginLayoutParams(p);
  }

	@Override
  protected boolean checkLayoutParams(LayoutParams p) {
      return p instanceof MarginLayoutParams;
  }

  public int getArrowHeight () {
  	return arrowHeight;
  }

  public int getArrowOffset () {
  	return arrowOffset;
  }

  public int getArrowWidth () {
  	return arrowWidth;
  }

  public float getBorderSize () {
  	return borderSize;
  }

  public int getBroderColor () {
  	return borderColor;
  }

  public int getRadius () {
  	return radius;
  }

  public int getShadowColor () {
  	return shadowColor;
  }

  public int getShadowThickness () {
  	return shadowThickness;
  }

	@Override
	protected void onLayout (boolean changed, int l, int t, int r, int b) {
		int count = getChildCount ();
		int cTop = 0;
		// For example, with arrowHeight 12, radius 10 and children 40 and 50 high, the first child
		// spans 17 to 57 and the second 57 to 107. onMeasure reported 112 for the same input,
		// leaving radius/2 below the last child. Each child's width is the group width minus
		// radius/2 and shadowThickness.
		int nextTop = arrowHeight + radius / 2;
		for (int i = 0; i < count; ++i) {
			View view = getChildAt (i);
			int cHeight = view.getMeasuredHeight ();
			// With the arrow up, children are stacked top to bottom below the arrow strip, each at
			// its measured height. Otherwise every child gets the view's full height. Margins
			// count when measuring but are not applied here.
			if (isUp ()) {
				cTop = nextTop;
				int cBottom = cTop + cHeight;
				view.layout (0, cTop, r - l - radius / 2 - shadowThickness, cBottom);
				nextTop = cBottom;
			} else {
				cTop = 0;
				view.layout (0, cTop, r - l - radius / 2 - shadowThickness, b - t);
			}
		}
	}

	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount ();
		int tempWidth = 0;
		// Height starts with room for the arrow and the radius, then adds each visible child's
		// height and vertical margins; width is the widest child plus its horizontal margins. GONE
		// children add nothing. The final size comes only from the children, padding and shadow,
		// not from the parent's measure specs.
		int tempHeight = arrowHeight + radius;
		for (int i = 0; i < count; ++i) {
			View child = getChildAt (i);
			MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams ();
			if (child.getVisibility () != View.GONE) {
				measureChild (child, widthMeasureSpec, heightMeasureSpec);
				tempWidth = Math.max (tempWidth, child.getMeasuredWidth () + params.leftMargin + params.rightMargin);
				tempHeight = tempHeight + child.getMeasuredHeight () + params.topMargin + params.bottomMargin;
			}
		}
		setMeasuredDimension (tempWidth + getPaddingLeft () + getPaddingRight () + shadowThickness, tempHeight + getPaddingTop () + getPaddingBottom () + shadowThickness);
	}

  public void setArrowHeight (int arrowHeight) {
  	this.arrowHeight = ScreenUtils.scale (arrowHeight);
  }

  public void setArrowOffset (int arrowOffset) {
  	// Unlike the other size setters, this value is not scaled, and it adds the arrowWidth in
  	// effect at call time, so setArrowWidth must be called first for the two to match.
  	this.arrowOffset = arrowOffset + getArrowWidth ();
  }

  public void setArrowWidth (int arrowWidth) {
  	this.arrowWidth = ScreenUtils.scale (arrowWidth);
  }

	@Override
  public void setBackgroundColor (int backgroundColor) {
  	this.backgroundColor = backgroundColor;
  }

  public void setBorderSize (float borderSize) {
  	this.borderSize = ScreenUtils.scale (borderSize);
  }

  public void setBroderColor (int borderColor) {
  	this.borderColor = borderColor;
  }

  public boolean isUp () {
  	return upArrow;
  }

  public void setIsUp (boolean isup) {
  	this.upArrow = isup;
  }

  public void setIsleft (int arrowSide) {
  	this.arrowSide = arrowSide;
  }

  public void setRadius (int radius) {
  	this.radius = ScreenUtils.scale (radius);
  }

  public void setShadowColor (int shadowColor) {
  	this.shadowColor = shadowColor;
  }

  public void setShadowThickness (int shadowThickness) {
  	this.shadowThickness = ScreenUtils.scale (shadowThickness);
  }
}
