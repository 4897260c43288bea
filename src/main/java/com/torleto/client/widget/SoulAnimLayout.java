/*
 * Draws a fixed core circle at the view centre, with rings that grow outward from it. A new ring
 * is added each time the newest one has spread far enough, and the oldest is dropped when the
 * count limit is reached. alphas and radii are parallel lists with one entry per ring, updated in
 * place by every onDraw. While running, onDraw requests its own next frame. invalidate redraws
 * only while the window has focus, and regaining focus restarts the loop.
 */
package com.torleto.client.widget;

import com.torleto.client.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torleto.client.uiBase.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * a View with soul aura animation.
 * <p>This View will keep draw circle in onDraw method, so use it carefully.</p>
 */
public class SoulAnimLayout extends View {
	private Paint paint;

	/*
	 * color of outer circle.
	 */
	private int diffuseColor = getResources().getColor(R.color.match_soul_click);

	/*
	 * color of inner circle.
	 */
	private int coreColor = getResources().getColor(R.color.match_soul_click);

	/*
	 * core circle radius
	 */
	private float coreRadius;

	/*
	 * max radius for animation
	 */
	private int maxRadius;

	/**
	 * A new ring starts once the newest ring's radius reaches coreRadius / spreadRatio. With a
	 * coreRadius of 40, that threshold is 50.
	 */
	private double spreadRatio = 0.8;

	/*
	 * the smaller the diffuseSpeed, the slower the circle diffuse.
	 * default is 2
	 */
	private int diffuseSpeed = 2;

	private boolean running = false;

	/**
	 * Both lists start with one ring at alpha 8 and radius 0, and stop() restores that state.
	 */
	private List<Integer> alphas = new ArrayList<>();
	private List<Integer> radii = new ArrayList<>();

	/*
	 * the num of outer circle
	 * default is 5
	 */
	private int paintNum = 6;

	public SoulAnimLayout(Context context) {
		this(context, null);
	}

	public SoulAnimLayout(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public SoulAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		coreRadius = ScreenUtils.scale(30);
		maxRadius = ScreenUtils.screenWidth;
		paint = new Paint();
		paint.setAntiAlias(true);

		alphas.add(8);
		radii.add(0);
	}


	/**
	 * start AuraAnimation
	 */
	public void start() {
		running = true;
		invalidate();
	}

	/**
	 * stop AuraAnimation
	 */
	public void stop() {
		running = false;
		radii.clear();
		alphas.clear();
		alphas.add(8);
		radii.add(0);
		invalidate();
	}

	@Override
	public void invalidate() {
		// Redraw requests, including the one each frame makes, are dropped while the window lacks
		// focus, which pauses the animation. onWindowFocusChanged resumes it.
		if (hasWindowFocus()) {
			super.invalidate();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		paint.setColor(diffuseColor);
		for (int i = 0; i < alphas.size(); i++) {
			Integer alpha = alphas.get(i);
			paint.setAlpha(alpha);
			Integer radius = radii.get(i);
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, coreRadius + radius, paint);

			if (alpha > 0 && radius < maxRadius) {
				// The per-frame steps come from integer division. With diffuseSpeed 2, the alpha
				// step is 0 and the radius step is 1, so rings grow one pixel per frame at
				// constant alpha. Alpha never falls below 1, so a ring stops growing only at
				// maxRadius.
				alphas.set(i, alpha - diffuseSpeed / 3 > 0 ? alpha - diffuseSpeed / 3 : 1);
				radii.set(i, radius + diffuseSpeed / 2);
			}
		}

		if (radii.size() > 0) {
			if (radii.get(radii.size() - 1) >= coreRadius / spreadRatio) {
				alphas.add(8);
				radii.add(0);
			}
		}
		// Removal runs after the add, so at most paintNum - 1 rings survive each frame.
		if (radii.size() >= paintNum) {
			radii.remove(0);
			alphas.remove(0);
		}

		// core circle
		paint.setAlpha(8);
		paint.setColor(coreColor);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, coreRadius, paint);

		// Each frame schedules the next one only while running, so stop() leads to one final draw.
		if (running)
			invalidate();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			invalidate();
		}
	}

	public void setColor(int color) {
		diffuseColor = color;
		coreColor = color;
	}

	public void setCoreRadius(float coreRadius) {
		this.coreRadius = ScreenUtils.scale(coreRadius);
	}

	public void setDiffuseSpeed(int diffuseSpeed) {
		this.diffuseSpeed = diffuseSpeed;
	}

	public void setMaxRadius(float maxRadius) {
		this.maxRadius = ScreenUtils.scale(maxRadius);
	}

	public void setPaintNum(int paintNum) {
		// Stores one more than the value given, so that with the removal rule in onDraw up to the
		// requested number of rings can stay. For example, setPaintNum(5) keeps up to 5 rings.
		this.paintNum = ++paintNum;
	}
}
