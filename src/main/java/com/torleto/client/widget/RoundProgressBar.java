/*
 * Ring or pie progress indicator with text in the middle. onDraw draws a full background circle,
 * then an arc from the top. The arc's sweep comes from progress/max, or from index/maxCount in
 * model 2. Last comes text chosen by model: fixed text, a percentage, or index/maxCount. The
 * synchronized setters check and clamp their values, store them and request a redraw that may come
 * from any thread. The arc geometry and text baseline are worked out on the first draw and reused.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.ResUtils;

public class RoundProgressBar extends View {
    /**
     * One paint shared by ring, arc and text; onDraw resets its colour, style and width before
     * each use.
     */
    private Paint paint;
    private int circleColor = 0xFFFF0000;    //圆环的颜色
    private int progressColor = 0xFF00FF00;    //扇形的颜色
    private int textColor = 0xFFFFFFFF;
    private float textSize = ScreenUtils.scale(15);    //圆圈中间文字的大小
    private float roundWidth = ScreenUtils.scale(5);    //圆环的宽度
    private int max = 100;    //最大进度
    private int maxCount = 0;    //最大时相
    private int model = 1;    //显示类型 0：文字 1：百分比 2、3：数字/总数
    private String text = "";    //中间的文字
    private int progress = 0;    //当前进度
    private int index = 0;    //当前时相
    private boolean textVisible = true;
    private int drawStyle = 0;//0:环；1；扇形
    /**
     * Arc bounds, built on the first getRect call and reused afterwards; centerX and centerY are
     * set at the same time.
     */
    RectF rect = null;
    int centerY;
    int centerX = 0;
    /**
     * The value -1 means the baseline has not yet been computed; onDraw computes it once.
     */
    float textBaseline = -1f;

    public RoundProgressBar(Context context) {
        this(context, null);
        initPaint();
    }

    /**
     * Overrides the field defaults: progress and text share one colour, and the ring width becomes
     * 7 scaled units.
     */
    void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setTextAlign(Paint.Align.CENTER);
        this.circleColor = ResUtils.getColor(2131099883);    //圆环的颜色
        this.textColor = this.progressColor = ResUtils.getColor(2131099727);  //进度颜色
        this.textSize = ScreenUtils.scale(15);    //圆圈中间文字的大小
        this.roundWidth = ScreenUtils.scale(7);    //圆环的宽度
        this.max = 100;    //最大进度
        this.textVisible = true;
        this.drawStyle = 0;


    }

    /**
     * Side of the largest square that fits inside the padding, which is the smaller of the content
     * width and height.
     */
    int getCircleWidth() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();

        return width > height ? height : width;
    }

    /**
     * 获取圆环的颜色
     *
     * @return
     */
    public int getCricleColor() {
        return circleColor;
    }

    /**
     * 获取圆环进度的颜色
     *
     * @return
     */
    public int getCricleProgressColor() {
        return progressColor;
    }

    /**
     * 获取当前时相
     *
     * @return
     */
    public synchronized int getIndex() {
        return index;
    }

    /**
     * 获取最大进度
     *
     * @return
     */

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getMaxCount() {
        return maxCount;
    }

    /**
     * 获取进度
     *
     * @return
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Centres a square of that side in the view, then builds a rect of half-side centerX −
     * roundWidth around the centre. A 100×100 view with no padding and roundWidth 7 gives centre
     * (50,50), offset 43 and rect (7,7,93,93).
     */
    RectF getRect() {
        if (rect == null) {
            int cw = getCircleWidth();
            int left = (getWidth() - cw) / 2;
            int top = (getHeight() - cw) / 2;
            int radius = cw / 2;
            centerX = left + radius;
            centerY = radius + top;

            int offset = (int) (centerX - roundWidth);
            rect = new RectF(centerX - offset, centerY - offset, centerX + offset, centerY + offset);
        }

        return rect;
    }

    /**
     * 获取圆环的宽度
     *
     * @return
     */
    public float getRoundWidth() {
        return roundWidth;
    }

    /**
     * 得到文字的颜色
     *
     * @return
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * 得到文字的大小
     *
     * @return
     */
    public float getTextSize() {
        return textSize;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF oval = getRect();
        /**
         * 画最外层的大圆环
         */

        paint.setColor(circleColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setAntiAlias(true); //消除锯齿
        // The circle's radius equals the arc rect's half-side, so the progress arc lies on top of
        // the ring.
        canvas.drawCircle(centerX, centerY, centerX - roundWidth, paint); //画出圆环

        /**
         * 画进度
         */

        paint.setColor(progressColor);
        // Sweep in whole degrees: progress 25 of 100 gives 90, and in model 2 index 1 of 4 also
        // gives 90.
        int sweep;
        if (model == 2) {
            //仅绘制index/maxindex 的比率
            sweep = index * 360 / maxCount;
        } else {
            sweep = progress * 360 / max;
        }

        // Style 0 strokes an arc along the ring. Style 1 fills a wedge from the centre and skips
        // an empty one. Both start at 270 degrees, the top, and run clockwise.
        switch (drawStyle) {
            case 0: {
                paint.setStyle(Paint.Style.STROKE);

                canvas.drawArc(oval, 270, sweep, false, paint);
            }
            break;
            case 1: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (sweep != 0) {
                    canvas.drawArc(oval, 270, sweep, true, paint);
                }
            }
            break;
        }


        if (textVisible) {
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体
            // Centres the text vertically in the arc bounds as top + (rect height − text height)/2
            // − fm.top, where fm.top is negative above the baseline. The result is computed once
            // and kept, even after setTextSize.
            if (textBaseline == -1f) {
                //计算baseline
                Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                textBaseline = oval.top + (oval.bottom - oval.top - fm.bottom + fm.top) / 2.0f - fm.top;
            }


            switch (model) {
                case 0: {
                    canvas.drawText(text, rect.centerX(), textBaseline, paint);
                }
                break;
                case 1: {
                    // Truncates the fraction: progress 33 of 100 shows "33%", and 2 of 3 shows
                    // "66%".
                    int percent = (int) (((float) progress / max) * 100);
                    String text = percent + "%";
                    canvas.drawText(text, rect.centerX(), textBaseline, paint);
                }
                break;
                // Models 2 and 3 show the same text; they differ only in the sweep, because model
                // 3 uses progress.
                case 2:
                case 3: {
                    String text = index + "/" + maxCount;
                    canvas.drawText(text, rect.centerX(), textBaseline, paint);
                }
                break;
            }


        }


    }

    /**
     * 设置圆环的颜色
     *
     * @param cricleColor
     */
    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    /**
     * 设置圆环进度的颜色
     *
     * @param cricleProgressColor
     */
    public void setCricleProgressColor(int cricleProgressColor) {
        this.progressColor = cricleProgressColor;
    }

    /**
     * 设置当前的时相
     *
     * @param index
     */
    public synchronized void setIndex(int index) {
        // Rejects negatives and clamps anything above maxCount down to it, then stores the value
        // and calls postInvalidate, which may be called off the UI thread.
        if (index < 0) {
            throw new IllegalArgumentException("count not less than 0");
        }
        if (index > maxCount) {
            index = maxCount;
        }
        if (index <= maxCount) {
            this.index = index;
            postInvalidate();
        }
    }

    /**
     * 设置最大进度
     *
     * @param max
     */
    public synchronized void setMax(int max) {
        // Stores the value without a redraw; the new maximum shows at the next draw.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");

        }
        this.max = max;
    }

    /**
     * 设置最大时相
     *
     * @param max
     */
    public synchronized void setMaxCount(int max) {
        // Like setMax: the value is stored and appears at the next draw.
        if (max < 0) {
            throw new IllegalArgumentException("maxCount not less than 0");

        }
        this.maxCount = max;
    }

    public synchronized void setModel(int model) {
        // Models outside 0 to 3 fall back to 1, the percentage.
        this.model = model < 0 || model > 3 ? 1 : model;
        postInvalidate();
    }

    /**
     * 设置当前进度
     *
     * @param progress
     */
    public synchronized void setProgress(int progress) {
        // Same rules as setIndex, clamped to max: with max 100, 150 is stored as 100.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    /**
     * 设置圆环的宽度
     *
     * @param roundWidth
     */
    public void setRoundWidth(float roundWidth) {
        // Takes effect at the next draw; no redraw is requested, and the cached arc rect is not
        // rebuilt.
        this.roundWidth = roundWidth;
    }

    /**
     * 设置中间文字
     *
     * @param resId
     */
    public void setText(int resId) {
        // Resolves the string resource and passes it to setText(String).
        String text = ResUtils.getString(resId);
        setText(text);
    }

    /**
     * 设置文字的颜色
     *
     * @param textColor
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 设置文字的大小
     *
     * @param textSize
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * Null becomes an empty string; the text appears only in model 0, from the next draw on.
     */
    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        this.text = text;
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaint();
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * Applies the same checks and clamps as setIndex and setProgress, then requests one redraw for
     * both. A negative progress throws only after index has already been stored.
     */
    public synchronized void setIndexAndProgress(int index, int progress) {
        if (index < 0) {
            throw new IllegalArgumentException("count not less than 0");
        }
        if (index > maxCount) {
            index = maxCount;
        }
        if (index <= maxCount) {
            this.index = index;
        }
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
        }

        postInvalidate();
    }
}
