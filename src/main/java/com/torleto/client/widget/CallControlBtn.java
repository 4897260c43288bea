/*
 * A call control button that stacks an icon above a text label and switches between OFF, ON and
 * DISABLE looks. The constructors only build the two child views. setup picks click or touch
 * handling, stores the menu id, resets the state to OFF and sets the label; until it runs, neither
 * view reacts to input. The menu id selects label text and fixed icons for ids 1 to 8, and the
 * image fields are used for other ids. Input handlers report to the ViewListener given by
 * setOnSelectListener, and setState is how outside code forces a state.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.ViewListener;

import com.torleto.client.R;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.enums.ToggleState;
import com.torleto.platform.tools.ResUtils;

public class CallControlBtn extends LinearLayout {
    public Context context;
    private ImageView icon;
    private TextView label;
    /**
     * Size model 0 gives 45-unit icons and any other value gives 60-unit icons; it is set through
     * setIcoSizeModel.
     */
    int sizeModel = 0;
    ViewListener selectListener = null;
    ToggleState state = ToggleState.OFF;
    /**
     * True when setup was called with onTouchMode false.
     */
    boolean clickMode = true;
    private int menuId = 0;
    private int offImageResId = 0;
    private int onImageResId = 0;
    private int disableImageResId = 0;

    public CallControlBtn(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CallControlBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Order matters: menuId is stored before setState and updateLabel read it, and the listeners
     * are attached last.
     */
    public void setup(boolean onTouchMode, int menuId){
        this.clickMode = !onTouchMode;
        this.menuId = menuId;
        setState(ToggleState.OFF);
        updateLabel();
        bindClickListeners();
    }

    void initViews(){
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        addView(icon, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        label = new TextView(context);
        label.setTextSize(15);
        int padding10 = ScreenUtils.scale(10);
        int padding3 = ScreenUtils.scale(3);
        // Ten scaled units of top padding keep the label apart from the icon; the sides get three.
        label.setPadding(padding3, padding10, padding3, 0);
        addView(label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The state is still OFF and sizeModel is 0 here, so the label starts white and the icon
        // starts at 45 units.
        updateTextColor();
        updateIconSize();
    }

    void bindClickListeners(){
        // Click mode toggles the state itself. OFF becomes ON and reports onViewRefreshed, ON
        // becomes OFF and reports onViewHidden, and DISABLE stays put and reports onViewShown. The
        // icon is refreshed, but the label colour is not, since only setState calls
        // updateTextColor.
        if (clickMode){
            OnClickListener click = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (state)
                    {
                        case OFF:
                        {
                            state = ToggleState.ON;
                            if (null != selectListener){
                                selectListener.onViewRefreshed(CallControlBtn.this);
                            }
                            refreshImage();
                            break;
                        }
                        case ON:
                        {
                            state = ToggleState.OFF;
                            if (null != selectListener){
                                selectListener.onViewHidden(CallControlBtn.this);
                            }
                            refreshImage();
                            break;
                        }
                        case DISABLE:
                        {
                            if (null != selectListener){
                                selectListener.onViewShown(CallControlBtn.this);
                            }
                            break;
                        }
                    }
                }
            };
            icon.setOnClickListener(click);
            label.setOnClickListener(click);
        }else{
            OnTouchListener touch = new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Touch mode never changes state. On down, the icon shows the opposite state
                    // as press feedback, while DISABLE keeps its own image. On up, the same state
                    // is written back, OFF and ON report onViewRefreshed and redraw the real icon,
                    // and DISABLE reports onViewShown. A cancel just redraws the icon.
                    if (event.getAction () == MotionEvent. ACTION_DOWN) {
                        switch (state)
                        {
                            case OFF:
                            {
                                setImageState(ToggleState.ON);
                                break;
                            }
                            case ON:
                            {
                                setImageState(ToggleState.OFF);
                                break;
                            }
                            case DISABLE:
                            {
                                setImageState(ToggleState.DISABLE);
                                break;
                            }
                        }
                    } else if (event.getAction () == MotionEvent. ACTION_UP) {
                        switch (state)
                        {
                            case OFF:
                            {
                                state = ToggleState.OFF;
                                if (null != selectListener){
                                    selectListener.onViewRefreshed(CallControlBtn.this);
                                }
                                refreshImage();
                                break;
                            }
                            case ON:
                            {
                                state = ToggleState.ON;
                                if (null != selectListener){
                                    selectListener.onViewRefreshed(CallControlBtn.this);
                                }
                                refreshImage();
                                break;
                            }
                            case DISABLE:
                            {
                                if (null != selectListener){
                                    selectListener.onViewShown(CallControlBtn.this);
                                }
                                break;
                            }
                        }
                    } else if (event.getAction () == MotionEvent.ACTION_CANCEL) {
                        refreshImage();
                    }
                    // Consuming every event, including the down, is what lets the up and cancel
                    // events reach this listener.
                    return true;
                }
            };
            icon.setOnTouchListener(touch);
            label.setOnTouchListener(touch);
        }
    }

    // Label string resource for each menu id
    void updateLabel(){
        // These raw resource ids are pinned to their names in res/values/public_misc.xml. Menu
        // ids outside 1 to 8 leave the text as it is.
        switch (menuId){
            case 1:
                label.setText(2131689703);
                break;
            case 2:
                label.setText(2131689696);
                break;
            case 3:
                label.setText(2131689700);
                break;
            case 4:
                label.setText(2131689701);
                break;
            case 5:
                label.setText(2131689695);
                break;
            case 6:
                label.setText(2131689704);
                break;
            case 7:
                label.setText(2131689705);
                break;
            case 8:
                label.setText(2131689699);
                break;
        }
    }

    /**
     * Redraws the icon from the stored state, which undoes any press feedback.
     */
    void refreshImage(){
        setImageState(state);
    }

    void updateTextColor(){
        switch (state){
            case OFF:
            {
                label.setTextColor(Color.WHITE);
                break;
            }
            case ON:
            {
                label.setTextColor(ResUtils.getColor(R.color.call_btn_checked));
                break;
            }
            case DISABLE:
            {
                label.setTextColor(Color.WHITE);
                break;
            }
        }
    }

    void updateIconSize(){
        // Width and height are set equal, so the icon is square: 45 scaled units for size model 0
        // and 60 otherwise.
        LayoutParams lParams = (LayoutParams)icon.getLayoutParams();
        if (null == lParams)
            lParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (0 == sizeModel){
            lParams.width = lParams.height = ScreenUtils.scale(45);
        }else{
            lParams.width = lParams.height = ScreenUtils.scale(60);
        }
        icon.setLayoutParams(lParams);
    }

    /**
     * Replaces the text chosen by updateLabel until setup runs updateLabel again.
     */
    public void setText(int resId){
        label.setText(resId);
    }

    public int getMenuId() {
        return menuId;
    }

    // Checked-state image resource for each menu id
    int getStateOnImageResId(){
        // Menu ids 1 to 8 map to fixed drawables; any other id uses onImageResId.
        switch (menuId){
            case 1:
                return 2131231098;
            case 2:
                return 2131231106;
            case 3:
                return 2131231104;
            case 4:
                return 2131231095;
            case 5:
                return 2131231091;
            case 6:
                return 2131231100;
            case 7:
                return 2131231102;
            case 8:
                return 2131231093;
        }
        return onImageResId;
    }

    // Normal-state image resource for each menu id
    int getImageResId(boolean disable){
        // For ids 1 to 8 the disable flag is ignored, and one drawable serves both OFF and
        // DISABLE. Other ids choose disableImageResId or offImageResId by the flag.
        switch (menuId){
            case 1:
                return 2131231097;
            case 2:
                return 2131231105;
            case 3:
                return 2131231103;
            case 4:
                return 2131231094;
            case 5:
                return 2131231090;
            case 6:
                return 2131231099;
            case 7:
                return 2131231101;
            case 8:
                return 2131231092;
        }
        return disable?disableImageResId:offImageResId;
    }

    /**
     * Draws the icon for the state passed in, not the stored one, which is how touch mode shows
     * press feedback without changing state.
     */
    void setImageState(ToggleState state){
        switch (state)
        {
            case OFF:
            {
                icon.setImageResource(getImageResId(false));
                break;
            }
            case ON:
            {
                icon.setImageResource(getStateOnImageResId());
                break;
            }
            case DISABLE:
            {
                icon.setImageResource(getImageResId(true));
                break;
            }
        }
    }

    /**
     * This path updates the stored state, the label colour and the icon together.
     */
    public void setState(ToggleState state){
        this.state = state;
        updateTextColor();
        refreshImage();
    }

    /**
     * An icon set here lasts only until the next refreshImage, setState or touch, which redraw it
     * from the menu id.
     */
    public void setIco(int resId){
        icon.setImageResource(resId);
    }

    public void setOnSelectListener(ViewListener click) {
        selectListener = click;
    }

    /**
     * true selects model 1 and the 60-unit icon, and false selects model 0 and 45 units; the size
     * is applied at once.
     */
    public void setIcoSizeModel(boolean canTouch) {
        this.sizeModel = canTouch?1:0;
        updateIconSize();
    }
}
