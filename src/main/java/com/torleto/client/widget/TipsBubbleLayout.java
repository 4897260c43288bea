/*
 * Shows a text bubble with an arrow next to an anchor view, placing itself through its own layout
 * margins and optionally floating back and forth. The caller sets style, size and placement
 * options first, then calls showAt. showAt runs layoutBubble, which picks a side and offsets from
 * the anchor's screen position and the measured bubble size. If no side fits, visibility is left
 * unchanged. showWithDirection instead sets only the arrow and shows the bubble where it already
 * is; both show paths restart the animation chosen by setAnimType, and hide cancels it.
 */
package com.torleto.client.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.ui.StatusBarUtils;
import com.torleto.platform.tools.ResUtils;

public class TipsBubbleLayout extends RelativeLayout {
    RectangleArrowViewGroup arrowGroup;
    TextView contentText;
    View bubbleView;
    View anchorView;
    ObjectAnimator animator;
    int animType = 0;
    boolean isLeftRight=false;
    /**
     * Extra upward shift in pixels, subtracted from y after either placement branch.
     */
    private int otherSize=0;
    /**
     * Number of screen widths subtracted from the anchor's x position before placement; 0 uses the
     * screen position as is.
     */
    private int screenWidthMode=0;

    public TipsBubbleLayout(Context context) {
        super(context);
        initViews();
    }

    public TipsBubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public TipsBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @SuppressLint("WrongConstant")
    private void startAnimation() {
        // Cancelling first keeps a single animator running when the bubble is shown again. Each
        // type moves the view 15 pixels to either side over 450 ms and repeats until cancelled.
        cancelAnimation();
        if (animType > 0) {
            if (animType == 1) {
                animator = ObjectAnimator.ofFloat(this, "translationY", new float[]{-15f, 15f, -15f});
                animator.setDuration(450);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setRepeatMode(-1);
                animator.start();
            } else if (animType == 2) {
                animator = ObjectAnimator.ofFloat(this, "translationX", new float[]{-15f, 15f, -15f});
                animator.setDuration(450);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setRepeatMode(-1);
                animator.start();
            }
        }
    }

    private void initViews() {
        // inflate with a root attaches the layout to this view and returns this view, so
        // bubbleView is the bubble itself and measuring it measures the whole bubble.
        bubbleView = LayoutInflater.from(getContext()).inflate(R.layout.tips_bubble_layout, this);
        arrowGroup = (RectangleArrowViewGroup) bubbleView.findViewById(R.id.rec_group);
        arrowGroup.setBorderSize(0);
        contentText = (TextView) bubbleView.findViewById(R.id.content_text);
    }

    public void showAt(View anchor) {
        anchorView = anchor;
        // The anchor's position is read at call time, so it should already be laid out; with no
        // room on any side the method returns without showing.
        if (!layoutBubble())
            return;
        this.setVisibility(View.VISIBLE);
        startAnimation();
    }

    public void hide() {
        // The animators repeat forever, so they are cancelled before the view is hidden.
        cancelAnimation();
        this.setVisibility(View.GONE);
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    //0无，1上下浮动, 2左右浮动
    public void setAnimType(int type) {
        this.animType = type;
    }

    public void setBgColor(int colorId) {
        arrowGroup.setBackgroundColor(ResUtils.getColor(colorId));
    }
    //设置左右与锚点水平的显示
    public void setIsLRShow(boolean isShow) {
        this.isLeftRight=isShow;
    }
    //设置是否取屏幕宽度
    public void setIsScreenWidth(int value) {
        this.screenWidthMode=value;
    }

    //设置外边距
    public void setOtherWH(int value){
        otherSize=ScreenUtils.scale(value);

    }
    public void setShowAreaTextCount(int count) {
        TextPaint tp = new TextPaint();
        tp.setTextSize(14f);
        // Sizes the bubble for count plus two characters at text size 14 and passes that width on
        // to setShowAreaWidth.
        int lineWidth = ScreenUtils.scaleTextWidth(count+2, tp);
        setShowAreaWidth(lineWidth);
    }

    public void setShowAreaWidth(int width) {
        arrowGroup.setMinimumWidth(ScreenUtils.scale(width));
    }

    public void setTextColor(int colorId) {
        contentText.setTextColor(ResUtils.getColor(colorId));
    }

    public void setTextContent(String textHtml) {
        contentText.setText(textHtml);
    }

    public void setTextSize(float size) {
        contentText.setTextSize(size);
    }

    /**
     * 按方向设置箭头并显示，不重新计算位置
     */
    public void showWithDirection(int direction) {
        if (direction == 1) {
            // Direction 1 uses the arrow value layoutBubble sets when the bubble sits right of the
            // anchor, and 3 the value for the left side. 2 matches a bubble below the anchor, and
            // any other value a bubble above it.
            arrowGroup.setIsleft(2);
        } else if (direction == 2) {
            arrowGroup.setIsUp(true);
        } else if (direction == 3) {
            arrowGroup.setIsleft(1);
        } else {
            arrowGroup.setIsUp(false);
        }
        this.setVisibility(View.VISIBLE);
        startAnimation();
    }

    boolean layoutBubble() {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Anchor bounds in screen pixels; with screenWidthMode 1 on a 1080-pixel-wide screen, an
        // anchor at x = 1200 is treated as starting at 120.
        Rect rect = new Rect(location[0] - ScreenUtils.screenWidth*screenWidthMode, location[1], location[0] + anchorView.getWidth() - ScreenUtils.screenWidth*screenWidthMode, location[1] + anchorView.getHeight());
        bubbleView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int contentHeight = bubbleView.getMeasuredHeight();
        int contentWidth = bubbleView.getMeasuredWidth();
        int x = 0;
        int y = 0;
        if (isLeftRight) {
            //左右啊
            int offset = ScreenUtils.scale(10);
            // Prefers the left side of the anchor, then the right, each needing the bubble width
            // plus the gap; if neither fits, the arrow is untouched and false is returned.
            if (rect.left > contentWidth + offset) {
                x = rect.left - contentWidth - offset;
                arrowGroup.setIsleft(1);
            } else if (ScreenUtils.screenWidth - rect.right > contentWidth + offset) {
                x = rect.right + offset;
                arrowGroup.setIsleft(2);
            } else {
                return  false;
            }
            //计算上下
            y = rect.top + anchorView.getHeight() / 2 - contentHeight / 2 -StatusBarUtils.getStatusBarHeight(getContext());

        } else {
            int offset = ScreenUtils.scale(10);
            int arrowOffset = 0;
            // If a bubble starting at the anchor's left edge would pass the screen's right edge,
            // it is right-aligned with the anchor and clamped at x = 0.
            if (rect.left + contentWidth + offset > ScreenUtils.screenWidth) {
                x = (rect.left - contentWidth) + anchorView.getWidth();
                if (x < 0) {
                    x = 0;
                }
                arrowOffset = ScreenUtils.scale(5);
            } else {
                // Otherwise a wider anchor centres the bubble under it, and a narrower one starts
                // the bubble one gap left of the anchor. For an anchor 40 wide, a bubble 100 wide
                // and a gap of 10, the arrow offset is 100 - 40 + 5 = 65; any negative offset
                // falls back to scale(10).
                if (anchorView.getWidth() > contentWidth) {
                    x = rect.centerX() - contentWidth / 2;
                    arrowOffset = rect.left - x - offset;
                } else {
                    x = rect.left - offset;
                    arrowOffset = (contentWidth - rect.width()) + offset / 2;
                }
            }

            if (arrowOffset < 0)
                arrowOffset = ScreenUtils.scale(10);

            arrowGroup.setArrowOffset(arrowOffset);

            // Below the anchor is the default. When the bubble's bottom would reach the screen
            // height, it goes above the anchor, 5 scaled pixels away, and the arrow flips.
            if (rect.bottom + contentHeight >= ScreenUtils.screenHeight) {
                y = rect.top - contentHeight - ScreenUtils.scale(5) -StatusBarUtils.getStatusBarHeight(getContext());
                arrowGroup.setIsUp(false);
            } else {
                y = rect.bottom -StatusBarUtils.getStatusBarHeight(getContext()) + ScreenUtils.scale(5);
                arrowGroup.setIsUp(true);
            }

        }
        if(otherSize>0) y=y-otherSize;
        // Position takes effect only through the left and top margins, with width and height fixed
        // to the measured size, so the parent has to honor these margins.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.height = contentHeight ;
        lp.width = contentWidth;
        lp.setMargins(x, y, 0, 0);

        this.setLayoutParams(lp);
        return true;
    }
}
