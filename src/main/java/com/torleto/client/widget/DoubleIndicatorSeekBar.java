/*
 * Draws a two-thumb range slider on a Canvas over a row of evenly spaced SeekPoints, each holding
 * a value. The styled attributes build the points once and place the thumbs at both ends.
 * onSizeChanged then computes the point positions and thumb radius from the view size. On touch, a
 * press picks a thumb, a move drags it while keeping the left thumb before the right, and release
 * animates it onto the nearest allowed point. The listener gets the values of the points under the
 * thumbs after layout, during each drag move, at the end of each snap, and on setSelectedRange.
 */
package com.torleto.client.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.dravirix.packet.R;

public class DoubleIndicatorSeekBar extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    /**
     * The value of point i is minValue + step * i.
     */
    private int minValue,step;
    private int trackColor;
    private int thumbColor;
    private int progressColor;
    private int thumbRadius;
    private int pointCount;

    Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Stroke width for both the track line and the progress line.
     */
    private float lineWidth = 8;

    /**
     * Inner class, so setPoint can call the slider's invalidate. x and y are the drawn centre,
     * while point is the logical stop. During a drag or an animation, x moves away from
     * point.getX().
     */
    public class Thumb{
        int x,y;
        Rect bounds = new Rect();
        int radius;
        SeekPoint point;
        boolean pressed;
        public void setPressed(boolean pressed){
            this.pressed = pressed;
        }
        public void setRadius(int radius){
            this.radius = radius;
        }
        public SeekPoint getPoint(){
            return point;
        }

        /**
         * A square hit box of side 2 * radius around the centre; isTouchingThumb tests presses
         * against it.
         */
        public Rect getBounds() {
            bounds.set(x-radius,y-radius,x+radius,y+radius);
            return bounds;
        }

        public boolean isPressed(){
            return pressed;
        }
        /**
         * Copies the point's coordinates at call time, so it must be called again after
         * onSizeChanged moves the points.
         */
        public void setPoint(SeekPoint point){
            this.point = point;
            this.x = point.getX();
            this.y = point.getY();
            invalidate();
        }

        public int getY() {
            return y;
        }

        public int getX() {
            return x;
        }
        /**
         * ObjectAnimator.ofInt(thumb, "x", ...) drives the thumb through this setter.
         */
        public void setX(int x) {
            this.x = x;
        }
    }

    public DoubleIndicatorSeekBar(Context context) {
        this(context,null);
    }

    Thumb leftThumb,rightThumb;
    SeekPoint[] points;
    OnRangeChangeListener seekListener;

    public interface OnRangeChangeListener{
        void onRangeChanged(int left,int right);
    }

    /**
     * Fraction of the width used as the measured height.
     */
    float heightRatio = .1f;

    public void setSeekListener(OnRangeChangeListener seekListener) {
        this.seekListener = seekListener;
    }

    public DoubleIndicatorSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleIndicatorSeekBar(Context context, @Nullable AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPadding(0,0,0,0);
        readAttributes(context, attrs);
    }

    /**
     * Attributes are read by position in MySeekBar: 0 track colour, 1 thumb colour, 2 progress
     * colour, 3 minimum, 4 step, 5 point count. With minimum 10, step 5 and 4 points, the values
     * are 10, 15, 20, 25. The thumbs start on the first and last points. Layout divides by
     * points.length - 1, so the bar expects at least two points.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MySeekBar);
        step = a.getInt(4,0);
        minValue = a.getInt(3,0);
        pointCount = a.getInt(5,0);
        trackColor = a.getColor(0, Color.LTGRAY);
        progressColor = a.getInt(2,Color.GREEN);
        thumbColor = a.getInt(1,Color.GRAY);
        a.recycle();
        points = new SeekPoint[pointCount];
        for(int i=0;i<points.length;i++) {
            points[i] = new SeekPoint(minValue + step * i);
        }

        leftThumb = new Thumb();
        leftThumb.setPoint(points[0]);
        rightThumb = new Thumb();
        rightThumb.setPoint(points[points.length - 1]);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(lineWidth);

        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(thumbColor);
        thumbPaint.setShadowLayer(5,2,2,Color.LTGRAY);

        thumbRect = new RectF();

    }

    /**
     * thumbRect is reused on every draw; padding is the inset used in layout and in the thumb
     * radius.
     */
    private RectF thumbRect;
    private int padding = 5;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With fewer than two points there is no track, so nothing is drawn.
        if(points.length < 2) return;
        linePaint.setColor(trackColor);
        canvas.drawLine(points[0].getX(),points[0].getY(),
                        points[points.length-1].getX(),
                        points[points.length-1].getY(),linePaint);

        // The progress segment runs between the thumb centres, so it follows the finger during a
        // drag rather than the snapped points.
        linePaint.setColor(progressColor);
        canvas.drawLine(leftThumb.getX(),leftThumb.getY(),
                rightThumb.getX(),rightThumb.getY(),linePaint);

        thumbRect.set(leftThumb.getX() - thumbRadius,leftThumb.getY() - thumbRadius,
                leftThumb.getX()+ thumbRadius ,leftThumb.getY()+ thumbRadius);
        canvas.drawOval(thumbRect,thumbPaint);
        thumbRect.set(rightThumb.getX() - thumbRadius,rightThumb.getY() - thumbRadius,
                rightThumb.getX()+ thumbRadius ,rightThumb.getY()+ thumbRadius);
        canvas.drawOval(thumbRect,thumbPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is forced to width * heightRatio; a width of 600 gives 60.
        int measureHeight = (int) (MeasureSpec.getSize(widthMeasureSpec) * heightRatio);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeight,MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec,heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For h = 60: diameter 20, radius 20 - 5 = 15, centre y 30. For w = 600 and 4 points, the
        // spacing is (600 - 10 - 30) / 3 = 186, so the x positions are 20, 206, 392 and 578. That
        // keeps both thumbs inside the padding.
        int thumbDiameter = h/3;
        thumbRadius = thumbDiameter - padding;
        leftThumb.setRadius(thumbRadius);
        rightThumb.setRadius(thumbRadius);
        int centerY = h/2;
        int width = (w - padding * 2 - thumbRadius * 2)/(points.length - 1);
        for(int i=0;i<points.length;i++){
            points[i].setX(thumbRadius + padding + width * i);
            points[i].setY(centerY);
        }

        // Re-setting the same points copies their new coordinates into the thumbs. Notifying here
        // gives the listener the initial range after the first layout.
        leftThumb.setPoint(leftThumb.getPoint());
        rightThumb.setPoint(rightThumb.getPoint());
        notifyRangeChanged();
    }

    /**
     * selectedIndex is shared: snapThumbs writes it and onAnimationEnd reads it to pick the final
     * point.
     */
    private int selectedIndex;
    boolean animating;
    boolean dragging = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches are consumed but ignored while a snap animation runs.
        if(animating)return true;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                dragging = isTouchingThumb(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                break;
            case MotionEvent.ACTION_UP:
                snapThumbs();
                break;
            default:
                break;
        }
        // Redraws only while dragging. On release, snapThumbs has already cleared dragging, and
        // the animation redraws each frame.
        if(dragging)
            invalidate();
        return true;
    }

    /**
     * isTouchingThumb presses at most one thumb, so at most one animation starts and selectedIndex
     * belongs to it. The pressed flags are cleared so the next gesture starts fresh.
     */
    private void snapThumbs(){
        dragging = false;
        if(leftThumb.isPressed()) {
            selectedIndex = nearestPointIndex(leftThumb);
            animateThumb(leftThumb, selectedIndex);
        }
        if(rightThumb.isPressed()) {
            selectedIndex = nearestPointIndex(rightThumb);
            animateThumb(rightThumb, selectedIndex);
        }
        leftThumb.setPressed(false);
        rightThumb.setPressed(false);
    }

    /**
     * Animates the thumb's x from where the finger left it to the target point over 200 ms. The
     * slider listens both for frames, to redraw, and for start and end, to block touch and finish
     * the snap.
     */
    private void animateThumb(Thumb thumb,int index){
        ObjectAnimator animator = ObjectAnimator.ofInt(thumb,"x",thumb.getX(),points[index].getX());
        animator.addUpdateListener(this);
        animator.addListener(this);
        animator.setDuration(200);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        animating = true;
    }

    /**
     * The target is the Thumb passed to ofInt. setPoint lands it exactly on the chosen point,
     * including y, before the listener is told the new range.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        ObjectAnimator animator = (ObjectAnimator) animation;
        Thumb thumb = (Thumb) animator.getTarget();
        thumb.setPoint(points[selectedIndex]);
        animating = false;
        notifyRangeChanged();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Linear scan by x distance. The <= test sends a tie to the later index: x = 113 between 20
     * and 206 is 93 from each, so it gives index 1.
     */
    private int nearestPointIndex(Thumb thumb){
        int index = 0;
        int left = thumb.getX();
        int dis = Integer.MAX_VALUE;
        for(int i=0;i<points.length;i++){
            int temp = Math.abs(left - points[i].getX());
            if(temp<=dis){
                index = i;
                dis = temp;
            }
        }
        // The thumbs may not share or cross a point. If the right thumb is at 206 and the left is
        // dragged to 200, the nearest index 1 (x 206) is not less than 206, so it drops to index
        // 0.
        if(thumb.equals(leftThumb)) {
            if (points[index].getX() >= rightThumb.getX()) {
                index -= 1;
            }
        }else if(thumb.equals(rightThumb)){
            if(points[index].getX() <= leftThumb.getX()){
                index += 1;
            }
        }
        return index;
    }

    /**
     * The left thumb may move only within [first point, right thumb x), and the right thumb only
     * within (left thumb x, last point]. Assigning point directly rather than through setPoint
     * keeps x under the finger while the reported value follows the nearest point.
     */
    private void moveThumb(float x) {
        if(leftThumb.isPressed()){
            if(x >= points[0].getX() && x < rightThumb.getX()){
                leftThumb.setX((int) x);
                selectedIndex = nearestPointIndex(leftThumb);
                leftThumb.point = points[selectedIndex];
                notifyRangeChanged();
            }
        }else if(rightThumb.isPressed()){
            if(x <= points[points.length - 1].getX() && x > leftThumb.getX()){
                rightThumb.setX((int) x);
                selectedIndex = nearestPointIndex(rightThumb);
                rightThumb.point = points[selectedIndex];
                notifyRangeChanged();
            }
        }
    }

    /**
     * Reports the point values, not their indices.
     */
    private void notifyRangeChanged(){
        if(seekListener != null)
            seekListener. onRangeChanged(leftThumb.getPoint().getValue(),rightThumb.getPoint().getValue());
    }

    /**
     * The left thumb is tested first, so when the two hit boxes overlap, the left one wins.
     */
    private boolean isTouchingThumb(float x, float y) {
        if(leftThumb.getBounds().contains((int) x, (int) y)){
            leftThumb.setPressed(true);
            return true;
        }else if(rightThumb.getBounds().contains((int) x,(int) y)){
            rightThumb.setPressed(true);
            return true;
        }
        return false;
    }

    /**
     * Takes point indices and needs 0 <= left < right < pointCount. With 4 points, (0, 3) is
     * applied, while (2, 2) or (1, 4) is silently ignored.
     */
    public void setSelectedRange(int left,int right){
        if(right > left && right >=0 && left >= 0 && right < pointCount){
            leftThumb.setPoint(points[left]);
            rightThumb.setPoint(points[right]);
            notifyRangeChanged();
            invalidate();
        }
    }

    /**
     * x and y stay 0 until onSizeChanged lays the points out; value is fixed when the points are
     * built.
     */
    public class SeekPoint{
        public SeekPoint(int value){
            this.value = value;
        }
        int value;
        int x;
        int y;
        public int getValue() {
            return value;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }
    }
}
