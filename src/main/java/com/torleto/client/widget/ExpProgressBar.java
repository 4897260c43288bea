/*
 * Animates an experience gain on a horizontal progress bar inside an inflated layout. setExp sets
 * the start, end and per-tick step, then posts message 0 to the handler. The handler adds the step
 * every 50 ms and updates the "current/target" text and the bar until the gained value is reached.
 * When the count reaches the target, the texts are swapped for a finish view that plays an
 * animation. setProgress is a plain static mode, stopUpdate cancels pending ticks, and style
 * attributes are read before initView applies them.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.json.StringUtils;

import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.ResUtils;
import com.dravirix.packet.R;

import java.text.DecimalFormat;

public class ExpProgressBar extends LinearLayout {
    private int progressDrawable;
    private float valueTextSize;
    private int valuePadding;
    private int valueColor;

    private float totalTextSize;
    private int totalPadding;
    private int totalColor;

    private ProgressBar progressBar;
    private TextView currentText;
    private TextView totalText;
    private TextView finishView;
    private Context context;
    private int targetExp;
    private float limitExp;
    private float currentExp;
    private float stepExp;
    private int stepCount = 40;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the view; each message 0 is one animation tick and reschedules itself.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 0) {
                if (targetExp > currentExp) {
                    // limitExp is the value after the gain; once currentExp reaches it while still
                    // below the target, ticking just stops with no finish view, e.g. target 100,
                    // limit 60.
                    if (limitExp > currentExp) {
                        currentExp += stepExp;
                        // Both clamps stop the last step from overshooting: from 59.8 with a step
                        // of 0.5, the sum 60.3 is cut back to 60.
                        if (currentExp > targetExp)
                            currentExp = targetExp;
                        if (currentExp > limitExp)
                            currentExp = limitExp;
                        DecimalFormat df = new DecimalFormat(".0");
                        // Whole values print without decimals; below 1 the int divisor is 0, the
                        // float remainder is NaN, and the one-decimal format is used instead.
                        totalText.setText(ResUtils.formatResString(R.string.text_exp_value, (currentExp % ((int) currentExp) == 0) ? (int) currentExp : df.format(currentExp), targetExp));
                        progressBar.setProgress((int) currentExp);
                        handler.sendEmptyMessageDelayed(0, 50);
                    }
                } else {
                    finishView.setVisibility(VISIBLE);
                    totalText.setVisibility(GONE);
                    currentText.setVisibility(GONE);
                    Animation rotate = AnimationUtils.loadAnimation(context, R.anim.exp_step);
                    finishView.startAnimation(rotate);
                    handler.sendEmptyMessageDelayed(1, 800);
                }
            }
        }
    };

    public ExpProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Skips attribute reading, so the styled fields keep their zero defaults when initView applies
     * them.
     */
    public ExpProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public ExpProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ExpProgressBar, defStyle, 0);

        // Each attribute falls back to a default resource or size when absent; sizes are pixel
        // dimensions, 6sp by default.
        progressDrawable = typedArray.getResourceId(R.styleable.ExpProgressBar_ep_progress_drawable, R.drawable.exp_progress_bar);

        valueTextSize = typedArray.getDimension(R.styleable.ExpProgressBar_ep_value_text_size, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, getResources().getDisplayMetrics()));
        // Paddings are read as plain integers and pass through ScreenUtils.scale in initView.
        valuePadding = typedArray.getInt(R.styleable.ExpProgressBar_ep_value_padding, 6);
        valueColor = typedArray.getResourceId(R.styleable.ExpProgressBar_ep_value_color, R.color.textColor1);

        totalTextSize = typedArray.getDimension(R.styleable.ExpProgressBar_ep_total_text_size, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, getResources().getDisplayMetrics()));
        totalPadding = typedArray.getInt(R.styleable.ExpProgressBar_ep_total_padding, 6);
        totalColor = typedArray.getResourceId(R.styleable.ExpProgressBar_ep_total_color, R.color.colorPrimary);
        typedArray.recycle();
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Looked up in the inflated layout, not in this view: a page may give this bar the same id
        // (exp_progress_bar) as its inner ProgressBar, and findViewById answers the view itself first.
        View.inflate(context, R.layout.layout_exp_progress_bar, this);
        View view = getChildAt(0);
        progressBar = (ProgressBar) view.findViewById(R.id.exp_progress_bar);
        progressBar.setProgressDrawable(ResUtils.getDrawable(progressDrawable));

        currentText = (TextView) view.findViewById(R.id.current_value);
        currentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        currentText.setTextColor(ResUtils.getColor(valueColor));
        currentText.setPadding(ScreenUtils.scale(valuePadding), 0, 0, 0);

        totalText = (TextView) view.findViewById(R.id.total_value);
        totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, totalTextSize);
        totalText.setTextColor(ResUtils.getColor(totalColor));
        totalText.setPadding(0, 0, ScreenUtils.scale(totalPadding), 0);

        finishView = (TextView) view.findViewById(R.id.tv_exp_finish);
    }

    /**
     * Static display of progress out of max with raw numbers; call stopUpdate first if a setExp
     * run may still be ticking, since each tick rewrites the total text and the bar.
     */
    public void setProgress(int progress, int max) {
        totalText.setVisibility(VISIBLE);
        totalText.setText("" + max);
        currentText.setVisibility(VISIBLE);
        currentText.setText("" + progress);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
    }

    /**
     * currentExp is the value after the gain and addExp is the gain, so counting starts at
     * currentExp - addExp and stops at currentExp; e.g. (100, 60, 20) counts from 40 to 60 in
     * steps of 0.5 over 40 ticks, about 2 s.
     */
    public void setExp(int targetExp, float currentExp, float addExp) {
        this.targetExp = targetExp;
        this.limitExp = currentExp;
        this.currentExp = currentExp - addExp;

        currentText.setText("+" + (addExp % ((int) addExp) == 0 ? (int) addExp : addExp));
        totalText.setText(ResUtils.formatResString(R.string.text_exp_value, (this.currentExp % ((int) this.currentExp) == 0) ? (int) this.currentExp : this.currentExp, targetExp));

        // The span is split into stepCount (40) ticks and rounded to one decimal; if the rounding
        // comes back as 0, as for a span of 1 giving 0.025, the exact step is kept so the count
        // still moves.
        stepExp = (limitExp - this.currentExp) / stepCount;
        DecimalFormat df = new DecimalFormat(".0");
        stepExp = StringUtils.parseFloat(df.format(stepExp));
        if (stepExp == 0)
            stepExp = (limitExp - this.currentExp) / stepCount;
        // The bar's max is the target, while progress is set as an int, so fractional steps show
        // as whole units on the bar.
        progressBar.setMax(targetExp);
        handler.sendMessage(handler.obtainMessage(0));
    }

    /**
     * Removes only pending tick messages; a message 1 that is already posted stays queued.
     */
    public void stopUpdate() {
        handler.removeMessages(0);
    }
}
