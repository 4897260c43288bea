/*
 * Builds a horizontally scrolling row of 66-unit square tiles: a leading "more" tile followed by
 * one tile per topic. setItems copies the given topics, empties the row and rebuilds it through
 * addMoreButton and addTopicView, which inflate the same item layout and differ only in text,
 * image, margin and click target. The "more" tile opens the topic list screen for a result, and
 * each topic tile opens that topic's index screen.
 */
package com.torleto.client.widget;

import com.torleto.client.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.ViewType;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityTopicList extends HorizontalScrollView {
    /**
     * Horizontal row holding every tile; it is the scroll view's single child with a fixed height
     * of 66 scaled units.
     */
    LinearLayout topicContainer;

    /**
     * Copy of the last non-empty list passed to setItems; getSize reports its length.
     */
    ArrayList<TopicInfo> topics = null;

    public CommunityTopicList(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Reached more than once from the attribute constructors; the null check keeps the row from
     * being created twice.
     */
    private void initViews(Context context) {
        if (topicContainer == null) {
            topics = new ArrayList<>();
            topicContainer = new LinearLayout(context);
            topicContainer.setOrientation(LinearLayout.HORIZONTAL);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(66));
            topicContainer.setLayoutParams(layoutParams);
            addView(topicContainer);
        }
    }

    public int getSize() {
        if (topics == null) {
            return 0;
        }
        return topics.size();
    }

    public CommunityTopicList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initViews(context);
    }

    public CommunityTopicList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void setItems(List<TopicInfo> topics) {
        // Null or empty input is ignored, so the tiles from the previous call stay on screen.
        if (topics != null && topics.size() > 0) {
            this.topics = new ArrayList<>(topics);
            topicContainer.removeAllViews();
            // Added before the topics so it always sits first; with three topics the row holds
            // four tiles.
            addMoreButton();
            for (TopicInfo it : topics) {
                addTopicView(it);
            }
        }
    }

    private void addMoreButton() {
        RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_view_load, null);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ScreenUtils.scale(66), ScreenUtils.scale(66));
        itemView.setLayoutParams(llp);
        RelativeLayout itemContainer = itemView.findViewById(R.id.container_load);
        TextView tvTag = itemView.findViewById(R.id.tv_community_tag);
        TextView tvName = itemView.findViewById(R.id.tv_community_name);
        RoundImageView imgLogo = itemView.findViewById(R.id.img_community_logo);
        imgLogo.setCornerRadii(5, 5, 5, 5);
        // The type label is hidden on this tile; topic tiles show it.
        tvTag.setVisibility(View.GONE);
        tvName.setText(ResUtils.getString(R.string.a_more));
        imgLogo.setImageDrawable(ResUtils.getDrawable(R.drawable.default_logo));
        itemContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = IntentFactory.intentTypeId(2, 0);
                // The cast requires the view's context to be an Activity; 179 is the request code
                // that Activity receives with the result.
                ActivityNavigator.getInstance().openForResult(ViewType.VCircleTopicList, (Activity) getContext(), intent, 179);
            }
        });

        topicContainer.addView(itemView);
    }

    private void addTopicView(final TopicInfo t) {
        RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_view_load, null);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ScreenUtils.scale(66), ScreenUtils.scale(66));
        // The left margin separates each topic tile from the tile before it; the more tile has
        // none.
        llp.leftMargin = ScreenUtils.scale(5);
        itemView.setLayoutParams(llp);
        RelativeLayout itemContainer = itemView.findViewById(R.id.container_load);
        TextView tvTag = itemView.findViewById(R.id.tv_community_tag);
        TextView tvName = itemView.findViewById(R.id.tv_community_name);
        RoundImageView imgLogo = itemView.findViewById(R.id.img_community_logo);
        imgLogo.setCornerRadii(5, 5, 5, 5);
        tvName.setText(t.name);
        tvTag.setText("话题");
        // The logo is requested at the tile's own scaled size.
        ImageLoadHelper.loadResizedNoFade(getContext(), imgLogo, t.logoUrl, ScreenUtils.scale(66), ScreenUtils.scale(66));
        itemContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // t is final so each listener opens the topic its tile was built for.
                Intent intent = IntentFactory.intentFromGroup(t);
                ActivityNavigator.getInstance().open(ViewType.VCoterieTopicIndex, getContext(), intent);
            }
        });

        topicContainer.addView(itemView);

    }
}
