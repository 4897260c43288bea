/*
 * Shows one topic's detail screen: a header with title, remark and avatar, a strip of member
 * avatars, a list of featured rooms, a join toggle and three tabbed paper lists. init runs the
 * whole setup in order: it reads the topic from the intent, binds views and listeners, registers
 * for event 173 and starts loading. The header is first filled from intent data and filled again
 * by bindSection once the server detail arrives through dataCallback. The join toggle reports
 * through uiHandler, which posts event 173; a matching event received here sets initialized, and
 * the next markResumed then refreshes all three tab adapters.
 */
package com.torleto.client.ui.coterie.topic;

import com.torleto.client.R;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.JsonUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.torleto.client.api.DataService;
import com.torleto.client.app.UserSession;
import com.torleto.client.cache.LocalCacheHub;
import com.torleto.client.cache.ValueEntry;
import com.torleto.client.callback.AppBarStateChangeListener;
import com.torleto.client.data.user.Base;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.entity.room.detail.Section;
import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.model.Share.ShareTypeModel;
import com.torleto.client.model.param.RecordParams;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.ShareHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.ui.feed.ReportDialog;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.adapter.viewGroupPaper.TabCardPaperAdapter;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.RoundImageView;
import com.torleto.client.widget.UserHeaderOverlyList;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;
import com.torleto.client.widget.WorkSetTopDataListLayout;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the three tab pages as separate fields so that paging, app bar and resume events can reach
 * each one directly.
 */
public class TopicDetailPage extends DialogBaseController {
    private TextView hotUserButton;
    private ImageView contributeButton;//发布
    private ImageView backTopButton;//返回到顶部

    private TextView joinButton;//参加
    private RoundImageView avatarImage;
    private TextView titleView;
    private TextView remarkView;
    private UserHeaderOverlyList userHeaderList;
    private WorkSetTopDataListLayout topDataList;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    protected ViewPagerSwipeRefreshLayout refreshLayout;

    private TabCardPaperAdapter pagerAdapter;
    private List<ViewGroup> pageViews;
    private TopicPaperListFragment commPage;
    private TopicPaperListFragment newPage;
    private TopicPaperListFragment finePage;

    AppBarLayout appBarLayout;
    AppBarStateChangeListener appBarListener;
    /**
     * Stays 0 until loadArguments finds a positive id, and every load and cache lookup on this
     * page is keyed by it.
     */
    long topicId = 0;
    private TopicInfo topicInfo;

    public TopicDetailPage(BaseActivity activity) {
        super(activity);
    }

    /**
     * Prefers the JSON "info" extra; the "id", "title" and "remark" extras are read only when that
     * extra is missing or does not parse. Returns false after finishing the activity when no
     * positive id results, so init stops before any view is touched.
     */
    private boolean loadArguments() {
        String s = getIntent().getStringExtra("info");
        if(!TextUtils.isEmpty(s)){
            topicInfo = JsonUtils.fromJson(s, TopicInfo.class);
            if(topicInfo != null){
                topicId = topicInfo.id;
            }
        }
        // If "info" parses but carries id 0, topicInfo is non-null and the "id" extra is skipped,
        // so topicId stays 0 and the check below finishes the page.
        if(topicInfo == null){
            topicId = getIntent().getLongExtra("id", 0);
        }
        if (topicId <= 0) {
            Dialogs.showMessage(getActivity(), 2131690039);
            getActivity().finish();
            return false;
        }
        // Builds a minimal topic from the plain extras so that bindHeader and the share, report
        // and contribute actions have an object before the server detail arrives.
        if (topicInfo == null) {
            topicInfo = new TopicInfo();
            topicInfo.id = topicId;
            topicInfo.title = getIntent().getStringExtra("title");
            topicInfo.remark = getIntent().getStringExtra("remark");
        }
        return true;
    }
    private void bindViews() {
        contributeButton = (ImageView) findView(2131297220);
        hotUserButton = (TextView) findView(2131297062);
        appBarLayout = (AppBarLayout) findView(2131296767);
        viewPager = (ViewPager) findView(2131296715);
        userHeaderList = (UserHeaderOverlyList) findView(2131297061);
        topDataList = (WorkSetTopDataListLayout) findView(2131297066);
        // Sets the avatar size to 45, the spacing to -8 so that neighbouring avatars overlap, and
        // shows at most 8 avatars.
        userHeaderList.setPhysicsImageSize(45);
        userHeaderList.setPhysicSpace(-8);
        userHeaderList.setMaxCount(8);

        tabLayout = (TabLayout) findView(2131297055);
        tabLayout.setupWithViewPager(viewPager);

        backTopButton = (ImageView) findView(2131296409);
        refreshLayout = (ViewPagerSwipeRefreshLayout) findView(2131297418);
        joinButton = (TextView) findView(2131297569);
        titleView = (TextView) findView(2131297675);
        remarkView = (TextView) findView(2131297676);
        avatarImage = (RoundImageView) findView(2131296885);
        avatarImage.setCornerRadii(5,5,5,5);
        // The count of 3 matches the three pages that setupTabs hands to this adapter.
        pagerAdapter = new TabCardPaperAdapter(getActivity(), 3);
        viewPager.setAdapter(pagerAdapter);
        ScreenUtils.adjustTabPadding(tabLayout);
    }

    /**
     * 绑定事件
     */
    private void bindListeners(){
        // One listener serves every header button and dispatches on the clicked view's id, so a
        // new button needs both a case here and a setOnClickListener call below.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case 2131296386: {
                        getActivity().finish();
                        break;
                    }
                    case 2131296391: {
                        ShareHelper.share(getContext(), ShareTypeModel.boardPanel, topicInfo);
                        break;
                    }
                    case 2131296388: {
                        ReportDialog.showReportForObject(getActivity(),view, topicInfo);
                        break;
                    }
                    case 2131297220:{//发布
                        Intent intent = IntentFactory.intentForTopic(topicInfo);
                        ActivityNavigator.getInstance().open(ViewType.ACoterieContribute, getActivity(), intent);
                        break;
                    }
                    case 2131297062: {
                        Intent intent = IntentFactory.intentFromGroup(topicInfo);
                        ActivityNavigator.getInstance().open(ViewType.VCoterieTopicHotUser, getActivity(), intent);
                        break;
                    }
                    case 2131296409://到顶
                    {
                        // Toggles the app bar: collapses it when it is fully expanded and expands
                        // it in any other state. appBarListener is assigned further down in this
                        // method, before any click can arrive.
                        appBarLayout.setExpanded(appBarListener.getState() != AppBarStateChangeListener.State.EXPANDED, true);
                        break;
                    }
                    case 2131297569:{//参加
                        // The toggle runs only for a logged-in user; loadJoinState then flips the
                        // cached flag on the server.
                        if(checkLogin()){
                            loadJoinState(topicId);
                        }
                        break;
                    }
                    case 2131296885:{
                        onAvatarClick();
                        break;
                    }
                }
            }
        };

        findView(2131296391).setOnClickListener(listener);
        findView(2131296388).setOnClickListener(listener);
        contributeButton.setOnClickListener(listener);
        hotUserButton.setOnClickListener(listener);
        backTopButton.setOnClickListener(listener);
        joinButton.setOnClickListener(listener);
        avatarImage.setOnClickListener(listener);
        findView(2131296386).setOnClickListener(listener);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages exist only after setupTabs has run; until then a selection has nothing to
                // bind.
                if(pageViews == null)return;
                switch (position){
                    case 0:{
                        // The single shared refreshLayout is rebound to whichever page is
                        // selected, so a pull refreshes only the visible list.
                        commPage.bindRefreshLayout(refreshLayout);
                        commPage.onVisible();
                        commPage.setEmptyHeightFromView(refreshLayout);
                        break;
                    }
                    case 1:{
                        newPage.bindRefreshLayout(refreshLayout);
                        newPage.onVisible();
                        newPage.setEmptyHeightFromView(refreshLayout);
                        break;
                    }
                    case 2:{
                        finePage.bindRefreshLayout(refreshLayout);
                        finePage.onVisible();
                        finePage.setEmptyHeightFromView(refreshLayout);
                        break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //AppBar滚动监听
        appBarListener = new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarStateChangeListener.State state) {
                onAppBarStateChanged(state);
            }
        };
        appBarLayout.addOnOffsetChangedListener(appBarListener);
        userHeaderList.setOnClickListener(new CodeCallback() {
            @Override
            public void onCode(int code, Object obj){
                // Code 0 opens the same hot-user list as hotUserButton. Code 1 carries the tapped
                // user and opens that user's profile at index 0.
                if(code == 0){
                    Intent intent = IntentFactory.intentFromGroup(topicInfo);
                    ActivityNavigator.getInstance().open(ViewType.VCoterieTopicHotUser, getActivity(), intent);
                }
                if(code == 1 && obj != null && obj instanceof Base){
                    Intent intent = IntentFactory.intentWithIdIndex(((Base) obj).userId, 0);
                    TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, intent);
                }
            }
        });
        topDataList.setOnClickListener(new CodeCallback() {
            @Override
            public void onCode(int code, Object obj) {
                // Only code 1 with a RoomDetail payload is handled; it opens that room's paper
                // detail with the room object attached.
                if(code == 1 && obj != null && obj instanceof RoomDetail){
                    RoomDetail roomInfo = (RoomDetail) obj;
                    Intent intent = IntentFactory.intentIdDetail(roomInfo.id, roomInfo);
                    ActivityNavigator.getInstance().open(ViewType.ATopicPaperDetail, getActivity(), intent);
                }
            }
        });
    }

    /**
     * 注册事件监听
     */
    private void registerEvents(){
        EventRegistry er = new EventRegistry();
        // Listens for event 173, the same id uiHandler posts after a join change. eventListener
        // tells the two apart by the "nofince" extra.
        er.register(173, eventListener);
        registerPipeListener(er);
    }

    /**
     * 初始化子页面
     */
    private void setupTabs(){
        // b is true only on the pass that builds the pages, so the first tab is bound and shown
        // just once however often this runs.
        boolean b = false;
        if(pageViews == null){
            b = true;
            commPage = new TopicPaperListFragment(getActivity(), "comm", 0);
            // Each page gets the topic id as its cursor and, to begin with, an empty-state height
            // taken from the expanded app bar.
            commPage.setCursor(topicId);
            commPage.setEmptyHeightFromView(appBarLayout);
            newPage = new TopicPaperListFragment(getActivity(), "new", 0);
            newPage.setCursor(topicId);
            newPage.setEmptyHeightFromView(appBarLayout);
            finePage = new TopicPaperListFragment(getActivity(), "fine", 0);
            finePage.setCursor(topicId);
            finePage.setEmptyHeightFromView(appBarLayout);
            pageViews = new ArrayList<>();
            pageViews.add(commPage.getContainer());
            pageViews.add(newPage.getContainer());
            pageViews.add(finePage.getContainer());
            // The list order here fixes the tab order: index 0 is comm, 1 is new and 2 is fine,
            // matching the cases in onPageSelected.
            pagerAdapter.setPages(pageViews);
        }
        //第一次加载数据
        if(topicId > 0 && b) {
            // The pull on the refresh layout reloads the shown page, as FeedTabsFragment binds it.
            commPage.bindRefreshLayout(refreshLayout);
            commPage.onVisible();
            viewPager.setCurrentItem(0);
            commPage.setEmptyHeightFromView(refreshLayout);
        }
    }

    private void loadData() {
        // The same listener is used for both consumers; dataCallback tells the passes apart by
        // task.fromHandler. The tabs are set up at once and do not wait for the detail to load.
        TaskQueue tq = new TaskQueue();
        tq.setConsumers(dataCallback, dataCallback);
        tq.start();
        setupTabs();
    }

    @Override
    public void create() {
        super.create();
        // Pages are null if init returned early or the tabs were never set up.
        if(finePage != null)finePage.create();
        if(newPage != null)newPage.create();
        if(commPage != null)commPage.create();
    }

    @Override
    public void markResumed() {
        super.markResumed();
        // initialized is set by eventListener on event 173 with type 169, and is cleared here so
        // each such event causes one refresh of the three adapters.
        if(initialized){
            initialized = false;
            if(commPage != null)commPage.refreshAdapter();
            if(newPage != null)newPage.refreshAdapter();
            if(finePage != null)finePage.refreshAdapter();
        }
    }
    @Override
    public void init(Object arg) {
        inflateLayout(R.layout.coterie_topic_index);
        // When the arguments are invalid the activity is already finishing, so none of the later
        // setup runs and the page fields stay null.
        if(!loadArguments())return;
        bindViews();
        bindHeader(topicInfo);
        // A guest always sees the not-joined style. A logged-in user sees the locally cached flag
        // until the server detail can override it.
        if(UserSession.userId > 0){
            updateJoinButton(LocalCacheHub.getSimpleCache().getFlag(topicId));
        }else {
            updateJoinButton(false);
        }
        bindListeners();
        registerEvents();
        loadData();
    }
    /**
     * Switches the text, text color and background together between the joined and not-joined
     * styles.
     */
    private void updateJoinButton(boolean joined) {
        if(joined){
            joinButton.setText(ResUtils.getString(2131690690));
            joinButton.setTextColor(ResUtils.getColor(2131099678));
            joinButton.setBackground(ResUtils.getDrawable(2131231224));
        }else{
            joinButton.setText(ResUtils.getString(2131690689));
            joinButton.setTextColor(ResUtils.getColor(2131099673));
            joinButton.setBackground(ResUtils.getDrawable(2131231225));
        }
    }
    private void onAvatarClick() {
    }

    /**
     * 顶部切换
     * @param state Expanded or idle or collapsed
     */
    private void onAppBarStateChanged(AppBarStateChangeListener.State state){
        // IDLE changes nothing, so the back-to-top button and the empty heights keep their last
        // setting while the bar is partly open.
        if(state == AppBarStateChangeListener.State.IDLE)return;
        if(state == AppBarStateChangeListener.State.EXPANDED){//头部展开
            backTopButton.setVisibility(View.GONE);
            // While expanded, each list's empty state is sized from the app bar; once collapsed
            // its empty height drops to 0.
            if(commPage != null)commPage.setEmptyHeightFromView(appBarLayout);
            if(newPage != null)newPage.setEmptyHeightFromView(appBarLayout);
            if(finePage != null)finePage.setEmptyHeightFromView(appBarLayout);
        }else{ //头部隐藏
            backTopButton.setVisibility(View.VISIBLE);
            if(commPage != null)commPage.setEmptyHeight(0);
            if(newPage != null)newPage.setEmptyHeight(0);
            if(finePage != null)finePage.setEmptyHeight(0);
        }
    }

    /**
     * 切换参加状态
     * @param id topicId
     */
    private void loadJoinState(final long id){
        // Reads the cached flag and count for the topic and sends the opposite flag to the server.
        // Results reach the screen only through uiHandler: what 1 with the RecordParams on
        // success, what 0 with the error text on failure.
        TaskQueue tq = new TaskQueue();
        tq.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                ValueEntry entry = LocalCacheHub.getSimpleCache().getEntry(id, true);
                RecordParams entity = new RecordParams();
                entity.setId(id);
                entity.setFlagged(!entry.flag);
                // position carries the count from before this change. For example, with flag false
                // and value 5 the request asks for flagged with position 5, and on success the
                // cached value becomes 6.
                entity.position = entry.value;
                Task saveTask = DataService.updateCount(entity);
                // The task tag is the success Boolean and the key holds either the result or the
                // error message; dataCallback reads tasks the same way.
                if((Boolean)saveTask.getTag()){
                    // A cached count of 0 is left as it is in both directions, so it never goes
                    // negative.
                    if(entry.value > 0){
                        if(entity.isFlagged()) {
                            entry.value++;
                        }else {
                            if(entry.value > 0)entry.value--;
                        }
                    }
                    Message msg = uiHandler.obtainMessage(1, entity);
                    uiHandler.sendMessage(msg);
                }else {
                    uiHandler.sendMessage(uiHandler.obtainMessage(0, saveTask.getKey().toString()));
                }
            }
        });
        tq.start();
    }

    /**
     * 界面绑定
     * @param topic
     */
    private void bindHeader(TopicInfo topic){
        // Hides the remark line when the remark is null or empty, so a topic without one takes no
        // space.
        FaceHelper.setDefaultFaceText(titleView, topic.title);
        if(topic.remark != null && !topic.remark.isEmpty()){
            FaceHelper.setDefaultFaceText(remarkView, topic.remark);
            remarkView.setVisibility(View.VISIBLE);
        }else {
            remarkView.setVisibility(View.GONE);
        }
        //头像
        ImageLoadHelper.loadWithDefault(getActivity(), avatarImage, topicInfo.avatar);
    }

    private void bindSection(Section section){
        // Replaces topicInfo with the server copy, which later share, report and contribute
        // actions then use. The cast requires the loaded section to be a TopicInfo.
        topicInfo = (TopicInfo) section;
        bindHeader(topicInfo);
        if(section.products != null && section.products.size() > 0) {
            // The avatar strip and its container are cleared and refilled only when the section
            // lists users; with none, the container is hidden.
            userHeaderList.removeAllViews();
            userHeaderList.addUsers(section.products, true);
            findView(2131297063).setVisibility(View.VISIBLE);
        }else {
            findView(2131297063).setVisibility(View.GONE);
        }
        if(section.rooms != null && section.rooms.size() > 0){
            topDataList.removeAllViews();
            topDataList.addItems(section.rooms);
            topDataList.setVisibility(View.VISIBLE);
        }else {
            topDataList.setVisibility(View.GONE);
        }
        if(UserSession.userId > 0){
            boolean joined;
            // sectionType 1 marks the topic as joined whatever the local cache holds; any other
            // type falls back to the cached flag.
            if(section.sectionType == 1){
                joined = true;
            }else {
                joined = LocalCacheHub.getSimpleCache().getFlag(topicId);
            }
            updateJoinButton(joined);
        }else {
            updateJoinButton(false);
        }
    }

    private  TaskListener dataCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // On the pass without fromHandler, the detail is fetched and stored as the queue's
            // result, and the queue is then cancelled. On the pass with fromHandler, the tag
            // decides the outcome: null is ignored, false shows the key as a tip and true binds
            // the key as a Section.
            if(!task.fromHandler) {
                Task t = DataService.loadDetailWithFallback(topicId);
                task.getOwnerQueue().addResult(t);
                task.getOwnerQueue().cancel();
                return;
            }
            if(task.getTag() == null)return;
            if(task.getTag().equals(false)){
                Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                return;
            }
            if(task.getTag().equals(true)){
                bindSection((Section) task.getKey());
            }
        }
    };

    Handler uiHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            // what 0 carries an error text. what 1 carries the sent RecordParams, whose flag sets
            // both the message and the button style.
            switch (msg.what){
                case 0:{
                    Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    break;
                }
                case 1: // 成功
                {
                    RecordParams info = (RecordParams) msg.obj;
                    Dialogs.showMessage(getActivity(), info.isFlagged() ? 2131690202 : 2131691294);
                    updateJoinButton(info.isFlagged());

                    Intent newInent = new Intent();
                    // Posts event 173 with "nofince" 168; eventListener here only reacts to 169,
                    // so this page's own post does not set initialized.
                    newInent.putExtra("nofince", 168);
                    EventBus.getInstance().post(173, newInent);
                    break;
                }
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * 子事件监听
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Integer id, Object data, Object obj) {
            // Only Intent payloads whose "nofince" extra is 169 count; any other value, or a
            // missing extra (read as -1), is ignored.
            if(data instanceof Intent){
                Intent intent = (Intent) data;
                int type = intent.getIntExtra("nofince", -1);
                if(type == 169){
                    initialized = true;
                }
            }
        }
    };
}
