/*
 * Wraps a PersonalityTagLayout inside the inflated tag_view layout and passes every tag call on to
 * it. Each constructor calls initView, which inflates tag_view into this LinearLayout and keeps
 * the PersonalityTagLayout found under finance_tag_group. All the other methods hand their
 * arguments straight through, so their rules and ordering are those of the inner layout.
 */
package com.torleto.client.widget.personalityTag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.callback.TripleCallback;

import com.torleto.client.model.overt.UserPersonalityTagInfo;
import com.dravirix.packet.R;

import java.util.List;

public class PersonalityTagScrollView extends LinearLayout {

    private PersonalityTagLayout tagLayout;
    private Context context;

    public PersonalityTagScrollView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * The layout is inflated with this view as parent, so its children are attached here.
     * tagLayout is null if the layout has no finance_tag_group view.
     */
    private void initView() {
        View root = View.inflate(this.context, R.layout.tag_view, this);
        HorizontalScrollView scrollView = (HorizontalScrollView) root.findViewById(R.id.HorizontalScrollView);
        this.tagLayout = (PersonalityTagLayout) root.findViewById(R.id.finance_tag_group);
    }

    public void removeTag(UserPersonalityTagInfo data) {
        this.tagLayout.removeTag(data);
    }

    public List<UserPersonalityTagInfo> getDataList() {
        return this.tagLayout.getDataList();
    }

    public void setTagChildClickListener(TripleCallback listener) {
        this.tagLayout.setTagChildClickListener(listener);
    }

    public void setUserTagMaxCount(int maxCount) {
        this.tagLayout.setUserTagMaxCount(maxCount);
    }

    /**
     * Sets the starting selected count in the inner layout, not its maximum.
     */
    public void setUserTagMaxCountIndex(int maxTagCount) {
        this.tagLayout.setUserTagMaxCountIndex(maxTagCount);
    }

    public void selectTags(List<UserPersonalityTagInfo> selectList){
        this.tagLayout.selectTags(selectList);
    }

    /**
     * isSingleSelected is passed as clearOthers, so true deselects every selectable tag before the
     * given ones are selected.
     */
    public void resetAndSelectTags(List<UserPersonalityTagInfo> selectList , boolean isSingleSelected){
        this.tagLayout.resetAndSelectTags(selectList, isSingleSelected);
    }

    public PersonalityTagScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }

    /**
     * When isAdd is false, the inner layout clears its tags and data first.
     */
    public void setTags(List<UserPersonalityTagInfo> dataList, boolean isAdd) {
        this.tagLayout.setTags(dataList,isAdd);
    }

    public void addTags(List<UserPersonalityTagInfo> data) {
        this.tagLayout.addTags(data);

    }

    public void addTag(UserPersonalityTagInfo data) {
        this.tagLayout.addTag(data);
    }


    public PersonalityTagScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        initView();
    }
}
