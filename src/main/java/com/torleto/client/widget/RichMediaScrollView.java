/*
 * Scrollable rich-text editor that interleaves text editors and image items in one vertical
 * LinearLayout, which the two-argument constructor builds and adds as the scroll view's child.
 * Inserting media splits the current editor at its cursor into the text before it, an image item,
 * and a new editor holding the text after it; closing an image merges the editors around it back
 * together. currentEditText is the shared insertion point, moved by the focus listener, by inserts
 * and by merges. The operate listener hears code 0 with the newly focused editor and code 1 with
 * the running media count. refreshFormatResult walks the children in order to build the list of
 * text and media messages that callers read with getFormatResult.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.callback.CodeCallback;

import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.list.TextMessage;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.face.EmojiEditText;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

public class RichMediaScrollView extends ScrollView {
    /**
     * Counter for view ids: every editor, root layout, media item and cover label takes the next
     * value, so ids among root children stay distinct, which indexOfChildId depends on.
     */
    int nextViewId = 2131296338;
    private Context context;
    private LinearLayout rootLayout;
    /**
     * Editor that receives the next media insertion; it is updated on focus, after each insert,
     * and when a merge removes the editor it pointed to.
     */
    private EmojiEditText currentEditText;
    /**
     * True only while insertMediaAtCursor rebuilds the children, so focus changes fired in the
     * meantime neither move currentEditText nor reach the listener.
     */
    private boolean isInsertingMedia=false;
    /**
     * Most images that may be marked as cover; with the default of 1, marking a new image moves
     * the cover away from the old one (see toggleCover).
     */
    private int coverLimit = 1;
    private int coverCount = 0;
    /**
     * Text messages and media infos in on-screen order, filled by collectFormatResult.
     */
    ArrayList<TextMessage> formatResult = new ArrayList<>(10);
    /**
     * Media items counted by the last collect, unlike mediaCount, which rises on each insert and
     * falls on each close.
     */
    int formatMediaCount = 0;
    int mediaCount = 0;

    public RichMediaScrollView(Context context) {
        super(context);
        this.context = context;

    }

    /**
     * Builds a fresh full-width editor with a unique id and the shared focus listener; callers
     * must add it to rootLayout themselves.
     */
    private EmojiEditText getEditText() {
        ViewGroup.LayoutParams childParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        EmojiEditText et_content = new EmojiEditText(context);
        et_content.setId(nextViewId++);
        et_content.setBackground(null);
        et_content.setTextColor(ResUtils.getColor(2131099661));
        et_content.setHintTextColor(ResUtils.getColor(2131099678));
        et_content.setTextSize(16);
        et_content.setLayoutParams(childParams);
        et_content.setFocusable(true);
        et_content.setHint(2131690721);
        et_content.setGravity(Gravity.TOP | Gravity.LEFT);
        et_content.setFocusableInTouchMode(true);
        et_content.setOnFocusChangeListener(focusChangeListener);

        return et_content;
    }

    /**
     * Returns null when rootLayout has no children.
     */
    private View getRootLastChild() {
        return rootLayout.getChildAt(rootLayout.getChildCount()-1);
    }
    /**
     * Switches the last child's height between filling the parent and wrapping its content by
     * changing its existing layout params in place.
     */
    private void setRootLastChildFullStatus(boolean isFull) {
        getRootLastChild().getLayoutParams().height = isFull ?  ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getFormatMediaCount() {
        return formatMediaCount;
    }

    public ArrayList<TextMessage> getFormatResult() {
        return formatResult;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    /**
     * Creates a new root holding one empty editor and makes both of them current, replacing any
     * earlier rootLayout; a tap on the root's empty area refocuses the current editor.
     */
    public LinearLayout getRlRootView() {
        currentEditText = getEditText();
        currentEditText.setText("");
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout = new LinearLayout(context);
        rootLayout.setId(nextViewId++);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(rootParams);
        rootLayout.addView(currentEditText);
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentEditText.requestFocus();
            }
        });
        return rootLayout;
    }

    /**
     * Changes only the limit; covers that are already marked stay marked.
     */
    public void setCoverNum(int coverNum) {
        this.coverLimit = coverNum;


    }


    /**
     * Builds one media item: the image filling the row, a cover toggle label at the top left
     * tagged "0", and a close button at the top right. The children must stay in this order,
     * because toggleCover and collectFormatResult expect to find the image before the label.
     */
    private RelativeLayout createMediaItem(String filePath) {
        //父布局
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //子布局
        final RelativeLayout container = new RelativeLayout(context);
        container.setId(nextViewId++);
        container.setLayoutParams(params);

        final UpLoadImageView imageView = new UpLoadImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(params);
        imageView.setPath(filePath);

        container.addView(imageView, params);

        final int paddingLR = ScreenUtils.scale(10);
        final int paddingTB = ScreenUtils.scale(5);
        //设置封面布局参数
        final RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //在上方居左
        coverParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        coverParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        coverParams.leftMargin = paddingLR;
        coverParams.topMargin = paddingLR;
        final TextView coverView = new TextView(context);
        coverView.setId(nextViewId++);
        coverView.setTag("0");
        coverView.setText(2131690907);
        coverView.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        coverView.setBackground(ResUtils.getDrawable(imageView.isCover() ? 2131231616 : 2131231615));
        coverView.setLayoutParams(coverParams);
        container.addView(coverView);
        coverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the container id so toggleCover can skip this item when it clears covers
                // elsewhere.
                toggleCover(container.getId(), (TextView) v, imageView);
            }
        });

        //设置关闭按钮布局为右上角

        final RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        //设置右侧关闭按钮
        ImageView closeView = new ImageView(context);
        closeParams.topMargin = paddingLR;
        closeParams.rightMargin = paddingLR;
        closeView.setImageResource(2131231275);
        closeView.setLayoutParams(closeParams);
        container.addView(closeView);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When an item sits between two editors, closing it merges them: for editor A,
                // image, editor B, B's content goes into A through insertFromEditText and B is
                // removed; if B was the insertion point, A takes over that role and gets focus.
                int delChildIndex = indexOfChildId(container.getId());
                // At index 0 there is nothing above to merge into, so only the container is
                // removed.
                if (delChildIndex > 0 && delChildIndex < rootLayout.getChildCount()) {
                    View beforeView = rootLayout.getChildAt(delChildIndex - 1);
                    View afterView = null;
                    if (beforeView instanceof EmojiEditText) {
                        afterView = rootLayout.getChildAt(delChildIndex + 1);
                        if (afterView instanceof EmojiEditText) {
                            ((EmojiEditText) beforeView).insertFromEditText((EditText) afterView);
                        } else {
                            afterView = null;
                        }
                    }
                    if (afterView != null) {
                        rootLayout.removeView(afterView);
                        if (afterView == currentEditText) {
                            currentEditText = (EmojiEditText) beforeView;
                            currentEditText.requestFocus();
                        }
                    }
                }
                rootLayout.removeView(container);
                // Decrements the field and reports the new count with code 1, the same code an
                // insert sends.
                int mediaCount = --RichMediaScrollView.this.mediaCount;
                if (operateListener != null) {
                    operateListener.onCode(1, mediaCount);
                }

            }
        });
        ImageLoadHelper.loadSizedObject(context, imageView, filePath, 0, 0);
        return container;
    }

    private void addRootView() {
        addView(getRlRootView());

    }


    /**
     * Flips the cover state of one item. Unmarking always succeeds. Marking succeeds while
     * coverCount is under coverLimit. At the limit with coverLimit above 1, a tip dialog is shown
     * and nothing changes. At the limit with coverLimit of 1, the item is marked and the first
     * other cover found is cleared, so coverCount goes from 1 to 2 and back to 1.
     */
    private void toggleCover(int id, TextView v, UpLoadImageView imageView) {
        if (imageView.isCover()) {
            v.setText(2131690907);
            v.setTextColor(Color.BLACK);
            v.setBackground(ResUtils.getDrawable(2131231615));
            imageView.setCover(false);
            coverCount--;
        } else {
            if (coverCount < coverLimit) {
                v.setTextColor(Color.WHITE);
                v.setText(2131690909);
                v.setBackground(ResUtils.getDrawable(2131231616));
                imageView.setCover(true);
                coverCount++;
            } else {
                if (coverLimit > 1) {
                    Dialogs.showTipDialog(context, ResUtils.formatResString(2131690908, new Object[]{}));
                } else {
                    v.setTextColor(Color.WHITE);
                    v.setText(2131690909);
                    v.setBackground(ResUtils.getDrawable(2131231616));
                    imageView.setCover(true);
                    coverCount++;
                    int childCount = rootLayout.getChildCount();

                    // Scans root children for other media items, skipping the one whose id was
                    // passed in.
                    for (int i = 0; i < childCount; i++) {
                        View childView = rootLayout.getChildAt(i);
                        boolean hasBreak = false;
                        if (childView instanceof RelativeLayout) {
                            if (childView.getId() == id) {
                                continue;
                            }
                            RelativeLayout layout = (RelativeLayout) childView;
                            int itemCount = layout.getChildCount();
                            // Depends on each item's image coming before its label: a non-cover
                            // image breaks out before its label is touched, while a cover image is
                            // cleared first and its label is reset next.
                            for (int t = 0; t < itemCount; t++) {
                                View itemChild = layout.getChildAt(t);
                                if (itemChild instanceof UpLoadImageView) {
                                    UpLoadImageView otherImageView = (UpLoadImageView) itemChild;
                                    if (otherImageView.isCover()) {
                                        otherImageView.setCover(false);
                                        hasBreak = true;
                                        coverCount--;
                                    } else {
                                        break;
                                    }
                                } else if (itemChild instanceof TextView && itemChild.getTag().equals("0")) {
                                    itemChild.setBackgroundResource(2131231615);
                                    TextView tempView = (TextView) itemChild;
                                    tempView.setText(2131690907);
                                    tempView.setTextColor(Color.BLACK);

                                }
                            }

                        }
                        // Stops after the first cleared cover, since under a limit of 1 only one
                        // other item can be marked.
                        if (hasBreak) {
                            break;
                        }
                    }
                }


            }
        }
    }


    public RichMediaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Builds the root layout and its first editor at once, so a view inflated from XML is
        // ready for typing.
        addRootView();

    }


    /**
     * Receives code 0 with the focused editor and code 1 with the media count; may be null.
     */
    CodeCallback operateListener = null;

    /**
     * Appends to formatResult without clearing it, which is why refreshFormatResult clears first.
     * Editors whose face text is null or empty add nothing. Each media item adds the info of its
     * first image and increments formatMediaCount.
     */
    private void collectFormatResult() {
        int childCount = rootLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = rootLayout.getChildAt(i);
            if (v instanceof EditText) {
                String value = FaceHelper.toFaceText(((EditText) v).getText());
                if (value != null && !value.isEmpty()) {
                    TextMessage item = new TextMessage();
                    item.markAsText();
                    item.setExtra(value);
                    formatResult.add(item);
                }
            } else if (v instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout) v;
                int itemCount = layout.getChildCount();
                for (int t = 0; t < itemCount; t++) {
                    View itemChild = layout.getChildAt(t);
                    if (itemChild instanceof UpLoadImageView) {
                        UpLoadImageView imageView = (UpLoadImageView) itemChild;
                        formatResult.add(imageView.getPaperRichInfo());
                        formatMediaCount++;
                        break;
                    }

                }
            }
        }
    }


    /**
     * Splits the current editor at its selection start. For the text "abcdef" with the cursor at
     * 2, the editor keeps "ab", the image goes right after it, and a new editor holding "cdef"
     * follows with focus and the cursor at 0. When no editor is current, only a warning is logged.
     */
    private void insertMediaAtCursor(String filePath) {
        if (currentEditText != null) {
            mediaCount++;

            // Copies the whole text before it is overwritten, so spans such as emoji carry over
            // into both halves.
            SpannableStringBuilder keepStr = new SpannableStringBuilder(currentEditText.getText());
            int keepIndex = currentEditText.getSelectionStart();

            // Index of the editor being split; the image goes in at +1 and the new editor at +2.
            int delChildIndex = indexOfChildId(currentEditText.getId());
            //获取根集合最后一个子视图
            getRootLastChild();
            isInsertingMedia=true;
            SpannableStringBuilder textBeforeCursor = new SpannableStringBuilder(keepStr.subSequence(0, keepIndex));
            currentEditText.setText(textBeforeCursor);
            rootLayout.addView(createMediaItem(filePath), delChildIndex + 1);
            EmojiEditText nextText = getEditText();
            SpannableStringBuilder textAfterCursor = new SpannableStringBuilder(keepStr.subSequence(keepIndex, keepStr.length()));
            nextText.setText(textAfterCursor);
            rootLayout.addView(nextText, delChildIndex + 2);
            isInsertingMedia=false;
            // Assigned directly because focus events were ignored during the rebuild; requestFocus
            // below runs after the flag is cleared, so the listener still fires with code 0.
            currentEditText = nextText;
            currentEditText.requestFocus();
            currentEditText.setSelection(0);
            if (operateListener != null) {
                operateListener.onCode(1, mediaCount);
            }

        } else {
            AppLogs.logWarning("focusView", "m_currentFocusEditText:" + currentEditText);
        }
    }

    /**
     * Linear search for the child with this id; if none matches, it falls back to the last child's
     * index. It expects rootLayout to have at least one child.
     */
    private int indexOfChildId(int id) {
        int index = 0;
        do {
            View v = rootLayout.getChildAt(index);
            if (v.getId() == id)
                return index;
            index++;
        } while (index < rootLayout.getChildCount());
        return rootLayout.getChildCount() - 1;
    }

    /**
     * Records the most recently focused editor as the insertion point and reports it with code 0;
     * it does nothing while media is being inserted.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if(isInsertingMedia){
                return;
            }
            if (hasFocus && view instanceof EmojiEditText) {
                currentEditText = (EmojiEditText) view;
                if (operateListener != null) {
                    operateListener.onCode(0, currentEditText);
                }
            }

        }
    };

    public void setOperateListener(CodeCallback operateListener) {
        this.operateListener = operateListener;

    }

    /**
     * Rebuilds the result from scratch on each call and always returns true.
     */
    public boolean refreshFormatResult() {
        formatResult.clear();
        formatMediaCount = 0;
        collectFormatResult();
        return true;
    }



    /**
     * Inserts the attachment's file at the cursor of the current editor.
     */
    public void onMediaInserted(MediaAttachment m) {
        insertMediaAtCursor(m.filePath);

    }


}
