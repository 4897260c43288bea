/*
 * Hosts an index strip (LLCIv) and a popup with a bubble letter and a column of up to 15 pinyin
 * entries, and reports choices through one TripleCallback whose first argument is a code. Code 0
 * means a strip letter, 1 a column entry, 2 the favorites slot, 3 the bubble, and -1 the end of a
 * strip touch. A GestureDetector turns down and scroll y positions on the strip into slots, using
 * letterSpacing computed by LLCIv and viewHeight kept by onLayout. The popup is hidden by the
 * shared hidePopupTask posted 2 s after touches end, and each new touch or show request cancels
 * the pending one first.
 */
package com.torleto.client.widget.layout;

import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.callback.TripleCallback;
import app.json.OrderedMap;
import app.style.DrawableUtil;

import com.torleto.client.R;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.ResUtils;

public class ListLetterChangeView extends FrameLayout {
    LLCIv letterView;
    TextView bubbleText;

    View popupView = null;
    View indexBar = null;
    LinearLayout letterColumn = null;
    ScrollView letterScroll = null;
    protected int viewHeight = 0;
    protected int letterSpacing = 0;
    private boolean heightKnown = false;
    public boolean favorite = false;
    public boolean dirty;
    Context context;


    /**
     * Passed along with column and bubble taps; -1 until set.
     */
    int pinyinPosition = -1;
    /**
     * '%' means no letter is selected; it is compared so the same letter is not reported twice in
     * a row.
     */
    char currentLetter = '%';
    TripleCallback selectionListener;
    /**
     * Overwritten with 27 or 28 when LLCIv first builds its bitmap.
     */
    int letterCount = 27;
    GestureDetector gestureDetector;

    public ListLetterChangeView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * INVISIBLE rather than GONE, so the popup keeps its layout space.
     */
    Runnable hidePopupTask = new Runnable() {
        @Override
        public void run() {
            popupView.setVisibility(View.INVISIBLE);
        }
    };

    public void setFavState(final boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * invalidate makes the strip redraw with the focus block on the new letter.
     */
    void setFoucsImageLocation(final char letter) {
        letterView.focusLetter = letter;
        letterView.invalidate();
    }


    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_list_overlay, this, true);

        popupView = findViewById(R.id.listview_alphabet_list_popup);
        popupView.setVisibility(View.INVISIBLE);

        indexBar = findViewById(R.id.listview_alphabet_list_index_N);
        if (ScreenUtils.screenHeight < 800)
            indexBar.setPadding(0, 0, 0, 0);

        bubbleText = (TextView) popupView.findViewById(R.id.listview_alphabet_list_popup_text);
        // The back-reference must be set before the strip's first draw, since LLCIv reads and
        // writes its measurements here.
        letterView = (LLCIv) indexBar.findViewById(R.id.listview_alphabet_list_index_img);
        letterView.parentView = this;

        indexBar.setOnTouchListener(indexTouchListener);
        indexBar.setLongClickable(true);
        gestureDetector = new GestureDetector(new IndexGestureListener());
        setupLetterViews();
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        // The top edge is passed in so viewHeight excludes it.
        updateViewHeight(t);
    }

    void setupLetterViews() {
        // On down, it cancels a pending hide and reports code 3 for the bubble (matched by id) or
        // 1 for a column entry, with the text and pinyinPosition. Up or cancel schedules the hide.
        // Returning false leaves further handling to the view.
        OnTouchListener list = new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    popupView.removeCallbacks(hidePopupTask);
                    if (selectionListener != null) {
                        if (v.getId() == R.id.listview_alphabet_list_popup_text) {
                            selectionListener.onTriple(3, ((TextView) v).getText().toString(), pinyinPosition, null);
                        } else {
                            selectionListener.onTriple(1, ((TextView) v).getText().toString(), pinyinPosition, null);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    popupView.postDelayed(hidePopupTask, 2000L);
                }
                return false;
            }
        };
        letterColumn = (LinearLayout) popupView.findViewById(R.id.listview_alphabet_list_popup_letter_column);
        letterScroll = (ScrollView) popupView.findViewById(R.id.listview_alphabet_list_popup_letter_column_scrollview);
        letterColumn.removeAllViews();

        // Creates 15 hidden entries with placeholder text and ids 0 to 14; setPinyTextList shows
        // and fills them.
        int letterTxtCount = 15;
        for (int i = 0; i < letterTxtCount; i++) {
            TextView child = new TextView(context);
            child.setId(i);
            child.setOnTouchListener(list);
            child.setLongClickable(true);
            child.setText(String.valueOf(i));
            child.setGravity(Gravity.CENTER);

            child.setBackgroundDrawable(DrawableUtil.createStateDrawable(ResUtils.getDrawable(2131231756),
                    ResUtils.getDrawable(2131231481)));
            child.setTextSize(20);
            child.setTextColor(0xFF666666);
            child.setVisibility(View.GONE);
            // Each entry is 50 by 50 scaled units.
            letterColumn.addView(child, new LayoutParams(ScreenUtils.scale(50), ScreenUtils.scale(50)));
        }
        bubbleText.setOnTouchListener(list);
        bubbleText.setLongClickable(true);
    }

    public void setListViewScrollState(final boolean needShow) {
        showPopup(needShow, true);
    }

    /**
     * When canShow is true, the strip is marked unpressed and the popup either hides in 2 s or
     * hides at once. When false, only a pending hide is cancelled, and visibility is left as it
     * is.
     */
    public void showPopup(boolean canShow, boolean autohide) {
        if (canShow) {
            letterView.pressed = false;
            popupView.removeCallbacks(hidePopupTask);
            if (autohide)
                popupView.postDelayed(hidePopupTask, 2000L);
            else
                popupView.setVisibility(View.INVISIBLE);
        } else {
            popupView.removeCallbacks(hidePopupTask);
        }
    }

    /**
     * Example: height 1200 with top 0 gives viewHeight 1200. Because the stored value is height
     * minus top, a nonzero top makes the comparison differ, so the value is recomputed on every
     * layout. A non-positive result leaves heightKnown false so the next layout retries.
     */
    private void updateViewHeight(int viewTop) {
        if (getHeight() != viewHeight) {
            heightKnown = false;
        }
        if (!heightKnown) {
            viewHeight = getHeight() - viewTop;
            if (viewHeight <= 0){
                return;
            }
            heightKnown = true;
        }
    }


    /**
     * Driven by list scrolling: it updates the bubble and strip focus without calling the
     * selection listener, and ignores a repeat of the current letter.
     */
    public void setListViewScrollChanage(final char letter) {
        if (currentLetter == letter) {
            return;
        }
        currentLetter = letter;
        bubbleText.setText(String.valueOf(currentLetter));
        if (popupView.getVisibility() == View.INVISIBLE) {
            popupView.setVisibility(View.VISIBLE);
        }
        setFoucsImageLocation(letter);
    }

    public void setPinyLetterPostion(int pos) {
        pinyinPosition = pos;
    }

    /**
     * Reads exactly 15 values by index and hides the slot for each null. A null or empty map hides
     * the popup instead.
     */
    public void setPinyTextList(OrderedMap<Integer, String> getpinyinmap) {
        if (getpinyinmap != null && getpinyinmap.size() > 0) {
            popupView.setVisibility(View.VISIBLE);

            for (int i = 0; i < 15; i++) {
                if (getpinyinmap.valueAt(i) != null) {
                    letterColumn.getChildAt(i).setVisibility(View.VISIBLE);
                    ((TextView) letterColumn.getChildAt(i)).setText(getpinyinmap.valueAt(i));
                } else {
                    letterColumn.getChildAt(i).setVisibility(View.GONE);
                }
            }

            // Resets the column to its top for the new set of entries.
            letterScroll.scrollTo(0, 0);

        } else {
            popupView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * ACTION_UP is consumed here and reset is called; the up is not passed to the detector.
     */
    OnTouchListener indexTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                resetSelection(true);
                return true;
            }
            return gestureDetector.onTouchEvent(event);
        }
    };

    private class IndexGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(final MotionEvent e) {
            // pressed makes LLCIv draw its cached copy; the background change triggers the redraw.
            letterView.setBackgroundResource(2131231813);
            letterView.pressed = true;
            selectLetterAt((int) e.getY());
            return super.onDown(e);
        }

        /**
         * Example with spacing 44: y = 100 gives (100 - 44)/44 = 1, which is 'A' with favorites (1
         * + 64) and 'B' without (1 + 65). The last slot maps to '#'. Integer division truncates
         * toward zero, so y values just above the first spacing still give 0.
         */
        void selectLetterAt(final int y) {
            if (selectionListener == null) {
                return;
            }
            int clickId = (y - letterSpacing) / (letterSpacing == 0 ? 1 : letterSpacing);
            if (clickId < 0 || clickId >= letterCount)
                return;
            char targetLetter;

            // with favorites enabled the first slot is the favorites entry
            if (clickId == 0 && favorite) {
                targetLetter = '*';
                selectionListener.onTriple(2, targetLetter, null, null);
                setFoucsImageLocation(targetLetter);
                popupView.setVisibility(View.INVISIBLE);
                return;
            }

            if (clickId == letterCount - 1) {
                targetLetter = '#';
            } else {
                int from = favorite ? 64 : 65;
                clickId += from;
                // The char code is compared to currentLetter so a repeated letter is dropped
                // before any update.
                if (clickId == currentLetter) {
                    return;
                }
                targetLetter = (char) clickId;
            }

            if (currentLetter == targetLetter) {
                return;
            }
            currentLetter = targetLetter;
            bubbleText.setText(String.valueOf(currentLetter));
            if (popupView.getVisibility() == View.INVISIBLE) {
                popupView.setVisibility(View.VISIBLE);
            }

            // Code 0 carries the chosen letter as a string.
            selectionListener.onTriple(0, String.valueOf(targetLetter), null, null);
            setFoucsImageLocation(targetLetter);
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            resetSelection(true);
            return false;
        }

        @Override
        public void onLongPress(final MotionEvent e) {
            resetSelection(true);
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            // Only y values within [0, viewHeight) select a slot; drags outside the strip are
            // ignored.
            if (!(e2.getY() < 0 || e2.getY() >= viewHeight)) {
                selectLetterAt((int) e2.getY());
            }
            return false;
        }

        @Override
        public void onShowPress(final MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            resetSelection(true);
            return false;
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            resetSelection(true);
            return false;
        }
    }

    /**
     * Setting '%' lets the next pick report even the same letter again. The normal background
     * returns, and code -1 always goes to the listener.
     */
    private void resetSelection(boolean autoHide) {
        currentLetter = '%';
        letterView.setBackgroundResource(2131231809);
        letterView.pressed = false;
        popupView.removeCallbacks(hidePopupTask);
        if (autoHide)
            popupView.postDelayed(hidePopupTask, 2000L);
        else
            popupView.setVisibility(View.INVISIBLE);
        if (selectionListener != null)
            selectionListener.onTriple(-1, null, null, null);
    }
}
