/*
 * Lays out personality tags as small TextViews in three horizontal tracks and keeps the data
 * behind them in dataList. There are two kinds of tag. Selectable tags, made by setTags, either
 * toggle a selected state capped by maxTagCount or open a find-user screen. Removable tags, made
 * by addTag and addTags, delete themselves when clicked. onMeasure groups the children in threes
 * and records each track's running width, and onLayout reads those widths to place each child
 * after the earlier ones in its track. Click results go to clickListener with code 1 for a toggle
 * and code 2 for a removal.
 */
package com.torleto.client.widget.personalityTag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.callback.TripleCallback;
import app.style.DrawableUtil;

import com.torleto.client.model.overt.UserPersonalityTagInfo;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.platform.tools.ResUtils;
import com.dravirix.packet.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalityTagLayout extends ViewGroup {
    private int horizontalDivider;
    private int verticalDivider;
    /**
     * Groups of up to three consecutive children, filled by onMeasure; the child at position j in
     * a group belongs to track j.
     */
    private List<List<View>> rows;
    /**
     * Running width of track 0 after each group, counting one horizontal divider per child; tracks
     * 1 and 2 use the two lists below in the same way.
     */
    private List<Integer> column0Widths;
    private List<Integer> column1Widths;
    private List<Integer> column2Widths;
    private Context context;

    /**
     * Set through setTagChildClickListener and called on every toggle or removal click, so it must
     * be set before any tag can be clicked.
     */
    TripleCallback clickListener = null;
    /**
     * Selection cap that the selectable-tag click handler checks against selectedCount.
     */
    private int maxTagCount = 15;
    /**
     * Count compared with maxTagCount. It starts at 1 and changes only through clicks and
     * setUserTagMaxCountIndex, not through selectTags or resetAndSelectTags. With the defaults, 14
     * tags can be selected before the limit tip appears.
     */
    private int selectedCount = 1;
    /**
     * Both flags are read when a tag view is created, so they must be set before setTags or addTag
     * if they are to affect those tags.
     */
    private boolean clickEnabled = true;
    private boolean findUserClickEnabled = true;

    /**
     * Returns the list field itself, so changes a caller makes to it are seen by this view.
     */
    public List<UserPersonalityTagInfo> getDataList() {
        return this.dataList != null ? this.dataList : null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Current x offset of each of the three tracks. Each starts at 0 and, after each child,
        // moves to the running width stored for that track and group.
        int[] heightArr = {0,0,0};
        int rowCount = this.rows.size();
        for(int i = 0 ; i < rowCount ; i++){
            List<View> row = rows.get(i);
            int colCount = row.size();
            // Resets for each group, so a child's vertical position depends only on the heights of
            // the children before it in the same group.
            int top = 0;

            for(int j = 0 ; j < colCount ; j++){
                View child = row.get(j);
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                // Example with horizontalDivider 10: if track 0 holds children 50 and 60 wide,
                // column0Widths is [60, 130]. The first child is then placed from x 10 to 60 and
                // the second from x 70 to 130.
                child.layout( heightArr[j]+horizontalDivider ,top+verticalDivider ,  heightArr[j]+horizontalDivider +childWidth ,  top+verticalDivider+childHeight);
                top += verticalDivider+childHeight;

                // The group index i also indexes the width lists, because each group adds one
                // entry to the list of every track it has a child in.
                if(j == 0){
                    heightArr[j] = column0Widths.get(i);
                }else if(j == 1) {
                    heightArr[j] = column1Widths.get(i);
                }else if(j == 2) {
                    heightArr[j] = column2Widths.get(i);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The lists are rebuilt on every measure pass, because onLayout reads them right after.
        this.rows.clear();
        this.column0Widths.clear();
        this.column1Widths.clear();
        this.column2Widths.clear();

        int[] widthArr = {0,0,0};

        List<View> rowViews = new ArrayList<>();

        // Child i goes to group i / 3 and track i % 3; for example, child 4 lands in group 1,
        // track 1.
        int childCount = getChildCount();

        int longestWidth = 0;
        int longestHeight = 0;
        for (int i=0; i < this.getChildCount(); i++){
            View child = getChildAt(i);
            this.measureChild(child,  widthMeasureSpec, heightMeasureSpec);
            int paddingX = horizontalDivider;
            int paddingY = verticalDivider;
            int childWidth = child.getMeasuredWidth()+paddingX;
            int childHeight = child.getMeasuredHeight()+paddingY;

            // From child 3 onward, a child with i % 3 == 0 closes the current group and opens a
            // new one. Every child adds its width plus divider to its track's total.
            if(i > 2) {
                int mod = i % 3;
                if (mod == 0) {
                    widthArr[0] += childWidth;
                    this.column0Widths.add(widthArr[0]);

                    this.rows.add(rowViews);
                    longestWidth = Math.max(widthArr[0], longestWidth);

                    rowViews = new ArrayList<>();
                    rowViews.add(child);

                } else {
                    if (mod == 1) {
                        widthArr[1] += childWidth;
                        this.column1Widths.add(widthArr[1]);
                    } else if (mod == 2) {
                        widthArr[2] += childWidth;
                        this.column2Widths.add(widthArr[2]);
                    }

                    longestWidth = Math.max(widthArr[mod], longestWidth);
                    rowViews.add(child);
                }
            }else{
                // The first three children start the running widths. Only the first one sets the
                // height, as three times its own height plus divider.
                if (i == 0) {
                    widthArr[0] = childWidth;
                    this.column0Widths.add(widthArr[0]);
                    longestHeight = childHeight * 3;
                }
                else if (i == 1) {
                    widthArr[1] = childWidth;
                    this.column1Widths.add(widthArr[1]);
                }
                else if (i == 2) {
                    widthArr[2] = childWidth;
                    this.column2Widths.add(widthArr[2]);
                }
                longestWidth = Math.max(widthArr[i % 3], longestWidth);
                rowViews.add(child);
            }
            // The last child closes the open group, which may hold fewer than three children. With
            // no children, rows stays empty and both measured sizes are 0 unless the spec is
            // EXACTLY.
            if(i == childCount - 1) {
                this.rows.add(rowViews);
            }
        }
        // Width is the widest track total and height is the one taken from the first child, unless
        // the parent gives an exact size.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : longestWidth,
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : longestHeight);
    }

    public void setHorizontalDiver(int horizontalDiver) {
        this.horizontalDivider = horizontalDiver;
    }


    public void setIsFindUserOnClick(boolean isFindUserOnClick) {
        this.findUserClickEnabled = isFindUserOnClick;
    }

    public void setIsOnClick(boolean isOnClick){
        this.clickEnabled = isOnClick;
    }

    public void setTagChildClickListener(TripleCallback listener) {
        this.clickListener = listener;
    }

    public void setUserTagMaxCount(int max) {
        this.maxTagCount = max;
    }

    public void setUserTagMaxCountIndex(int index) {
        this.selectedCount = index;
    }

    public void setVerticalDiver(int verticalDiver) {
        this.verticalDivider = verticalDiver;
    }

    public PersonalityTagLayout(Context context) {
        this(context, null);
    }

    public PersonalityTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private List<UserPersonalityTagInfo> dataList = new ArrayList<>();
    /**
     * Palette indexed by the random value in the tag creators; (int) (Math.random() * 11) yields 0
     * to 10, which covers all 11 entries.
     */
    private String[] colors = new String[] {"", "", "", "", "", "", "", "", "", "", "#DADADA"};

    public PersonalityTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.rows = new ArrayList<>();
        this.column0Widths = new ArrayList<>();
        this.column1Widths = new ArrayList<>();
        this.column2Widths = new ArrayList<>();

        // Index 0 of the styleable array sets horizontalDivider and index 1 sets verticalDivider,
        // each converted from a dimension to an int; any other attribute is ignored.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PersonalityTagLayout, defStyleAttr, 0);

        int count = array.getIndexCount();

        for (int i = 0; i < count; i++) {
            int attr = array.getIndex(i);

            switch (attr) {
                case 0:
                    this.horizontalDivider = (int) array.getDimension(i, (float) 0);
                    break;

                case 1:
                    this.verticalDivider = (int) array.getDimension(i, (float) 0);
                    break;
            }
        }
        array.recycle();
    }

    /**
     * Removes the data entry whose m_id matches, then any child whose plain view tag holds that
     * id. Only removable tags set the plain tag, so selectable tags keep their views.
     */
    public void removeTag(UserPersonalityTagInfo tag){
         if(this.dataList != null) {
            for (int i = 0; i < this.dataList.size(); i++) {
                if (this.dataList.get(i).m_id == tag.m_id) {
                    this.dataList.remove(i);
                    for (int j = 0; j < getChildCount(); j++) {
                        if (getChildAt(j).getTag() != null && tag.m_id == (long) (Long) getChildAt(j).getTag()) {
                            removeView(getChildAt(j));
                        }
                    }
                }
            }
        }
    }

    /**
     * Selecting fills the background and stroke with the current text color and then turns the
     * text white, so it relies on the tag being unselected at the time. Deselecting restores the
     * palette color from the hint color, which createSelectableTag sets to the same value, over a
     * white20 fill.
     */
    public void setTagSelected(TextView text , boolean isSelected){
        if(isSelected){
            GradientDrawable myGrad = (GradientDrawable) text.getBackground();
            myGrad.setStroke(1, text.getCurrentTextColor());
            myGrad.setColor(text.getCurrentTextColor());
            text.setTextColor(getResources().getColor(R.color.white));
        }else{
            GradientDrawable myGrad = (GradientDrawable) text.getBackground();
            myGrad.setStroke(1, text.getCurrentHintTextColor());
            myGrad.setColor(getResources().getColor(R.color.white20));
            text.setTextColor(text.getCurrentHintTextColor());
        }
    }

    /**
     * When clearOthers is true, every selectable tag, found by its key_data_obj tag, is first
     * drawn and marked as unselected; then the given tags are selected.
     */
    public void resetAndSelectTags(List<UserPersonalityTagInfo> selectedList , boolean clearOthers) {
        if(clearOthers){
            for(int i=0;i<getChildCount();i++){
                if(getChildAt(i) instanceof TextView && getChildAt(i).getTag(R.id.key_data_obj) != null){
                    setTagSelected((TextView)getChildAt(i), false);
                    getChildAt(i).setTag(R.id.key_data_tagIsSelect,false);
                }
            }
        }
        selectTags(selectedList);

    }

    /**
     * Appends the data, then one removable tag per entry with a random palette color.
     */
    public void addTags(List<UserPersonalityTagInfo> data){
        this.dataList.addAll(data);
        if(this.dataList != null){
            for(UserPersonalityTagInfo info : data){
                addView(createRemovableTag(info , (int) (Math.random() * 11)));
            }
        }
    }

    /**
     * Matches each given tag to children by the id stored under key_data_obj and marks those
     * children selected; a null or empty list does nothing.
     */
    public void selectTags(List<UserPersonalityTagInfo> selectedList) {
        if(selectedList != null && selectedList.size() > 0) {
            for (UserPersonalityTagInfo tag : selectedList) {
                for (int i = 0; i < getChildCount(); i++) {
                    if(getChildAt(i) instanceof TextView && getChildAt(i).getTag(R.id.key_data_obj) != null) {
                        if ((long) (Long) getChildAt(i).getTag(R.id.key_data_obj) == tag.m_id) {
                            setTagSelected((TextView) getChildAt(i), true);
                            getChildAt(i).setTag(R.id.key_data_tagIsSelect,true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends the data and a removable tag view whether or not the entry is already in dataList.
     */
    public void addTag(UserPersonalityTagInfo data){
        if(this.dataList != null && this.dataList.indexOf(data) < 0){
            this.dataList.add(data);
            addView(createRemovableTag(data , (int) (Math.random() * 11)));
        }else{
            this.dataList.add(data);
            addView(createRemovableTag(data , (int) (Math.random() * 11)));
        }
    }

    /**
     * When isAdd is false, existing data and views are cleared first. Either way, selectable tag
     * views are created only for the passed list, not for entries already held.
     */
    public void setTags(List<UserPersonalityTagInfo> dataList , boolean isAdd){
        if(isAdd){
            this.dataList.addAll(dataList);
        }else{
            clearTags();
            this.dataList.addAll(dataList);
        }
        if(this.dataList != null) {
            for (UserPersonalityTagInfo info : dataList) {
                addView(createSelectableTag(info, (int) (Math.random() * 11)));
            }
        }
    }

    /**
     * Removes every child view, whichever kind of tag it is.
     */
    public void clearTags() {
        this.dataList.clear();
        removeViews(0,getChildCount());
    }

    /**
     * index must be 0 to 10 to pick a palette entry. The tag stores its m_id under key_data_obj
     * and its state under key_data_tagIsSelect, which selectTags and the click handler read.
     */
    public TextView createSelectableTag(final UserPersonalityTagInfo info , int index){
        final TextView text = new TextView(this.context);
        text.setPadding(20,5,20,5);
        text.setBackgroundResource(R.drawable.shape_white_5);
        GradientDrawable myGrad = (GradientDrawable) text.getBackground();
        myGrad.setStroke(1, DrawableUtil.parseColor(colors[index]));
        myGrad.setColor(getResources().getColor(R.color.white20));
        text.setTextSize(12);
        text.setTextColor(DrawableUtil.parseColor(colors[index]));
        // The hint color keeps the palette color, so setTagSelected can restore it after a
        // selection has turned the text white.
        text.setHintTextColor(DrawableUtil.parseColor(colors[index]));
        text.setText(info.m_name);
        text.setTag(R.id.key_data_obj, info.m_id);
        text.setTag(R.id.key_data_tagIsSelect, false);

        if(this.clickEnabled) {
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag(R.id.key_data_tagIsSelect) != null) {
                        boolean select = (boolean) v.getTag(R.id.key_data_tagIsSelect);
                        if (select) {
                            selectedCount--;
                            setTagSelected(text, !select);
                            v.setTag(R.id.key_data_tagIsSelect, !select);
                        } else {
                            // A selection is refused with a tip dialog once selectedCount reaches
                            // maxTagCount; deselecting is never refused.
                            if (selectedCount >= maxTagCount) {
                                Dialogs.showTipDialog( context , ResUtils.formatResString(R.string.tag_select_max_tip));
                                return;
                            }
                            selectedCount++;
                            setTagSelected(text, !select);
                            v.setTag(R.id.key_data_tagIsSelect, !select);
                        }
                        // Reports code 1 with the tag data and its new selected state.
                        clickListener.onTriple(1, info, !select, null);
                    }
                }
            });
        }else{
            // When toggling is off, a click can instead open the tag find-user screen with the
            // tag's id and name.
            if(this.findUserClickEnabled) {
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.getInstance().open(ViewType.VTagFindUser, context ,
                                IntentFactory.intentTagName(info.m_id, info.m_name) );
                    }
                });
            }
        }
        return text;
    }

    /**
     * The tag is filled with its palette color and has white text. It stores m_id as its plain
     * view tag so that removeTag can find it.
     */
    public TextView createRemovableTag(final UserPersonalityTagInfo info, int index) {
        final TextView text = new TextView(this.context);
        text.setPadding(20,5,20,5);
        text.setBackgroundResource(R.drawable.shape_white_5);
        GradientDrawable myGrad = (GradientDrawable) text.getBackground();
        myGrad.setStroke(1, DrawableUtil.parseColor(colors[index]));
        myGrad.setColor(DrawableUtil.parseColor(colors[index]));
        text.setTextSize(12);
        text.setTextColor(getResources().getColor(R.color.white));
        text.setText(info.m_name+"");
        text.setTag(info.m_id);

        if(this.clickEnabled) {
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only while the entry is still in dataList, as found by indexOf. It then
                    // drops the entry and the view, lowers selectedCount and reports code 2 with
                    // no data.
                    if (dataList.indexOf(info) > -1) {
                        selectedCount--;
                        dataList.remove(info);
                        removeView(v);
                        clickListener.onTriple(2, null, null, null);
                    }
                }
            });
        }
        return text;
    }
}
