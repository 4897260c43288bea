/*
 * Shows a vertical list of at most maxCount topic rows. Each row is inflated from a layout and
 * filled from a TopicInfo. Shown items are kept in an OrderedMap keyed by id, which lets addItem
 * skip duplicates and lets the click handlers find the item from the id stored as a view tag.
 * setItems clears the list and refills it through addItem, which keeps the map and the child views
 * in step. Taps and long presses are passed to CodeCallback listeners: code 1 with the item for a
 * row, or code 0 with null otherwise.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.json.OrderedMap;

import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.platform.tools.ResUtils;
import com.dravirix.packet.R;

import java.util.ArrayList;

public class CoterieTopicListView extends LinearLayout {
    /**
     * Upper bound on the number of rows; setMaxCount clamps it to at least 1.
     */
    private int maxCount = 5;
    Context context;
    /**
     * Items currently shown, keyed by id. Its size is the row-count guard in addItem, and it is
     * the lookup source for the click handlers, so it must be cleared together with the child
     * views.
     */
    OrderedMap<Long, TopicInfo> topicCache = null;
    CodeCallback clickListener = null;
    CodeCallback longClickListener = null;
    LayoutInflater inflater = null;
    boolean showIcon = true;

    public CoterieTopicListView(Context context) {
        super(context);
        initView(context);
    }

    public CoterieTopicListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView(context);
    }

    public CoterieTopicListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * setOnClickListener here gets an OnClickListener, so it resolves to View's overload rather
     * than the CodeCallback one below. Taps on the container itself carry no key2 tag and reach
     * clickListener as code 0 with null. The shared row params give full width, content height and
     * no margins.
     */
    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        topicCache = new OrderedMap<>(maxCount);
        setOnClickListener(itemClickListener);
        itemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(0, 0, 0, 0);

    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Clearing the cache here lets any caller of removeAllViews also reset the id bookkeeping, so
     * later addItem calls are not refused as duplicates or as over the limit.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        topicCache.clear();
    }

    /**
     * For example, 0 or -3 becomes 1.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount <= 1 ? 1 : maxCount;
    }

    /**
     * Drops the item when the list is full or its id is already shown. With maxCount 5 and five
     * items stored, a sixth is ignored. Before the first item, any leftover child views are
     * removed.
     */
    public void addItem(TopicInfo item) {
        if (topicCache.size() >= maxCount)
            return;

        if (topicCache.containsKey(item.id))
            return;
        if (topicCache.size() <= 0)
            removeAllViews();

        topicCache.putIfChanged(item.id, item);
        setItem(item);
    }

    public void setOnClickListener(CodeCallback l) {
        this.clickListener = l;
    }

    public void setOnLongClickListener(CodeCallback l) {
        this.longClickListener = l;
    }

    /**
     * A row has its id under key2, so it reports code 1 with the cached TopicInfo. A view without
     * the tag reports code 0 with null. Nothing happens when no callback is set.
     */
    OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag(R.id.key2) != null) {
                if (clickListener != null) {
                    clickListener.onCode(1, topicCache.get((
                            Long) v.getTag(R.id.key2)));
                }
            }else{
                if (clickListener != null) {
                    clickListener.onCode(0, null);
                }
            }
        }
    };


    /**
     * Uses the same codes as the click handler. Returning false leaves the long press unconsumed,
     * so the framework still performs a click on release and both callbacks can fire for one
     * press.
     */
    OnLongClickListener itemLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if(v.getTag(R.id.key2) != null) {
                if (longClickListener != null) {
                    longClickListener.onCode(1, topicCache.get((
                            Long) v.getTag(R.id.key2)));
                }
            }else{
                if (longClickListener != null) {
                    longClickListener.onCode(0, null);
                }
            }
            return false;
        }
    };

    LayoutParams itemLayoutParams;

    /**
     * The inflater is fetched once, on first use. The row is inflated without a parent, and
     * addView supplies itemLayoutParams instead. The id tag is what the two listeners read back.
     */
    private void setItem(TopicInfo item) {
        if (inflater == null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View vi = inflater.inflate(R.layout.item_notice_summary, null);
        vi.setTag(R.id.key2, item.id);
        TextView tvNoticeTitle = vi.findViewById(R.id.tv_notice_title);
        TextView tvNoticeFrom = vi.findViewById(R.id.tv_notice_from);
        TextView tvNoticeTime = vi.findViewById(R.id.tv_notice_time);
        ImageView thumbIcon = vi.findViewById(R.id.tv_notice_icon);

        CircleImageView headImage = vi.findViewById(R.id.head_image);
        TextView tvRead = vi.findViewById(R.id.tv_readed);


        // This only ever shows the icon; when showIcon is false, the layout's own default
        // visibility stays.
        if (showIcon) {
            thumbIcon.setVisibility(VISIBLE);
        }

        ImageLoadHelper.loadWithDefault(context, headImage, item.avatar);

        tvNoticeTitle.setText(item.title);
        // Prefixes the source with the "from" label and falls back to the private-user string when
        // the source is null or empty.
        tvNoticeFrom.setText(ResUtils.getString(R.string.label_from) + (item.source != null && !item.source.isEmpty() ? item.source : context.getString(R.string.label_private_user)));
        tvNoticeTime.setText(item.time + ResUtils.getString(R.string.label_published));
        // The tv_readed marker is shown only when readState is 0; any other value hides it.
        if (item.readState == 0) {
            tvRead.setVisibility(VISIBLE);
        } else {
            tvRead.setVisibility(GONE);
        }

        addView(vi, itemLayoutParams);
        vi.setOnClickListener(itemClickListener);
        vi.setOnLongClickListener(itemLongClickListener);
    }


    /**
     * Replaces all rows. The count is min(size, maxCount): 8 items with maxCount 5 add the first
     * 5. Duplicate ids among them are skipped by addItem, so fewer rows can result. A null or
     * empty list leaves the view empty.
     */
    public void setItems(ArrayList<TopicInfo> topicInfo) {
        removeAllViews();
        if (topicInfo != null && topicInfo.size() > 0) {
            int cnt = topicInfo.size() > getMaxCount() ? getMaxCount() : topicInfo.size();
            for (int i = 0; i < cnt; i++)
                addItem(topicInfo.get(i));
        }
    }
}
