/*
 * Builds swipeable coterie topic tabs from a locally stored coterie list and lets a chosen topic
 * be returned to the caller. init sets up the pager and the buttons, then loadTopicTypes reads the
 * intent mode and the stored list on a background thread and posts page creation to the UI thread.
 * setupPages inserts built-in tabs ahead of the stored ones, so badge and page indices stay
 * aligned, and hasRecommendTab shifts every later index by one. In mode 2 the pages report topic
 * additions or removals through onResult, which patches the recommend tab and refreshes empty
 * states.
 */
package com.torleto.client.ui.coterie.topic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.callback.ItemReadyListener;
import com.torleto.client.callback.ResultListener;
import com.torleto.client.storage.ListFileStore;
import com.torleto.client.entity.room.detail.Badge;
import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.ui.adapter.viewGroupPaper.CoterieTopicListAdapter;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.SlidingUpViewPager;
import com.torleto.client.widget.layout.SlidingTabLayout;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题的tabs
 */
public class TopicTabsFragment extends ClientPage implements ResultListener {
    private SlidingUpViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private ImageView backButton;
    private ImageView moreButton;
    private CoterieTopicListAdapter pagerAdapter;

    /**
     * Stored coterie badges with the built-in tabs inserted at the front; index i here matches
     * index i in pages.
     */
    private ArrayList<Badge> topicTypes;
    /**
     * Stays null until the first setupPages call, which creates it once and never rebuilds it.
     */
    private List<CoterieTopicFragment> pages=null;
    /**
     * Read from the intent's type extra; mode 1 also loads a preselected topic id, and mode 2
     * wires each page's result listener back to this class.
     */
    private int type =2;                                  //页面类型
    /**
     * When true, index 0 is the recommend tab and index 1 the create-topic tab.
     */
    private boolean hasRecommendTab=false;
    /**
     * Passed to every page as its selected id; it is replaced from the intent only in mode 1,
     * where a missing extra gives 0.
     */
    private long topicId=-1;                    //选择器当前点中的话题id

    public TopicTabsFragment(BaseActivity activity){
        super(activity);
    }


    //创建默认的话题标签
    private void addDefaultTab(){
        // The create-topic tab goes right after the recommend tab when there is one, otherwise
        // first. It writes to the field list, which is the same list setupPages receives.
        Badge topicType=new Badge();
        topicType.label=ResUtils.getString(R.string.string_create_topic);
        topicType.number=0;
        topicType.level= 2;
        if(hasRecommendTab)
            topicTypes.add(1, topicType);
        else
            topicTypes.add(0, topicType);
    }
    /**
     * 加载话题类型
     */
    private void loadTopicTypes(){
        new Thread(){
            @Override
            public void run(){

                // The intent and the file store are read on this worker thread; views are only
                // touched inside runOnUiThread.
                Intent intent=getIntent();
                if(intent!=null&&intent.hasExtra("type"))
                    type =intent.getIntExtra("type", 2);

                if(type==1)
                    topicId =intent.getLongExtra("", 0);

                topicTypes= ListFileStore.loadCoterieList();
                // A missing or empty stored list creates no pages and no built-in tabs.
                if(topicTypes!=null&&topicTypes.size()>0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(setupPages(topicTypes)) {
                                pagerAdapter.setPages(pages);

                                //弹出第一个话题
                                if(pages.size()>0) {
                                    pages.get(0).onShow();
                                    viewPager.setCurrentItem(0);
                                }

                                tabLayout.refreshTabs();
                            }
                        }
                    });
                }
            }
        }.start();
    }
    /**
     * 绑定界面事件
     */
    private void bindListeners() {
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //弹出事件
                if (pages != null) {
                    long id = topicTypes.get(position).number;
                    CoterieTopicFragment fragment = pages.get(position);
                    // Each selection calls onShow on the page at the same index; nothing happens
                    // before the pages exist.
                    fragment.onShow();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        View.OnClickListener listener =new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.app_back:                 //返回
                        getActivity().finish();
                        break;
                    case R.id.more:                     //更多圈子
                        // The more button opens the more-coteries screen with no extra data.
                        ActivityNavigator.getInstance().open(ViewType.AMoreCoterie, getActivity(),null);
                        break;
                }
            }
        };
        backButton.setOnClickListener(listener);
        moreButton.setOnClickListener(listener);
    }

    /**
     * 初始化界面
     */
    private void initViews(){
        viewPager=(SlidingUpViewPager)findView(R.id.viewpager);
        tabLayout=(SlidingTabLayout)findView(R.id.sliding_tabs);
        backButton=(ImageView)findView(R.id.app_back);
        moreButton=(ImageView)findView(R.id.more);


        pagerAdapter=new CoterieTopicListAdapter(getActivity());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }
    /**
     * 设置话题页面
     */
    private boolean setupPages(ArrayList<Badge> topicTypes){
        boolean result=false;
        // Runs only while pages is null, so a second call returns false and leaves everything
        // unchanged. For example, a logged-in user with three stored coteries gets the recommend
        // tab, the create-topic tab and three coterie tabs, five pages in all; a guest gets four.
        if(pages==null){
            pages=new ArrayList<CoterieTopicFragment>();
            //创建推荐的话题标签
            if(UserSession.isLoggedIn())
                addRecommendTab(topicTypes);
            //创建默认的话题标签
            addDefaultTab();


            for(int i=0;i<topicTypes.size();i++) {
                CoterieTopicFragment fragment = new CoterieTopicFragment(getActivity(), type);
                fragment.setBoardParam(topicTypes.get(i));
                fragment.setSelectedId(topicId,false);
                if(type==2)
                    fragment.setResultListener(this);
                // Picking a topic on any page returns its id, title and coterie id as an OK result
                // and closes the activity.
                fragment.setItemSelectListener(new ItemReadyListener() {
                    @Override
                    public void onItemReady(TopicInfo object) {
                        if(object!=null) {
                            Intent data = new Intent();                 //获取当前选择的话题
                            data.putExtra("", object.id);
                            data.putExtra("name", object.title);
                            data.putExtra("coterieId", object.coterieId);
                            getActivity().setResult(Activity.RESULT_OK, data);
                            getActivity().finish();
                        }
                    }
                });
                pages.add(fragment);
                // The default tab is always added, so result is true whenever the pages get built.
                result=true;
            }
        }
        return result;
    }

    /**
     * 初始化页面
     */
    @Override
    public void init(Object inData) {
        inflateLayout(R.layout.coterie_tabs_layout);

        initViews();
        bindListeners();

        loadTopicTypes();
    }

    /**
     * 为已经登录的用户加入推荐标签
     */
    private void addRecommendTab(ArrayList<Badge> topicTypes){
        // Level 1 marks the recommend badge and level 2 the create-topic badge; both use number 0.
        Badge topicType=new Badge();
        topicType.label=ResUtils.getString(R.string.string_coterie_recommend);
        topicType.number=0;
        topicType.level= 1;

        topicTypes.add(0, topicType);
        hasRecommendTab=true;
    }


    @Override
    public void onResult(boolean result, TopicInfo topic) {
        updatePagesTopic(result,topic);
        // Skips the built-in tabs and refreshes the empty state of each stored coterie page whose
        // number equals the topic's coterieId. With the recommend tab present the loop starts at
        // index 2, otherwise at 1.
        for(int i=hasRecommendTab?2:1;i<pages.size();i++){
            if(pages.get(i).boardParam.number==topic.coterieId)
                pages.get(i).updateEmptyState();
        }
    }
    /**
     * 修改已经加载完成的话题状态
     */
    private void updatePagesTopic(boolean add,TopicInfo topic){
        // Only the recommend tab's list is edited. An add inserts the topic at the top when its id
        // is absent; a removal deletes the first match. Either change sets loadState to 2 and
        // refreshes that page.
        if(hasRecommendTab) {
            List<TopicInfo> list = pages.get(0).adapter.getData();
            if (add) {//添加话题
                int i = indexOfTopic(topic, list);
                if(i==-1) {
                    pages.get(0).adapter.addData(0, topic);
                    pages.get(0).loadState=2;
                    pages.get(0).updateEmptyState();
                }
            } else {//删除话题
                int i = indexOfTopic(topic, list);
                if (i >-1) {
                    pages.get(0).adapter.remove(i);
                    pages.get(0).loadState=2;
                    pages.get(0).updateEmptyState();
                }
            }
        }
        // The create-topic tab refreshes its empty state whether or not the recommend list
        // changed.
        pages.get(hasRecommendTab?1:0).updateEmptyState();
    }


    /**
     * 查找话题在列表中的位置
     */
    private int indexOfTopic(TopicInfo topic,List<TopicInfo> topicList){
        // Linear search by id; returns the first matching index, or -1 when no id matches.
        for(int i=0;i<topicList.size();i++) {
            if(topicList.get(i).id==topic.id)
                return i;
        }
        return -1;
    }
}
