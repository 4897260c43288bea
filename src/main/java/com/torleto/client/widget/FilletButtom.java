/*
 * Builds a rounded button from an inflated layout that holds an icon and a label, and handles its
 * own touches. A press swaps in the pressed text color and icon, a release or cancel restores
 * them, and only a release reports a click through clickListener. The enabled state is kept in its
 * own flag, which gates touches and switches the background and a grayed icon. The XML constructor
 * reads the text, both icons and both colors before initView applies them through setContent.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.CodeCallback;

import com.torleto.platform.libs.Media.MediaHelper;
import com.torleto.platform.tools.ResUtils;
import com.dravirix.packet.R;

public class FilletButtom extends LinearLayout {
    TextView textView;
    ImageView iconView;
    Context context = null;
    String text = null;
    int iconRes = 0;
    int pressedIconRes = 0;
    View rootView;
    int textColorNormal = R.color.white;
    int textColorPressed = R.color.textColor1;
    boolean enabledState = true;
    public CodeCallback clickListener = null;
    /**
     * When true, presses, releases and enable changes leave the current background untouched.
     */
    boolean keepBackground = false;

    public FilletButtom(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public FilletButtom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ruond_buttom);
        // 根据Xml初始化数据
        CharSequence s = typedArray.getText(R.styleable.ruond_buttom_buttom_text);
        // A missing text attribute becomes an empty string; missing icons stay 0.
        text = (s == null ? "" : s.toString());
        iconRes = typedArray.getResourceId(R.styleable.ruond_buttom_buttom_icon, 0);
        pressedIconRes = typedArray.getResourceId(R.styleable.ruond_buttom_buttom_iconl, 0);
        textColorNormal = typedArray.getResourceId(R.styleable.ruond_buttom_buttom_text_color1, R.color.white);
        textColorPressed = typedArray.getResourceId(R.styleable.ruond_buttom_buttom_text_color2, R.color.textColor1);
        typedArray.recycle();

        initView();
    }

    private void initView() {
        // Guards against inflating the layout twice.
        if (rootView != null)
            return;

        // 装载布局view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        // With attachToRoot true, inflate returns the parent, so rootView is this button itself;
        // the background, gravity, cast and touch listener all apply to it.
        rootView = inflater.inflate(R.layout.widget_rounad_buttom, this, true);
        rootView.setBackgroundResource(R.drawable.fillet_buttom_bkg);
        ((LinearLayout) rootView).setGravity(Gravity.CENTER);
        textView = (TextView) rootView.findViewById(R.id.right_text);
        iconView = (ImageView) rootView.findViewById(R.id.right_icon);

        rootView.setOnTouchListener(touchListener);
        // Pushes the fields back through setContent so the view shows the XML values.
        setContent(text == null ? "" : text, iconRes, pressedIconRes);
    }

    @Override
    public boolean isEnabled() {
        return enabledState;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Does not call the superclass, so the View's own enabled flag is unchanged; isEnabled
        // above reports this field instead.
        enabledState = enabled;
        if (enabled) {
            if (!keepBackground) rootView.setBackgroundResource(R.drawable.fillet_buttom_bkg);
            iconView.setImageResource(iconRes);
        } else {
            if (!keepBackground) rootView.setBackgroundResource(R.drawable.fillet_buttom_bkg2);
            // The disabled state shows a gray version of the normal icon, built by MediaHelper.
            Drawable drawable = MediaHelper.getGrayDrawable(iconRes);
            iconView.setImageDrawable(drawable);
        }
    }

    public void setTextSize(int size) {
        // TextView.setTextSize(float) treats the size as sp.
        textView.setTextSize(size);
    }

    /**
     * Later presses and releases use these icons; a pressed icon of 0 clears the image while
     * pressed.
     */
    public void setContent(String buttomText, int iconRes1, int pressedIconRes1) {
        iconView.setImageResource(iconRes1);
        textView.setText(buttomText);
        iconRes = iconRes1;
        pressedIconRes = pressedIconRes1;
        text = buttomText;
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Disabled buttons still consume every event, so nothing underneath receives them.
            if (!enabledState)
                return true;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!keepBackground)
                        rootView.setBackgroundResource(R.drawable.fillet_buttom_bkg);
                    textView.setTextColor(ResUtils.getColor(textColorPressed));
                    iconView.setImageResource(pressedIconRes);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (!keepBackground)
                        rootView.setBackgroundResource(R.drawable.fillet_buttom_bkg);
                    textView.setTextColor(ResUtils.getColor(textColorNormal));
                    iconView.setImageResource(iconRes);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Reports code 0 with this button as the object; a cancel restores the
                        // look without a click.
                        if (clickListener != null)
                            clickListener.onCode(0, FilletButtom.this);
                    }
                }
                break;
            }
            // Returning true keeps the whole gesture here and skips View.onTouchEvent, so an
            // ordinary OnClickListener on this view is not triggered; clicks arrive only through
            // clickListener.
            return true;
        }
    };
}
