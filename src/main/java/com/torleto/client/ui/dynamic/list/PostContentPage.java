/*
 * Shows one post's detail page (author header, text, images, voice clip, like and collect counts)
 * above a paged comment list, and drives the loads, likes and audio playback for it. A comment
 * load goes through requestComments, which stamps a token and starts a TaskQueue with
 * requestCallback. That callback fetches in its non-handler pass and hands the result to
 * onCommentsLoaded in its handler pass, dropping any result whose token is stale. prepareLoad must
 * run before each load to fill pageParams with either a reset or a next-page cursor. Likes and the
 * player report back through uiHandler messages, which are the only path by which those results
 * reach the views.
 */
package com.torleto.client.ui.dynamic.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.DateUtil;
import app.json.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallStats;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.VipUtils;
import com.torleto.client.model.list.Post;
import com.torleto.client.model.list.PostList;
import com.torleto.client.entity.location.GeoPoint;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.audio.SoundEventListener;
import com.torleto.client.audio.SoundPlayer;
import com.torleto.client.order.OrderManager;
import com.torleto.client.cache.DualValueEntry;
import com.torleto.client.cache.SecondaryCacheHub;
import com.torleto.client.cache.ValueEntry;
import com.torleto.client.storage.AccountSettings;
import com.torleto.client.storage.CommentStore;
import com.torleto.client.storage.LocationStore;
import com.torleto.client.model.param.NewOldParams;
import com.torleto.client.model.param.PostParam;
import com.torleto.client.platform.location.DistanceUtil;
import com.torleto.client.storage.CoterieVotePrefs;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.api.RemoteDataLoader;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.ui.adapter.comment.CommentListApapter;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.CommentHeaderLayout;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.ImageNineLayout;
import com.torleto.client.widget.PaperVoteLayout;
import com.torleto.client.widget.UserLoginStatusLayout;
import com.torleto.client.widget.dialog.ActionDialog;
import com.torleto.client.widget.dialog.UserCardDialog2;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

public class PostContentPage
        extends ClientPage {
    private ImageView retryIcon;
    private ProgressBar loadingBar;
    private TextView addressText;
    private TextView distanceText;
    private EmptyDataDuideUser emptyView;
    public RecyclerView commentList;
    private LinearLayoutManager layoutManager;
    private CommentHeaderLayout headerLayout;
    private PaperVoteLayout voteLayout;
    private RelativeLayout likeLayout;
    private ImageView followIcon;
    private ImageView collectIcon;
    private ImageView likeIcon;
    private TextView collectCountText;
    private TextView likeCountText;
    CommentListApapter adapter;
    private LinearLayout root;
    private ImageView avatarImage;
    private TextView nameText;
    private ImageView genderIcon;
    private ImageView authIcon;
    private TextView ageText;
    private TextView badgeText;
    private UserLoginStatusLayout loginStatus;
    private ImageView badgeIcon;
    private TextView titleText;
    private ImageNineLayout imageGrid;
    private RelativeLayout durationLayout;
    private TextView durationText;
    private TextView deleteText;
    /**
     * Id of the post this page shows; fixed at construction and used as the key for cache flags,
     * vote state and like requests.
     */
    public long postId;
    /**
     * Post being displayed; null until bindPost receives one, and replaced on each later bindPost.
     */
    private UserProfile post;
    /**
     * Owning detail page, set in init; used for the reply menu, the like state and keyboard
     * handling.
     */
    PostDetailPage host = null;
    SoundPlayer player = null;
    /**
     * True while a clip has been started and not yet stopped; the duration click uses it to choose
     * between play and stop.
     */
    private boolean audioPending = false;
    boolean loggedIn = true;
    /**
     * Length of the current clip in milliseconds, as copied from the first medal in playAudio; the
     * countdown is derived from it.
     */
    private long audioDuration = 0L;
    private String audioUrl = null;
    /**
     * User id of the post's author, taken from the wallet in bindPost; 0 until known. The header
     * filter uses it to restrict comments to the author.
     */
    private long authorId = 0L;
    /**
     * Shared request parameters: sort order, author filter id, and the page cursor (level, count,
     * timestamp) that prepareLoad fills before each load.
     */
    protected NewOldParams pageParams = new NewOldParams();
    /**
     * Whether the server reported more pages; prepareLoad refuses a next-page load once this is
     * false.
     */
    private boolean hasMore = true;
    /**
     * 0 when no comment load is in flight, 1 while one is; set to 1 in requestComments and back to
     * 0 when a current result is handled.
     */
    private int loadState = 0;
    /**
     * Token of the newest comment request; results carrying any other token are ignored.
     */
    long requestToken = 0L;
    /**
     * Player callbacks that turn playback events into uiHandler messages, since the views are
     * updated only from that handler.
     */
    SoundEventListener playerListener = new SoundEventListener() {
        @Override
        public void onProgress(SoundPlayer sp, long progress) {
            if (PostContentPage.this.uiHandler != null) {
                // Remaining time in whole seconds, e.g. duration 15000 and progress 5000 give
                // (15000 - 5000) / 1000 = 10.
                long ms = (PostContentPage.this.audioDuration - progress) / 1000L;
                PostContentPage.this.uiHandler.sendMessage(PostContentPage.this.uiHandler.obtainMessage(1, CallStats.formatSeconds(ms)));
            }
        }

        @Override
        public void onStatusChanged(SoundPlayer sp, int status) {
            // Status 100 asks the handler to show the loading indicator; any other status is
            // ignored here.
            if (status == 100) {
                PostContentPage.this.uiHandler.sendMessage(PostContentPage.this.uiHandler.obtainMessage(2));
            }
        }

        @Override
        public void onStateChanged(SoundPlayer sp, int state) {
            // On states -1, 2 or 4 playback is treated as finished: the player is stopped and the
            // label goes back to the full clip length.
            if (state == -1 || state == 2 || state == 4) {
                PostContentPage.this.stopAudio();
                long ms = PostContentPage.this.audioDuration / 1000L;
                PostContentPage.this.uiHandler.sendMessage(PostContentPage.this.uiHandler.obtainMessage(1, CallStats.formatSeconds(ms)));
            }
        }
    };
    /**
     * The same listener serves both passes of the queue started by requestComments, and
     * task.fromHandler tells them apart.
     */
    private TaskListener requestCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                // Captures the token before the blocking fetch so the check below can tell if
                // requestComments ran again while the fetch was in progress.
                long id = PostContentPage.this.requestToken;
                Task result = RemoteDataLoader.fetchSummaryList(PostContentPage.this.pageParams);
                // A newer request was started meanwhile; drop this result
                if (id != PostContentPage.this.requestToken) {
                    return;
                }
                // Tags the result with its request token so the handler pass can repeat the
                // staleness check.
                result.setValue(Long.valueOf(id));
                task.getOwnerQueue().addResult(result);
                // Cancels the queue once the result has been queued.
                task.getOwnerQueue().cancel();
            } else {
                long value = (Long) task.getValue();
                // Second staleness check: a request started after this result was queued makes it
                // obsolete too.
                if (value != PostContentPage.this.requestToken) {
                    return;
                }
                // Only a current result clears the busy state, so a stale one cannot let a new
                // page load start while the newest request is still running.
                PostContentPage.this.loadState = 0;
                if (task.getTag() != null) {
                    // A false tag means the fetch failed. With comments already shown, a dialog
                    // reports the error (the task key's text if present, else a fixed string).
                    // With an empty list, the empty view shows the error instead.
                    if (task.getTag().equals(false)) {
                        PostContentPage.this.failLoadMore();
                        if (PostContentPage.this.adapter != null && PostContentPage.this.adapter.getSize() > 0) {
                            Dialogs.showTipDialog(PostContentPage.this.getActivity(), task.getKey() == null ? ResUtils.getString(2131690108) : task.getKey().toString());
                        } else {
                            PostContentPage.this.emptyView.setSubMessage(2131690108);
                            PostContentPage.this.emptyView.setDuideType(8, false);
                        }
                    } else if (task.getTag().equals(true)) {
                        // On success the key holds the page, and the level that prepareLoad stored
                        // decides whether it replaces or extends the list.
                        PostList list = (PostList) task.getKey();
                        PostContentPage.this.onCommentsLoaded(PostContentPage.this.pageParams.getLevel(), list);
                    }
                }
            }
        }
    };
    /**
     * Adapter callback when the list scrolls to its end; it either starts the next page or closes
     * the load-more footer.
     */
    private final BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            // While a load is in flight the footer is closed without starting another request, so
            // at most one page request runs at a time.
            if (PostContentPage.this.loadState == 0) {
                if (PostContentPage.this.prepareLoad(1)) {
                    PostContentPage.this.requestComments();
                } else if (PostContentPage.this.hasMore) {
                    PostContentPage.this.adapter.loadMoreComplete();
                } else {
                    PostContentPage.this.adapter.loadMoreEnd();
                }
            } else {
                PostContentPage.this.adapter.loadMoreComplete();
            }
        }
    };
    /**
     * Row actions from the comment adapter: 1 likes the comment, 2 opens the reply menu, 3 opens
     * its images. In each case obj1 is the row index.
     */
    TripleCallback itemListener = new TripleCallback() {
        @Override
        public void onTriple(int itemId, Object obj1, Object obj2, Object obj3) {
            int index;
            Post item;
            switch (itemId) {
                case 1:
                    // Liking a comment needs a logged-in user; checkLogin decides and the action
                    // stops if it fails.
                    if (!PostContentPage.this.checkLogin())
                        return;

                    index = ((Integer) obj1).intValue();
                    item = PostContentPage.this.adapter.getItem(index);
                    if (item != null) {
                        PostContentPage.this.likeComment(item, index);
                    }

                    return;
                case 2:
                    index = ((Integer) obj1).intValue();
                    View anchor = (View) obj2;
                    // Stores the row index on the anchor view so the reply menu can find the row
                    // again.
                    anchor.setTag(Integer.valueOf(index));
                    item = PostContentPage.this.adapter.getItem(index);
                    if (item != null) {
                        // Sets the item's state to 28 before handing it to the host's reply menu.
                        item.state = 28;
                        PostContentPage.this.host.showReplyMenu(anchor, item);
                    }

                    return;
                case 3:
                    index = ((Integer) obj1).intValue();
                    PostContentPage.this.openImages(PostContentPage.this.adapter.getItem(index));
                    return;
            }
        }
    };
    /**
     * Runs view updates on the main thread for messages posted by the player callbacks and the
     * like tasks. 1 sets the duration label from obj, 2 shows the loading indicator, 3 shows a
     * fixed message, 4 finishes a comment like, and 5 finishes a post like.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String duration = (String) msg.obj;
                    if (duration != null) {
                        PostContentPage.this.durationText.setText(duration);
                    }
                    break;
                case 2:
                    // The loading indicator only appears once a clip URL has been set by
                    // playAudio; it also marks the clip as playing.
                    if (!StringUtils.isEmpty(PostContentPage.this.audioUrl)) {
                        PostContentPage.this.audioPending = true;
                        PostContentPage.this.retryIcon.setVisibility(View.GONE);
                        PostContentPage.this.loadingBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    Dialogs.showMessage(PostContentPage.this.getActivity(), 2131690669);
                    break;
                case 4:
                    PostParam param = (PostParam) msg.obj;
                    // The message text depends on whether the request set or cleared the like
                    // flag.
                    Dialogs.showMessage(PostContentPage.this.getActivity(), !param.isFlagged() ? 2131690668 : 2131690673);
                    int position = msg.arg1;
                    // The whole list is redrawn so the liked row shows the item.type value updated
                    // in likeComment.
                    PostContentPage.this.adapter.notifyDataSetChanged();
                    break;
                case 5:
                    param = (PostParam) msg.obj;
                    Dialogs.showMessage(PostContentPage.this.getActivity(), !param.isFlagged() ? 2131690668 : 2131690673);
                    Intent intent = new Intent();
                    // Broadcasts event 189 with extra 169, the same notice removeComment sends, so
                    // other screens can refresh.
                    intent.putExtra("nofince", 169);
                    EventBus.getInstance().send(189, intent);
                    if (PostContentPage.this.post != null) {
                        // post.charm was updated by toggleLike before this message was sent, so
                        // the label shows the new like count.
                        PostContentPage.this.likeCountText.setText(String.valueOf(PostContentPage.this.post.charm));
                    }

                    PostContentPage.this.setLiked(param.isFlagged());
                    if (PostContentPage.this.host != null) {
                        PostContentPage.this.host.setLikeState(param.isFlagged());
                    }
                    break;
            }

            super.dispatchMessage(msg);
        }
    };
    /**
     * Handles the ActionDialog opened by tipAuthor; choice 7 with a positive user id goes on to
     * send an order to that user.
     */
    TripleCallback dialogListener = new TripleCallback() {
        @Override
        public void onTriple(int dialogId, Object payload, Object payload2, Object payload3) {
            if (dialogId == 7) {
                long userId = (Long) payload;
                if (userId > 0L) {
                    OrderManager.getInstance().sendOrder(userId, PostContentPage.this.getActivity());
                }
            }
        }
    };

    /**
     * Only stores the post id and creates the player; views are bound later by init or bindPost.
     */
    public PostContentPage(BaseActivity context, long paramLong) {
        super(context);
        this.postId = paramLong;
        this.player = SoundPlayer.create(getActivity());
    }

    /**
     * Returns the number of loaded comments, 0 when there is no adapter or its data is null or
     * empty.
     */
    private int getDataCount() {
        if (this.adapter != null) {
            List<Post> posts = this.adapter.getData();
            if (posts != null && posts.size() > 0) {
                return posts.size();
            }
        }
        return 0;
    }

    /**
     * Creates the adapter once, on the first loaded page. commentList must already be bound,
     * because the load-more listener and the adapter attach to it.
     */
    private void initAdapter() {
        if (this.adapter == null) {
            this.adapter = new CommentListApapter(getActivity(), 3);
            this.adapter.setOnLoadMoreListener(this.loadMoreListener, this.commentList);
            this.adapter.setOnActionListener(this.itemListener);
            this.commentList.setAdapter(this.adapter);
        }
    }

    /**
     * Sets player looping from the stored account flag (kept in loggedIn) and subscribes
     * playerListener.
     */
    private void initPlayer() {
        this.loggedIn = AccountSettings.getFlag7();
        this.player.setLooping(this.loggedIn);
        this.player.addListener(this.playerListener);
    }

    /**
     * Looks up every view of the inflated layout. It must run after inflateLayout and before
     * setClickListeners, which uses these references.
     */
    private void bindViews() {
        this.root = ((LinearLayout) findView(2131297059));
        this.avatarImage = ((ImageView) findView(2131296893));
        this.nameText = ((TextView) findView(2131297695));
        this.genderIcon = ((ImageView) findView(2131296904));
        this.authIcon = ((ImageView) findView(2131296864));
        this.ageText = ((TextView) findView(2131297705));
        this.badgeText = ((TextView) findView(2131297690));
        this.badgeIcon = ((ImageView) findView(2131296860));
        this.deleteText = ((TextView) findView(2131297591));
        this.titleText = ((TextView) findView(2131297549));
        this.durationLayout = ((RelativeLayout) findView(2131297303));
        this.durationText = ((TextView) findView(2131297656));
        this.retryIcon = ((ImageView) findView(2131296667));
        this.loadingBar = ((ProgressBar) findView(2131296668));
        this.imageGrid = ((ImageNineLayout) findView(2131296769));
        this.addressText = ((TextView) findView(2131297221));
        this.distanceText = ((TextView) findView(2131297552));
        this.headerLayout = ((CommentHeaderLayout) findView(2131297777));
        this.commentList = ((RecyclerView) findView(2131297255));
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.commentList.setLayoutManager(this.layoutManager);
        this.commentList.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        // Nested scrolling is turned off so the list scrolls together with the post content around
        // it.
        this.commentList.setNestedScrollingEnabled(false);
        this.emptyView = ((EmptyDataDuideUser) findView(2131297326));
        // The empty view is tied to the comment list and starts with its guide cleared and a
        // height of 50.
        this.emptyView.setAttachedView(this.commentList);
        this.emptyView.clearDuide();
        this.emptyView.setDynamicHeight(50);
        this.followIcon = ((ImageView) findView(2131296869));
        this.collectIcon = ((ImageView) findView(2131296909));
        this.collectCountText = ((TextView) findView(2131297715));
        this.likeLayout = ((RelativeLayout) findView(2131297300));
        this.likeIcon = ((ImageView) findView(2131296848));
        this.likeCountText = ((TextView) findView(2131297601));
        this.voteLayout = ((PaperVoteLayout) findView(2131297191));
        this.loginStatus = ((UserLoginStatusLayout) findView(2131297621));
    }

    /**
     * Listens on the pipe for event 188; an Intent with extra "nofince" equal to 170 reloads the
     * first page.
     */
    private void registerEventReceiver() {
        EventRegistry r = new EventRegistry();
        r.register(188, new EventListener<Integer>() {
            @Override
            public void onEvent(Integer tid, Object obj, Object extra) {
                if ((obj instanceof Intent)) {
                    Intent intent = (Intent) obj;
                    int code = intent.getIntExtra("nofince", -1);
                    if (code == 170) {
                        // The reload happens only in newest-first order, where new comments appear
                        // at the top; in oldest-first order the list is left alone.
                        if (PostContentPage.this.pageParams.isNew()) {
                            // loadState is forced to 0 so the reload runs even if an earlier
                            // request is still marked in flight; the token check drops that older
                            // result.
                            PostContentPage.this.loadState = 0;
                            PostContentPage.this.prepareLoad(-1);
                            PostContentPage.this.requestComments();
                        }
                    }
                }
            }
        });
        super.registerPipeListener(r);
    }

    /**
     * Wires clicks on the header, like area and voice clip, plus the header's filter and sort
     * controls and the empty view's retry.
     */
    private void setClickListeners() {
        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case 2131296869:
                        PostContentPage.this.tipAuthor();
                        return;
                    case 2131296893:
                    case 2131297695:
                        // The author's profile opens only when vipDays is 0 or the viewer wrote
                        // the post. With the wallet present, the profile intent is built from it;
                        // otherwise it is built from the createdAt id.
                        if ((PostContentPage.this.post != null) && ((PostContentPage.this.post.vipDays == 0) || (PostContentPage.this.post.createdAt == UserSession.userId.longValue()))) {
                            if (PostContentPage.this.post.wallet != null) {
                                TagNavigator.openTag(PostContentPage.this.getActivity(), ServerTag.open_userInfo, IntentFactory.intentForItem(PostContentPage.this.post.wallet, 0));
                            } else {
                                TagNavigator.openTag(PostContentPage.this.getActivity(), ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(PostContentPage.this.post.createdAt, 0));
                            }
                        }
                        return;
                    case 2131297300:
                        PostContentPage.this.toggleLike();
                        return;
                    case 2131297303:
                        // The clip toggles only when the post has at least one medal. It plays
                        // when not already playing and a player exists; otherwise it stops.
                        if ((PostContentPage.this.post.medals != null) && (PostContentPage.this.post.medals.size() > 0)) {
                            if ((!PostContentPage.this.audioPending) && (PostContentPage.this.player != null)) {
                                PostContentPage.this.playAudio();
                            } else {
                                PostContentPage.this.stopAudio();
                            }
                        }
                        return;
                }
            }
        };
        this.avatarImage.setOnClickListener(mClickListener);
        this.nameText.setOnClickListener(mClickListener);
        this.durationLayout.setOnClickListener(mClickListener);
        this.followIcon.setOnClickListener(mClickListener);
        this.likeLayout.setOnClickListener(mClickListener);
        this.root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the content root tells the host's keyboard switch control;
                // returning false leaves the touch to other handlers.
                if (PostContentPage.this.host.getKeyBoardSwitchControl() != null) {
                    PostContentPage.this.host.getKeyBoardSwitchControl().onKeyboardShown();
                }
                return false;
            }
        });
        this.headerLayout.setListener(new CodeCallback() {
            @Override
            public void onCode(int code, Object datas) {
                // Code 0 toggles the author filter: true sets the filter id to authorId, false
                // sets 0 (all comments), and the list reloads from the first page.
                if (code == 0) {
                    boolean flag = ((Boolean) datas).booleanValue();
                    PostContentPage.this.pageParams.setId(flag ? PostContentPage.this.authorId : 0L);
                    PostContentPage.this.loadState = 0;
                    PostContentPage.this.prepareLoad(-1);
                    PostContentPage.this.requestComments();
                } else if (code == 1) {
                    // Code 1 switches sort order from the header's model, then reloads from the
                    // first page.
                    if (PostContentPage.this.headerLayout.getSortModel()) {
                        PostContentPage.this.pageParams.setNew();
                    } else {
                        PostContentPage.this.pageParams.setOld();
                    }
                    PostContentPage.this.loadState = 0;
                    PostContentPage.this.prepareLoad(-1);
                    PostContentPage.this.requestComments();
                }
            }
        });
        this.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vtype = PostContentPage.this.emptyView.getViewType(v);
                // Only view type 3 of the empty view retries the load; other clicks do nothing.
                if (vtype == 3) {
                    PostContentPage.this.emptyView.clearDuide();
                    PostContentPage.this.prepareLoad(-1);
                    PostContentPage.this.requestComments();
                }
            }
        });
    }

    /**
     * Fills every header view from post. Counts and like or collect flags come from the shared
     * item cache rather than straight from post.
     */
    private void renderPost() {
        if (this.post != null) {
            if (this.post.wallet != null) {
                // When vipDays is non-zero and the viewer is not the author, a fixed avatar and
                // name replace the author's own.
                if ((this.post.vipDays != 0) && (this.post.createdAt != UserSession.userId.longValue())) {
                    this.avatarImage.setImageDrawable(ResUtils.getDrawable(2131230831));
                    this.nameText.setText(ResUtils.getString(2131689595));
                } else {
                    ImageLoadHelper.loadObject((Context) getActivity(), 1, this.avatarImage, (Object) this.post.wallet.avatar);
                    FaceHelper.setDefaultFaceText(this.nameText, this.post.wallet.nickname);
                }
                // Active-tier authors get a different name colour, and their tier icon is shown in
                // genderIcon.
                if (PrivilegeChecker.isActiveTier(this.post.wallet.options)) {
                    this.nameText.setTextColor(getResources().getColor(2131099734));
                    this.genderIcon.setImageResource(VipUtils.getVipIconRes(this.post.wallet.options.type));
                    this.genderIcon.setVisibility(View.VISIBLE);
                } else {
                    this.nameText.setTextColor(getResources().getColor(2131099750));
                    this.genderIcon.setVisibility(View.GONE);
                }
                VipUtils.bindLevelView(this.badgeText, this.post.wallet, false, true);
                Drawable genderDraw;
                // wallet.status 1 and any other value select different icon and background pairs;
                // the icon is scaled to 8 by 11 units before it is set.
                if (this.post.wallet.status == 1) {
                    genderDraw = getActivity().getResources().getDrawable(2131231402);
                    this.ageText.setBackgroundResource(2131231642);
                } else {
                    genderDraw = getActivity().getResources().getDrawable(2131231400);
                    this.ageText.setBackgroundResource(2131231643);
                }
                genderDraw.setBounds(0, 0, ScreenUtils.scale(8), ScreenUtils.scale(11));
                this.ageText.setCompoundDrawables(genderDraw, null, null, null);
                this.ageText.setText(this.post.wallet.getBirthdayAge());
                // The follow or tip icon is hidden on the viewer's own post; otherwise its image
                // depends on wallet.status.
                if (UserSession.userId.longValue() != this.post.wallet.userId) {
                    if (this.post.wallet.status == 1) {
                        this.followIcon.setImageDrawable(ResUtils.getDrawable(2131230970));
                    } else {
                        this.followIcon.setImageDrawable(ResUtils.getDrawable(2131230972));
                    }
                    this.followIcon.setVisibility(View.VISIBLE);
                } else {
                    this.followIcon.setVisibility(View.GONE);
                }
                this.loginStatus.updateStatus(this.post.wallet, true);
            } else {
                // Without a wallet the avatar loader is called with type -1 and a null source.
                ImageLoadHelper.loadObject((Context) getActivity(), -1, this.avatarImage, (Object) null);
            }
            // Each count is read from the cache using post.userId and the post's own field (level
            // for collects, charm for likes).
            this.collectCountText.setText(String.valueOf(SecondaryCacheHub.getPrimaryItemCache().getValue(this.post.userId, this.post.level)));
            this.likeCountText.setText(String.valueOf(SecondaryCacheHub.getPrimaryItemCache().getAltValue(this.post.userId, this.post.charm)));

            // Both icon states are cache flags keyed by postId.
            setCollected(SecondaryCacheHub.getPrimaryItemCache().getFlag(this.postId));
            setLiked(SecondaryCacheHub.getPrimaryItemCache().isAltFlag(this.postId));
            if (StringUtils.isEmpty(this.post.signature)) {
                this.addressText.setVisibility(View.GONE);
            } else {
                this.addressText.setText(this.post.signature);
                this.addressText.setVisibility(View.VISIBLE);
            }
            // With no stored location only the relative last-login time is shown. Otherwise a
            // fixed string replaces the distance when either position is unknown.
            GeoPoint l = LocationStore.loadLocation();
            if (l != null) {
                // 200 marks an unknown coordinate
                if ((this.post.longitude != 200.0D) && (this.post.latitude != 200.0D) && (l.getLatitude() != 200.0D) && (l.getLongitude() != 200.0D)) {
                    // Distance in kilometres between the viewer's stored location and the post's
                    // coordinates, formatted and joined to the relative time with a middle dot.
                    double disSum = DistanceUtil.distanceKm(l.getLatitude(), l.getLongitude(), this.post.latitude, this.post.longitude);

                    String dist = DistanceUtil.formatDistance(disSum);
                    this.distanceText.setText(dist + "·" + DateUtil.formatRelativeSeconds(this.post.lastLogin));
                } else {
                    this.distanceText.setText(ResUtils.getString(2131690360) + "·" + DateUtil.formatRelativeSeconds(this.post.lastLogin));
                }
            } else {
                this.distanceText.setText(DateUtil.formatRelativeSeconds(this.post.lastLogin));
            }
            FaceHelper.setDefaultFaceText(this.titleText, this.post.nickname);
            if ((this.post.tags != null) && (this.post.tags.size() > 0)) {
                this.voteLayout.setVisibility(View.VISIBLE);
                // Vote options are bound with the locally stored voted state for this post and
                // mode 2.
                this.voteLayout.bindVoteData(this, this.post.userId, this.post.tags, CoterieVotePrefs.isCoterieVoted(this.postId), 2);
            }

            // The delete action shows only when vipDays is 1 and the viewer is the author.
            if (this.post.vipDays == 1) {
                if (this.post.createdAt == UserSession.userId.longValue()) {
                    this.deleteText.setVisibility(View.VISIBLE);
                } else {
                    this.deleteText.setVisibility(View.GONE);
                }
            } else {
                this.deleteText.setVisibility(View.GONE);
            }

            // The auth icon shows for wallet roles 1 and 3 only.
            if ((this.post.wallet != null) && ((this.post.wallet.role == 1) ||
                    (this.post.wallet.role == 3))) {
                this.authIcon.setVisibility(View.VISIBLE);
            } else {
                this.authIcon.setVisibility(View.GONE);
            }

            if ((this.post.wallet != null) && this.post.wallet.isVip()) {
                this.badgeIcon.setVisibility(View.VISIBLE);
            } else {
                this.badgeIcon.setVisibility(View.GONE);
            }
        } else {
            // With no post, the address line shows a fixed icon, colour and string.
            Drawable noLDrawable;
            noLDrawable = getActivity().getResources().getDrawable(2131231302);
            this.addressText.setCompoundDrawablesWithIntrinsicBounds(noLDrawable, null, null, null);
            this.addressText.setTextColor(getActivity().getResources().getColor(2131099657));
            this.addressText.setText(getActivity().getResources().getString(2131690360));
        }
        if ((this.post.medals != null) && (this.post.medals.size() > 0)) {
            this.durationLayout.setVisibility(View.VISIBLE);
            // Shows the first clip's length in whole seconds, e.g. a duration of 15000 gives
            // "15s".
            this.durationText.setText(this.post.medals.get(0).duration / 1000L + "s");
        } else {
            this.durationLayout.setVisibility(View.GONE);
        }

        if (this.post.badges != null) {
            this.imageGrid.setVisibility(View.VISIBLE);
            // The image grid gets the post id and authorId along with the images.
            this.imageGrid.setImages(this.post.badges, this.postId, this.authorId);
        } else {
            this.imageGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the first medal's clip and records its URL and length for the countdown and the
     * loading indicator; an empty URL is not played.
     */
    private void playAudio() {
        this.audioUrl = this.post.medals.get(0).url;
        this.audioDuration = this.post.medals.get(0).duration;
        if (!StringUtils.isEmpty(this.audioUrl)) {
            this.player.playSource(this.audioUrl);
        }
    }

    /**
     * Stops playback and returns the controls to idle: retry icon shown, loading bar hidden, label
     * reset to the full length in seconds.
     */
    private void stopAudio() {
        this.player.stop();
        this.audioPending = false;
        this.retryIcon.setVisibility(View.VISIBLE);
        this.loadingBar.setVisibility(View.GONE);
        long ms = this.audioDuration / 1000L;
        this.uiHandler.sendMessage(this.uiHandler.obtainMessage(1, CallStats.formatSeconds(ms)));
    }

    private void failLoadMore() {
        if (this.adapter != null) {
            this.adapter.loadMoreFail();
        }
    }

    /**
     * Shows the empty view only when the adapter has no rows. Its message differs when the author
     * filter is on (filter id above 0) and when it is off.
     */
    void updateEmptyView() {
        if (this.adapter.getSize() > 0) {
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
            if (this.pageParams.getId() > 0L) {
                this.emptyView.setMessage(2131690375);
            } else {
                this.emptyView.setMessage(2131690122);
            }
            this.emptyView.setSubMessage(0);
            this.emptyView.setDuideType(8, false);
        }
    }

    /**
     * Toggles the like on the post itself. It needs a login; the request runs in a TaskQueue
     * consumer and reports back through uiHandler message 5 or 3.
     */
    public void toggleLike() {
        if (!checkLogin()) {
            return;
        }
        TaskQueue queue = new TaskQueue();
        queue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                DualValueEntry track = SecondaryCacheHub.getPrimaryItemCache().getEntry(PostContentPage.this.postId, true);
                // With no cached count yet, the cache is seeded from post.userId and post.charm,
                // then the entry is read again.
                if (track.altValue <= 0) {
                    SecondaryCacheHub.getPrimaryItemCache().setIntValue(post.userId, post.charm, false);
                    track = SecondaryCacheHub.getPrimaryItemCache().getEntry(PostContentPage.this.postId, true);
                }
                PostParam param = new PostParam();
                param.setId(PostContentPage.this.postId);
                param.markAsPaper();
                param.count = track.altValue;
                // The request asks for the opposite of the cached flag: a liked post gets an
                // unlike request and the reverse.
                param.setFlagged(!track.altFlag);
                Task requestTask = RemoteDataLoader.toggleFollow(param);
                // The request's tag is a Boolean success flag; on failure its key's text is sent
                // with message 3.
                if (((Boolean) requestTask.getTag()).booleanValue()) {
                    if (post != null) {
                        // post.charm takes the cached count so the handler can show it in the like
                        // label.
                        post.charm = track.altValue;
                    }
                    Message uiMessage = PostContentPage.this.uiHandler.obtainMessage(5, param);
                    PostContentPage.this.uiHandler.sendMessage(uiMessage);
                } else {
                    PostContentPage.this.uiHandler.sendMessage(PostContentPage.this.uiHandler.obtainMessage(3, requestTask.getKey().toString()));
                }
            }
        });
        queue.start();
    }

    /**
     * wallet.status 1 opens the user card for the author. Otherwise, for a positive author id, an
     * order is sent straight away when the stored tips preference is set, or an ActionDialog asks
     * first and dialogListener completes it.
     */
    public void tipAuthor() {
        if (this.post.wallet.status == 1) {
            UserCardDialog2 dialog = new UserCardDialog2(getContext());
            dialog.setUser(this.post.createdAt);
            dialog.show();
        } else if (this.post.createdAt > 0L) {
            if (TipsPreferences.isAccstedGift()) {
                OrderManager.getInstance().sendOrder(this.post.createdAt, getActivity());
            } else {
                ActionDialog dialog = new ActionDialog(getContext(), 5);
                dialog.setData(Long.valueOf(this.post.createdAt));
                dialog.setCallback(this.dialogListener);
                dialog.show();
            }
        }
    }

    /**
     * Starts a comment load with the cursor already placed in pageParams by prepareLoad. Marks the
     * page busy and gives this request a new token so older results in flight are ignored.
     */
    public void requestComments() {
        this.loadState = 1;

        this.requestToken = System.currentTimeMillis();
        TaskQueue queue = new TaskQueue();
        // The same listener is passed for both consumer slots, so one object handles the fetch
        // pass and the handler pass.
        queue.setConsumers(this.requestCallback, this.requestCallback);
        queue.start();
    }

    /**
     * Fills the cursor for a load and returns whether one should start. Action -1 resets to the
     * first page and is always allowed. Action 1 asks for the next page and needs hasMore. Any
     * other action returns false.
     */
    private boolean prepareLoad(int action) {
        if ((action == -1) || (this.hasMore)) {
            // The action is stored as the level, and the loaded page is later replaced or appended
            // according to this value.
            this.pageParams.setLevel(action);
            switch (action) {
                case 1:
                    // Next-page cursor: count is the rows held and timestamp is the last row's
                    // ref, e.g. with 20 rows count is 20 and timestamp is row 19's ref.
                    this.pageParams.count = getDataCount();
                    this.pageParams.timestamp = 0L;
                    if ((this.pageParams.count > 0) && (this.adapter != null)) {
                        int startIndex = getDataCount();
                        if (startIndex > 0) {
                            Post user = this.adapter.getItem(startIndex - 1);
                            if (user != null) {
                                this.pageParams.timestamp = user.ref;
                            }
                        }
                    } else {
                        // An empty list has nothing to page from, so action 1 returns false and
                        // the caller closes the footer.
                        return false;
                    }
                    break;
                case -1:
                    this.pageParams.count = 0;
                    this.pageParams.timestamp = 0L;

                    break;
                default:
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Swaps between the collected and uncollected icons.
     */
    public void setCollected(boolean favored) {
        this.collectIcon.setImageResource(favored ? 2131231280 : 2131231279);
    }

    public void setLiked(boolean flag) {
        this.likeIcon.setImageResource(flag ? 2131231411 : 2131231410);
    }

    /**
     * Non-positive counts are ignored; a positive count also marks the post collected.
     */
    public void setCollectCount(int count) {
        if (count > 0) {
            if (this.collectCountText != null) {
                setCollected(true);
                this.collectCountText.setText(String.valueOf(count));
            }
        }
    }

    /**
     * Removes the comment at an adapter position and lowers the post's count by one in the label,
     * the comment store and the item cache. It also clears the collected flag, broadcasts event
     * 189 and refreshes the empty view. The index must be a valid row.
     */
    public void removeComment(int index) {
        this.post.level -= 1;
        int count = this.post.level;
        this.collectCountText.setText(String.valueOf(count));
        setCollected(false);
        CommentStore.updateCount(this.post.userId, this.post.level);
        SecondaryCacheHub.getPrimaryItemCache().setAltValue(this.post.userId, this.post.level, false);
        SecondaryCacheHub.getPrimaryItemCache().setFlag(this.post.userId, false);
        Intent inten = new Intent();
        inten.putExtra("nofince", 169);
        EventBus.getInstance().send(189, inten);
        this.adapter.remove(index);
        this.adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Resets the player and adapter and clears the shared OrderManager instance before the base
     * class runs its own create.
     */
    @Override
    public void create() {
        if (this.player != null) {
            this.player.reset();
        }

        if (this.adapter != null) {
            this.adapter.reset();
        }

        OrderManager.clearInstance();

        super.create();
    }

    /**
     * A clip that is playing is stopped when the page pauses.
     */
    @Override
    public void markPaused() {
        if ((this.player != null) && (this.audioPending)) {
            stopAudio();
        }

        super.markPaused();
    }

    /**
     * The first non-null post binds the views and installs the listeners if init has not done so,
     * and starts the first load.
     * Later calls only replace the post and render it again.
     */
    public void bindPost(UserProfile p) {
        if (p != null) {
            if (this.post == null) {
                this.post = p;
                if (this.root == null) {
                    bindViews();
                    setClickListeners();
                }
                prepareLoad(-1);
                requestComments();
            } else {
                this.post = p;
            }

            // authorId changes only for a wallet with a positive user id; otherwise it keeps its
            // previous value.
            if ((this.post.wallet != null) && (this.post.wallet.userId > 0L)) {
                this.authorId = this.post.wallet.userId;
            }
        }

        // A null argument still re-renders a post bound earlier; before the first post it does
        // nothing.
        if (this.post == null) {
            return;
        }
        renderPost();
    }

    /**
     * Sets up the page: takes the host, inflates the layout, starts in newest-first order with the
     * post id as start time, then binds views, player, listeners and the event receiver. bindViews
     * must come after inflateLayout, and setClickListeners after bindViews.
     */
    @Override
    public void init(Object host) {
        this.host = ((PostDetailPage) host);
        inflateLayout(2131493162);

        this.pageParams.setNew();
        this.pageParams.setStartTime(this.postId);
        bindViews();
        initPlayer();
        setClickListeners();
        registerEventReceiver();
    }

    /**
     * Applies a loaded page: the adapter is created on first use, hasMore comes from the page's
     * listener, and rows replace the list for load type -1 or are appended otherwise.
     */
    private synchronized void onCommentsLoaded(int loadType, PostList pagedResult) {
        initAdapter();

        if ((pagedResult != null) && (pagedResult.listener != null)) {
            this.hasMore = pagedResult.listener.enabled;
            if ((pagedResult.listener.count >= 0) && (pagedResult.posts != null)) {
                if (pagedResult.posts.size() >= 0) {
                    if (loadType == -1) {
                        this.adapter.setNewData(pagedResult.posts);
                    } else {
                        this.adapter.addData(pagedResult.posts);
                    }

                }
            }

            // When more pages exist the footer is closed as complete. Otherwise, and also for a
            // null page or listener, the footer is ended so no further page is requested.
            if (pagedResult.listener.enabled) {
                this.adapter.loadMoreComplete();
                updateEmptyView();
                return;
            }
        }
        getDataCount();

        this.adapter.loadMoreEnd();
        updateEmptyView();
    }

    /**
     * Opens the comment's image viewer at the first image, only when the comment has at least one
     * image.
     */
    private void openImages(Post item) {
        if ((item.images != null) && (item.images.size() > 0)) {

            Intent intent = IntentFactory.intentUrlsIndexUid(item.images, 0, this.authorId);

            TagNavigator.openTag(getActivity(), ServerTag.open_image, intent);
        }
    }

    /**
     * Toggles the like on one comment. The like state is kept in the entry cache keyed by the
     * comment's createdAt, and the result goes back through uiHandler message 4 (with the row
     * position) or 3.
     */
    private void likeComment(final Post item, final int position) {
        TaskQueue queue = new TaskQueue();
        queue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                ValueEntry track = SecondaryCacheHub.getPrimaryEntryCache().getEntry(item.createdAt, true);
                // With no cached count yet, the comment's type value seeds the count.
                if (track.value <= 0) {
                    track.value = item.type;
                }
                PostParam param = new PostParam();
                // The request targets the comment's updatedAt when positive, else this page's post
                // id, and carries createdAt as its publish time.
                param.setId(item.updatedAt > 0L ? item.updatedAt : PostContentPage.this.postId);
                param.setPublishTime(item.createdAt);
                param.markAsComment();
                param.count = track.value;

                param.setFlagged(!track.flag);
                Task requestTask = RemoteDataLoader.toggleFollow(param);
                if (((Boolean) requestTask.getTag()).booleanValue()) {
                    // On success item.type takes the cached count, so the row shows it after the
                    // handler redraws the list.
                    item.type = track.value;
                    Message uiMessage = PostContentPage.this.uiHandler.obtainMessage(4, param);
                    uiMessage.arg1 = position;
                    PostContentPage.this.uiHandler.sendMessage(uiMessage);
                } else {
                    PostContentPage.this.uiHandler.sendMessage(PostContentPage.this.uiHandler.obtainMessage(3, requestTask.getKey().toString()));
                }
            }
        });
        queue.start();
    }
}
