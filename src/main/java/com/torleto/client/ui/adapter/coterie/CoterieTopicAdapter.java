/*
 * Lists TopicInfo rows, each with an icon, a title, a leader line and a follower count, plus one
 * extra view whose role depends on mode. In mode 1 the follow view is hidden and a check icon
 * marks the row whose id equals currentTopicId. In mode 2 the follow view is drawn in either a
 * followed or a not-followed style. convert reads currentTopicId and showFollowButton at bind
 * time, and neither setter notifies the adapter, so a change only appears when rows are bound
 * again.
 */
package com.torleto.client.ui.adapter.coterie;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.app.UserSession;
import com.torleto.client.cache.LocalCacheHub;
import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

public class CoterieTopicAdapter extends BaseQuickAdapter<TopicInfo, BaseViewHolder> {
    private int mode = 2;  // 1: shows a check mark on the current topic, 2: shows the follow button
    /**
     * While true every row is drawn as followed; when false, the state comes from the local cache.
     */
    private boolean showFollowButton = true;

    /**
     * The same list reference passed to the super constructor; getSize counts this list, not
     * getData.
     */
    private List<TopicInfo> topics;

    private long currentTopicId = 0;

    public CoterieTopicAdapter(@Nullable List<TopicInfo> data, int mode) {
        super(2131492980, data);
        this.mode = mode;
        topics = data;
    }

    private void bindTopic(BaseViewHolder viewHolder, TopicInfo topic){
        ImageLoadHelper.loadWithDefault(mContext,((ImageView) viewHolder.getView(2131296886)), topic.icoUrl );
        viewHolder.setText(2131297533, topic.title);
        // A null or empty leaderName falls back to a context string after the fixed prefix.
        viewHolder.setText(2131297531, ResUtils.getString(2131691037) +
                (topic.leaderName != null && !topic.leaderName.isEmpty() ? topic.leaderName : mContext.getString(2131690544)));
        // followNum is joined directly to a suffix string, so 12 becomes "12" followed by the
        // suffix.
        viewHolder.setText(2131297532, topic.followNum +ResUtils.getString(2131691361));
    }

    public void setShowFollowButton(boolean showFollowButton) {
        this.showFollowButton = showFollowButton;
    }

    public int getSize() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, TopicInfo topic) {
        bindTopic(viewHolder, topic);
        addClickListeners(viewHolder);
        TextView followView = ((TextView)viewHolder.getView(2131297569));
        // Any mode other than 1 or 2 leaves both the follow view and the check icon as they were
        // last bound.
        if(mode == 1){
            followView.setVisibility(View.GONE);
            viewHolder.getView(2131296873).setVisibility(topic.id == currentTopicId ? View.VISIBLE : View.GONE);
        }else if(mode ==2){
            followView.setVisibility(View.VISIBLE);
            // With showFollowButton true the row stays followed. When it is false, a positive
            // session user id reads the simple cache flag for topic.id, and an id of 0 or below
            // forces not followed.
            boolean followed = true;
            if(!showFollowButton){
                if(UserSession.userId.longValue() > 0){
                    followed = LocalCacheHub.getSimpleCache().getFlag(topic.id);
                }else{
                    followed = false;
                }
            }
            setFollowState(viewHolder, followed);
        }


    }
    private void addClickListeners(BaseViewHolder holder) {
        holder.addOnClickListener(2131297569);
    }

    /**
     * Both branches set the text, the colour and the background, so a recycled view never keeps
     * parts of the other style.
     */
    private void setFollowState(BaseViewHolder holder, boolean followed) {
        TextView textView = ((TextView)holder.getView(2131297569));
        if(followed){
            textView.setText(ResUtils.getString(2131690690));
            textView.setTextColor(ResUtils.getColorCompat(2131099678));
            textView.setBackground(ResUtils.getDrawable( 2131231224 ));
        }else{
            textView.setText(ResUtils.getString(2131690689));
            textView.setTextColor(ResUtils.getColorCompat(2131099673));
            textView.setBackground(ResUtils.getDrawable( 2131231225 ));
        }
    }

    public void setCurrentTopicId(long currentTopicId) {
        this.currentTopicId = currentTopicId;
    }


}
