/*
 * Timed ring progress view: a filled disc inside a track ring, over which a progress arc grows
 * clockwise from the top as a Handler ticks. startAnimation resets the count and schedules message
 * 1. Each tick adds step to elapsed and redraws every 50 ms until elapsed reaches duration. At
 * that point it notifies the listener with code 1 and sends message 2, which resets the ring to
 * empty.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import app.callback.CodeCallback;

import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.ResUtils;

public class RingProgress extends View {
    private int centerY;
    private int centerX;
    private float outerRadius;
    private float strokeWidth;
    private int progressColor;
    private int fillColor;
    private float ringRadius;
    private Paint fillPaint;
    private Paint progressPaint;
    private Paint trackPaint;
    private CodeCallback listener=null;
    /**
     * With step 1 and a 50 ms delay, a full ring takes 200 ticks, about ten seconds plus message
     * latency.
     */
    private int duration=200;
    private int step=1;
    private int elapsed;
    /**
     * Bound to the Looper of the thread that constructs the view, so ticks run on that thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    elapsed+=step;

                    postInvalidate();
                    if(elapsed<duration) {
                        handler.sendEmptyMessageDelayed(1,50);
                    }else{
                        if(listener!=null){
                            listener.onCode(1,null);
                        }
                        handler.sendEmptyMessage(2);
                    }
                    break;
                case 2:
                    elapsed=0;
                    postInvalidate();
                   break;
            }
        }
    };
    public RingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
        initPaints();
    }

    private void initDimensions() {
        outerRadius = ScreenUtils.scale(26);
        strokeWidth=ScreenUtils.scale(4);
        fillColor=ResUtils.getColor(2131100117);
        progressColor=ResUtils.getColor(2131100075);
        // A stroke is centred on its path, so drawing the arc half a stroke beyond the disc puts
        // the ring's inner edge on the disc's edge.
        this.ringRadius=outerRadius+strokeWidth/2;

    }
    private   void  initPaints(){
        fillPaint =new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        trackPaint =new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(ResUtils.getColor(2131099846));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        progressPaint =new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        centerX=getWidth()/2;
        centerY=getHeight()/2;
        drawRing(canvas);

    }
    /**
     * The arc rectangle is the square of half-side ringRadius around the view centre.
     */
    private void drawRing(Canvas canvas) {
        canvas.drawCircle(centerX,centerY,outerRadius, fillPaint);
        RectF rectF=new RectF();
        rectF.left=centerX-ringRadius;
        rectF.top=centerY-ringRadius;
        rectF.right=centerX-ringRadius+ringRadius*2;
        rectF.bottom=centerY-ringRadius+ringRadius*2;
        canvas.drawArc(rectF,-90, 360, false, trackPaint);
        // Fraction of duration done, in degrees: elapsed 50 of 200 gives 90, a quarter ring.
        float sweep=(float) elapsed/duration*360;
        canvas.drawArc(rectF, -90, sweep, false, progressPaint);
    }
    public void  setListener(CodeCallback listener){
        this.listener=listener;
    }

    /**
     * Restarts from zero and drops any pending tick, so two tick chains never run together; the
     * first tick arrives after 50 ms.
     */
    public void startAnimation(){
        elapsed=0;
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1,50);
    }

}
