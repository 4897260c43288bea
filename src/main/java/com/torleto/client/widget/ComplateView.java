/*
 * Plays a completion effect: a white rectangle covering the padded area shrinks upward two pixels
 * per timer tick, and once its edge reaches the top padding the view scales up and the listener is
 * told the effect finished. onDraw sets the starting edge on first draw, while the timer thread
 * lowers it and requests redraws.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import app.callback.ResultCallback;

import java.util.Timer;
import java.util.TimerTask;

public class ComplateView extends View {
    /**
     * Bottom edge of the white mask; -1 means not yet set, and onDraw replaces it with the height
     * minus bottom padding.
     */
    int revealY = -1;
    Paint maskPaint = null;
    Timer animTimer = null;
    ResultCallback completeListener = null;

    public ComplateView(Context context) {
        this(context, null);
    }

    /**
     * A new call cancels any running timer but does not reset revealY, so the mask continues from
     * where it stopped. Called before the first draw, revealY goes from -1 to -3 on the first
     * tick, which is not above the top padding, so the scale step starts at once.
     */
    public void startCompleteAnimation(ResultCallback listener) {
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }
        this.completeListener = listener;
        animTimer = new Timer();
        animTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread, hence postInvalidate and post for UI work. With a
                // height of 200 and no padding, 100 ticks of 300 ms reach 0, about 30 seconds.
                revealY -= 2;
                if (revealY > getPaddingTop()) {
                    postInvalidate();
                } else {
                    animTimer.cancel();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Grows from 70% to 120% around the center over one second; fillAfter
                            // keeps the final 120% size.
                            ScaleAnimation sa = new ScaleAnimation(0.7f, 1.2f, 0.7f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                            sa.setDuration(1000);
                            sa.setFillAfter(true);
                            sa.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (completeListener != null) {
                                        completeListener.onResult(true, null);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            startAnimation(sa);
                        }
                    });
                }
            }
        }, 10, 300);
    }

    public ComplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComplateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (revealY == -1) {
            revealY = getHeight() - getPaddingBottom();
        }
        if (maskPaint == null) {
            maskPaint = new Paint();
            maskPaint.setColor(Color.WHITE);
        }
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), revealY, maskPaint);
    }
}
