/*
 * A four-tab ranking selector inflated from item_rank_top. It reports taps as codes 0 to 3 through
 * a CodeCallback and restyles the tabs for whatever index setType receives. During construction,
 * initView finds the tabs, then updateStatusView reads the rank type from SettingsDao to decide
 * whether the fourth tab shows and which shape the third tab takes. Finally bindClicks attaches
 * one shared listener to all four tabs. rankStatus is read only at construction and setType reuses
 * it, so a later settings change does not reach this view.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.callback.CodeCallback;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.storage.SettingsDao;
import com.torleto.platform.tools.ResUtils;

public class RankTopTabLayout extends LinearLayout {

    private int rankStatus = 0;//头条榜开关，2开启
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;
    private TextView fourthTab;
    private CodeCallback listener;

    public RankTopTabLayout(Context context) {
        super(context);
        initView();
    }

    public RankTopTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RankTopTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void updateStatusView(){
        // When the setting is 2, the fourth tab is shown and the third tab gets the right-end
        // drawable; any other value hides the fourth tab and gives the third the plain drawable.
        rankStatus = SettingsDao.getRankType();
        if(rankStatus == 2){
            // The fourth tab's label is head_line when the user loaded for
            // UserSession.SYSTEM_USER_ID has status 2, and head_line_fade otherwise.
            if(CallDataHolder.getInstance().loadUser(UserSession.SYSTEM_USER_ID, true).status == 2){
                fourthTab.setText(R.string.head_line);
            }else{
                fourthTab.setText(R.string.head_line_fade);
            }
            fourthTab.setVisibility(VISIBLE);
            thirdTab.setBackground(ResUtils.getDrawable(R.drawable.shape_top_blue_right));
        }else{
            fourthTab.setVisibility(GONE);
            thirdTab.setBackground(ResUtils.getDrawable(R.drawable.shape_top_blue));
        }
    }

    private void bindClicks(){
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maps each tab id to a code in layout order (top 0, down 1, active 2, days 3).
                // The callback field is read at click time, so setListener may come before or
                // after construction, and taps are dropped while it is null.
                switch (view.getId()){
                    case R.id.tv_top_rank:
                        if(RankTopTabLayout.this.listener != null){
                            RankTopTabLayout.this.listener.onCode(0,null);
                        }
                        break;
                    case R.id.tv_down_rank:
                        if(RankTopTabLayout.this.listener != null){
                            RankTopTabLayout.this.listener.onCode(1,null);
                        }
                        break;
                    case R.id.tv_active_rank:
                        if(RankTopTabLayout.this.listener != null){
                            RankTopTabLayout.this.listener.onCode(2,null);
                        }
                        break;
                    case R.id.tv_days_top:
                        if(RankTopTabLayout.this.listener != null){
                            RankTopTabLayout.this.listener.onCode(3,null);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        firstTab.setOnClickListener(listener);
        secondTab.setOnClickListener(listener);
        thirdTab.setOnClickListener(listener);
        fourthTab.setOnClickListener(listener);
    }

    public void setListener(CodeCallback listener) {
        this.listener = listener;
    }

    public void setType(int type){
        // The selected index gets the stroke drawable and white text, and every other tab gets the
        // filled drawable and blue text. For example, setType(1) marks the second tab and leaves
        // the first, third and fourth unselected. A value outside 0 to 3 leaves all four
        // unselected.
        firstTab.setBackground(ResUtils.getDrawable(type == 0 ? R.drawable.shape_top_blue_left_stroke : R.drawable.shape_top_blue_left));
        firstTab.setTextColor(ResUtils.getColor(type == 0 ? R.color.white : R.color.blue5699f6));
        secondTab.setBackground(ResUtils.getDrawable(type == 1 ? R.drawable.shape_top_blue_right_stroke : R.drawable.shape_top_blue_right));
        secondTab.setTextColor(ResUtils.getColor(type == 1 ? R.color.white : R.color.blue5699f6));
        // Repeats the shape choice made in updateStatusView, so the third tab's outline stays
        // consistent with whether the fourth tab is visible.
        if(rankStatus == 2){
            thirdTab.setBackground(ResUtils.getDrawable(type == 2 ? R.drawable.shape_top_blue_right_stroke : R.drawable.shape_top_blue_right));
        }else{
            thirdTab.setBackground(ResUtils.getDrawable(type == 2 ? R.drawable.shape_top_blue_stroke : R.drawable.shape_top_blue));
        }
        thirdTab.setTextColor(ResUtils.getColor(type == 2 ? R.color.white : R.color.blue5699f6));
        fourthTab.setBackground(ResUtils.getDrawable(type == 3 ? R.drawable.shape_top_blue_stroke : R.drawable.shape_top_blue));
        fourthTab.setTextColor(ResUtils.getColor(type == 3 ? R.color.white : R.color.blue5699f6));
    }

    private void initView(){
        View view = inflate(getContext(), R.layout.item_rank_top, this);
        firstTab = view.findViewById(R.id.tv_top_rank);
        secondTab = view.findViewById(R.id.tv_down_rank);
        thirdTab = view.findViewById(R.id.tv_active_rank);
        fourthTab = view.findViewById(R.id.tv_days_top);

        // Must follow the findViewById calls, since both methods dereference the tab fields.
        updateStatusView();
        bindClicks();
    }
}
