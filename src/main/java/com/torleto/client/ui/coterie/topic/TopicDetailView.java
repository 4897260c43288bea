/*
 * Shows a read-only topic page built from a Section that arrives as JSON in the launching intent's
 * "topic_info" extra. The constructor inflates the layout and looks up the views, fills them from
 * the parsed topic, and then wires the back button, so every view field must be found before
 * loadTopic runs. The header strip shows the topic's products as overlapping user headers, and
 * each count is shown as a string resource label followed by its number.
 */
package com.torleto.client.ui.coterie.topic;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleto.client.R;

import app.json.JsonUtils;

import com.torleto.client.entity.room.detail.Section;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.UserHeaderOverlyList;
import com.torleto.platform.tools.ResUtils;

public class TopicDetailView extends DialogBaseController {
    private UserHeaderOverlyList headerList=null;
    private ImageView avatarView =null;
    private TextView titleView=null;
    private TextView descView=null;
    private TextView followCountView=null;
    private TextView replyCountView=null;
    /**
     * Parsed once in loadTopic and kept for the page's lifetime; nothing else reassigns it.
     */
    private  Section topicInfo;

    /**
     * Setup is done here because init does nothing, and the order matters: loadTopic writes into
     * the views that initViews finds.
     */
    public TopicDetailView(BaseActivity activity) {
        super(activity);
        initViews();
        loadTopic();
        bindListener();
    }

    private void initViews(){
        inflateLayout(R.layout.topic_hx_detail);
        headerList=(UserHeaderOverlyList) findView(R.id.headerList);
        avatarView=(ImageView) findView(R.id.icon);
        titleView=(TextView) findView(R.id.titleEdit);
        descView=(TextView) findView(R.id.desc);
        followCountView=(TextView) findView(R.id.followCount);
        replyCountView=(TextView) findView(R.id.replyCount);
    }

    /**
     * Replaces rather than appends, because the existing header views are cleared before the
     * products are added, so a repeated call shows no duplicates. A null topic or a null product
     * list leaves the strip as it was.
     */
    private void registerPipeListener(Section topic){
        if(topic!=null&&topic.products!=null) {
            headerList.removeAllViews();
            headerList.addUsers(topic.products, true);
        }
    }

    private void loadTopic(){
        Intent intent= getIntent();
        String topicInfoStr=intent.getStringExtra("topic_info");
        topicInfo= JsonUtils.fromJson(topicInfoStr, Section.class);
        registerPipeListener(topicInfo);
        ImageLoadHelper.loadObject((Context) getActivity(),1, avatarView, (Object) topicInfo.iconUrl);
        titleView.setText(topicInfo.title);
        followCountView.setText(ResUtils.getString(R.string.topic_hx_follow_count)+ topicInfo.followCount);
        // The reply count is not read from the topic; the label is always followed by a literal 0.
        replyCountView.setText(ResUtils.getString(R.string.topic_hx_reply_count)+ "0");
        // A missing or empty resume falls back to R.string.no; for example, resume "" shows that
        // string instead of a blank line.
        descView.setText(topicInfo.resume!=null&& !topicInfo.resume.isEmpty()?topicInfo.resume:ResUtils.getString(R.string.no));
    }

    private void bindListener(){
        View.OnClickListener listener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId()==R.id.backBtn){
                    getActivity().finish();
                    return;
                }
            }
        };
        findView(R.id.backBtn).setOnClickListener(listener);
    }
    @Override
    public void init(Object param) {

    }
}
