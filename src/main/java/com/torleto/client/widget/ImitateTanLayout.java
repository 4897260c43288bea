/*
 * Stacks two draggable cards in a RelativeLayout: child 0 is the smaller card behind and child 1
 * is the front card. setAdapter builds both cards around adapter views and fills them with the
 * first two items polled from the adapter's queue. Dragging the front card past 300 px either way
 * throws it off screen, reports codes through CodeCallback, rebinds it with the next queued item
 * and sends it to the back. A shorter drag springs it back. While dragging, the back card grows
 * toward full size. updateLayout reads two stored ChatRequest entries to choose centered or
 * bottom-aligned placement, and refreshCards reapplies that choice.
 */
package com.torleto.client.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.callback.CodeCallback;
import app.json.StringUtils;

import com.torleto.client.list.ChatRequest;
import com.torleto.client.storage.ParamStore;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;

import java.util.Queue;

public class ImitateTanLayout extends RelativeLayout {
    /**
     * Downward shift applied to the back card, computed once in init.
     */
    int offsetY;//初始偏移
    float scale = 0.7f;//背部卡片缩放比例(缩小)
    private CardAdapter adapter;
    private CodeCallback listener;
    /**
     * bottomMargin and centered are recomputed from stored data by every updateLayout call.
     */
    private int bottomMargin = 0;
    private boolean centered = true;
    /**
     * Card taps open user info using the card's tag, which must be a Long since it is unboxed
     * here; bindView is where the tag would be set.
     */
    View.OnClickListener clickListener =  new OnClickListener() {
        @Override
        public void onClick(View v) {
            TagNavigator.openTag(getContext(), ServerTag.open_userInfo, IntentFactory.intentWithIdIndex((long)v.getTag(),0));
        }
    };

    public ImitateTanLayout(Context context) {
        super(context);
        init();
    }

    public ImitateTanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImitateTanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * If either stored request has content, the cards switch to bottom alignment. Each call starts
     * from centered with no margin, so cleared requests restore centering. The extra bottom
     * margin applies only on screens taller than 1920 px.
     */
    private void updateLayout() {
        centered = true;
        bottomMargin = 0;
        ChatRequest chatRequest = ParamStore.loadDataItem(19);
        if(chatRequest != null && chatRequest.queue != null && chatRequest.queue.items != null && chatRequest.queue.items.size() > 0)
            centered = false;
        ChatRequest chatRequestUserInfo = ParamStore.loadDataItem(18);
        if(chatRequestUserInfo != null && chatRequestUserInfo.largeItem != null && !StringUtils.isEmpty(chatRequestUserInfo.largeItem.url))
            centered = false;
        if(!centered && ScreenUtils.screenHeight > 1920) {
            // Example: 1080x2340 gives a ratio of 0.4615, so the margin is 65 units; 1080x2000
            // gives 0.54, so 20; 1440x2560 gives exactly 0.5625, so 0.
            if((float) ScreenUtils.screenWidth / ScreenUtils.screenHeight < 0.5325)
                bottomMargin = ScreenUtils.scale(65);
            else if((float) ScreenUtils.screenWidth / ScreenUtils.screenHeight < 0.5625)
                bottomMargin = ScreenUtils.scale(20);
        }
    }

    private void init(){
        updateLayout();
        setWillNotDraw(false);
        setClipToPadding(false);
        // With scale 0.7 the first term is 180, so at density 3 offsetY is 210 px.
        offsetY = (int) ((1200 - 1200 * scale) / 2 + 10 * ScreenUtils.density);
    }

    public void setListener(CodeCallback listener) {
        this.listener = listener;
    }
    /**
     * 加载布局adapter
     * @param adapter
     */
    public void setAdapter(CardAdapter adapter) {
        // The listener must be set before this call, because it is invoked below without a null
        // check.
        this.adapter = adapter;
        //第一个卡片
        DraggableCard bottomCard = new DraggableCard(getContext());
        LayoutParams bottomParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(centered)
            bottomParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        else {
            bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomParams.bottomMargin = bottomMargin;
        }
        bottomCard.setLayoutParams(bottomParams);
        bottomCard.setTranslationY(offsetY);
        bottomCard.setScaleX(scale);
        bottomCard.setScaleY(scale);

        // Each card wraps exactly one adapter view, which the throw logic reaches as
        // getChildAt(0).
        View bottomCardView = adapter.createView();
        bottomCard.addView(bottomCardView);
        addView(bottomCard);
        bottomCard.setOnClickListener(clickListener);
        //第二个卡片
        DraggableCard topCard = new DraggableCard(getContext());
        LayoutParams topParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(centered)
            topParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        else{
            topParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            topParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            topParams.bottomMargin = bottomMargin;

        }

        topCard.setLayoutParams(topParams);

        View topCardView = adapter.createView();
        topCard.addView(topCardView);
        addView(topCard);
        topCard.setOnClickListener(clickListener);

        // This polls the first two queued items, the first onto the top card (topCard). With
        // fewer than two, Queue.poll yields null and bindView receives it.
        this.adapter.bindView(this.adapter.queue.poll(), topCardView);
        this.adapter.bindView(this.adapter.queue.poll(), bottomCardView);

        // Code 4 carries the view at a fixed path: the card's first child, that view's first
        // child, then its child at index 2. createView must build that nesting, or these casts
        // fail.
        listener.onCode(4, ((RelativeLayout)((RelativeLayout)topCard.getChildAt(0)).getChildAt(0)).getChildAt(2));

    }

    /**
     * Only the layout params of the two cards are replaced; their translation, scale and rotation
     * are untouched.
     */
    public void refreshCards() {
        updateLayout();
        if (getChildAt(0) instanceof DraggableCard) {
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(centered)
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            else{
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.bottomMargin = bottomMargin;
            }
            getChildAt(0).setLayoutParams(layoutParams);
        }
        if (getChildAt(1) instanceof DraggableCard) {
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(centered)
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            else{
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.bottomMargin = bottomMargin;
            }
            getChildAt(1).setLayoutParams(layoutParams);
        }
    }

    class DraggableCard extends FrameLayout {

        public DraggableCard(Context context) {
            super(context);
        }

        private float lastX;
        private float lastY;
        /**
         * True while a throw or spring-back animation runs, so every touch is swallowed until it
         * ends or is cancelled.
         */
        private boolean dragging;
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if(dragging)
                return true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because the card itself moves, so
                    // coordinates relative to the view would shift with each translation.
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    final float deltaX = rawX - lastX;
                    float deltaY = rawY - lastY;
                    float x = getTranslationX();
                    setTranslationX(x + deltaX);
                    setTranslationY(getTranslationY() + deltaY);
                    // Rotation tracks translation: at 150 px the card tilts 7.5 degrees. The check
                    // uses the translation from before this move.
                    if(x <= 300)
                        setRotation(getTranslationX() / 300 * 15);
                    updateBehindCard();
                    lastX = rawX;
                    lastY = rawY;
                    break;
                case MotionEvent.ACTION_UP:
                    final float currentX = getTranslationX();
                    final RelativeLayout parent = (RelativeLayout) getParent();
                    // Throw target: to the right, the parent's width; to the left, minus half the
                    // parent's width minus the card's width. With a parent of 1080 px and a card
                    // of 900 px, that is -1440.
                    if(currentX > 300 || currentX < -300) {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                                PropertyValuesHolder.ofFloat("translationX", currentX, currentX > 300 ? parent.getWidth() : -parent.getWidth()/2 - getWidth()));
                        objectAnimator.setDuration(100);
                        objectAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                dragging=true;
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if(listener != null) {
                                    // Code 2 means thrown right and 1 means thrown left, followed
                                    // by 5, then 4 with the nested view of child 0, the card that
                                    // is now in front.
                                    int code = currentX > 300 ? 2 : 1;
                                    listener.onCode(code, null);
                                    listener.onCode(5, null);
                                    if((DraggableCard) parent.getChildAt(1) != null)
                                        listener.onCode(4,((RelativeLayout)((RelativeLayout)((DraggableCard)parent.getChildAt(0)).
                                                getChildAt(0)).getChildAt(0)).getChildAt(2));
                                }
                                // The thrown card is child 1 and is recycled. It is rebound with
                                // the next item, sent behind by bringing child 0 to front, and
                                // reset to the back pose, or to the top pose when it is the only
                                // card. Code 3 fires when exactly two items
                                // remain after the poll, and calls listener without a null check.
                                if(adapter.queue.size() > 0) {
                                    // The last child is the card just thrown, which is reused
                                    // instead of creating a new one.
                                    DraggableCard nextCard = (DraggableCard) parent.getChildAt(parent.getChildCount() - 1);
                                    if (nextCard.getChildCount() > 0 && nextCard.getChildAt(0) != null) {
                                        View cardView = nextCard.getChildAt(0);
                                        adapter.bindView(adapter.queue.poll(), cardView);
                                        if(adapter.queue.size() == 2) {
                                            listener.onCode(3, null);
                                        }
                                    }
                                    if(adapter.queue.size() >= 0) {
                                        parent.getChildAt(0).bringToFront();
                                        // A lone card takes the full-size front pose, because no
                                        // card sits behind it.
                                        boolean alone = parent.getChildCount() == 1;
                                        DraggableCard.this.setRotation(0f);
                                        DraggableCard.this.setTranslationX(0);
                                        DraggableCard.this.setTranslationY(alone ? 0 : offsetY);
                                        DraggableCard.this.setScaleX(alone ? 1f : scale);
                                        DraggableCard.this.setScaleY(alone ? 1f : scale);
                                    }
                                    dragging=false;
                                }else{
                                    // With the queue empty, the thrown card is removed and the
                                    // other card stays as the only child.
                                    parent.removeView(DraggableCard.this);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                dragging=false;
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        objectAnimator.start();

                    }else {
                        // Spring back: translation and rotation return to 0 over 150 ms with
                        // overshoot, and the back card is updated each frame so it shrinks back as
                        // well.
                        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX",getTranslationX(), 0);
                        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY",getTranslationY(), 0);
                        PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat("rotation", getRotation(), 0);
                        ObjectAnimator resetAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhX, pvhY, pvhR);
                        resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                updateBehindCard();
                            }
                        });
                        resetAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                dragging=true;
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                dragging=false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                dragging=false;
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        resetAnimator.setInterpolator(new OvershootInterpolator());
                        resetAnimator.setDuration(150);
                        resetAnimator.start();

                    }
                    // 是否为点击事件
                    if (currentX == 0 && DraggableCard.this.getTranslationY() == 0) {
                        performClick();
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes every event, so the card keeps receiving MOVE and UP after
            // DOWN.
            return true;
        }

        /**
         * Grows the card behind from scale to full size and lifts it from offsetY to 0 as this
         * card moves from 0 to 300 px. At 150 px, fraction is 0.5, giving scale 0.85 and translation
         * offsetY/2. This does nothing when this card is itself child 0.
         */
        void updateBehindCard() {
            float postion = Math.abs(DraggableCard.this.getTranslationX());
            RelativeLayout parent = (RelativeLayout)getParent();
            View bottomCard = parent.getChildAt(0);
            if(bottomCard != DraggableCard.this) {
                if (postion <= 300) {
                    float fraction = postion / 300;
                    bottomCard.setScaleX(scale + (1 - scale)
                            * fraction);
                    bottomCard.setScaleY(scale + (1 - scale)
                            * fraction);
                    bottomCard.setTranslationY(offsetY - offsetY * fraction);
                }
                else{
                    // scale + (1 - scale) is 1, so past 300 px the back card sits at full size
                    // with no offset.
                    bottomCard.setScaleX(scale + (1 - scale));
                    bottomCard.setScaleY(scale + (1 - scale));
                    bottomCard.setTranslationY(0);
                }
                parent.invalidate();
            }
        }

    }

    /**
     * The queue is shared with the layout, which polls items from it. createView is called twice
     * by setAdapter, and bindView can receive null when the queue runs short.
     */
    public static abstract class CardAdapter<T>{
        Queue<T> queue;
        public CardAdapter(Queue<T>  queue) {
            this.queue = queue;
        }

        public abstract View createView();

        public abstract void bindView(T t, View v);
    }
}
