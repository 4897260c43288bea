/*
 * Shows a paged feed of user profiles in a RecyclerView and handles the actions taken on its
 * items. prepareLoad picks a load mode (-1 full reload, 0 pull-to-refresh, 1 load more) and fills
 * pager. requestData then runs taskCallback, which fetches a page through RemoteDataLoader and
 * later hands the result to showData to replace, prepend or append it. Item callbacks lead to the
 * feed menu, the action dialog and the like and follow toggles, which post outcome codes to
 * uiHandler so dialogs and view updates happen in its dispatchMessage. init must run before any
 * load, because it creates the views, the adapter and dataHolder.
 */
package com.torleto.client.ui.dynamic.list;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.api.RemoteDataLoader;
import com.torleto.client.api.UserRequests;
import com.torleto.client.cache.DualValueEntry;
import com.torleto.client.cache.SecondaryCacheHub;
import com.torleto.client.cache.impl.PrimaryItemCache;
import com.torleto.client.call.CallStats;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.entity.user.UserProfileList;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.PostParam;
import com.torleto.client.model.param.FeedTypeParams;
import com.torleto.client.order.OrderManager;
import com.torleto.client.storage.AccountSettings;
import com.torleto.client.storage.CommentStore;
import com.torleto.client.ui.adapter.dynamic.DynamicListAdapter;
import com.torleto.client.ui.feed.FeedMenu;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;
import com.torleto.client.widget.dialog.ActionDialog;
import com.torleto.client.widget.dialog.UserCardDialog2;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class DynamicListPage extends ClientPage
{

  protected RecyclerView recyclerView;
  protected EmptyDataDuideUser emptyView;
  protected DynamicListAdapter adapter;
  protected UserProfileList dataHolder;
  protected ViewPagerSwipeRefreshLayout refreshLayout;
  /**
   * Category given to the constructor; prependPage compares it with "UserDynamic".
   */
  private String feedType = "";
  /**
   * Stays -1 until prepareLoad runs; showData uses it to choose prepend (0), append (1) or replace
   * (anything else).
   */
  private int loadMode = -1;
  /**
   * 0 when idle or after a failed load, 1 while a request runs, 2 after a successful load;
   * loadOnVisible starts a request only when this is 0.
   */
  public int loadState = 0;
  /**
   * Stamp written by resetPagingState; taskCallback compares it before and after a fetch to drop
   * results that a reset has made stale.
   */
  private long lastRefreshTime = 0;
  boolean initialized = false;
  /**
   * Passed to fetchItemList; only mode 0 sets it true.
   */
  boolean refreshing = false;
  /**
   * Request parameters: count is how many items are already loaded and timestamp is the boundary
   * taken from getBoundaryId.
   */
  protected CommonParams pager = new CommonParams();
  private boolean firstShow = true;
  private int dynamicHeight = 0;
  private boolean skipLoadMore = false;
  private boolean replyMode = false;
  /**
   * URL of the first medal of the selected item; while it is empty, message 2 does not enter reply
   * mode.
   */
  private String currentKey = "";

  /**
   * Duration of the selected item's first medal, in milliseconds; updateCountdown shows it in
   * whole seconds.
   */
  private long countdownMillis = 0;
  private View itemView;
  private TextView countdownView;

  /**
   * The category goes both to feedType and to pager, so every request carries it.
   */
  public DynamicListPage(BaseActivity activity, String category)
  {
    super(activity);
    this.feedType = category;
    pager.setCategory(category);
  }

  /**
   * Returns 0 when the adapter or its data is null or empty, so callers can compare the result
   * with 0 without extra null checks.
   */
  private int getItemCount()
  {
    if (adapter != null)
    {
      List<UserProfile> list = adapter.getData();
      if (list != null && list.size() > 0)
        return list.size();
    }
    return 0;
  }

  private void resetDisplay()
  {
    AccountSettings.load();
  }

  private void setEmptyClickListener()
  {
    // A click does something only when the empty view reports type 3: it clears the guide and
    // starts a full reload (mode -1).
    emptyView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (emptyView.getViewType(view) == 3)
        {
          emptyView.clearDuide();
          prepareLoad(-1);
          requestData();
        }
      }
    });
  }

  /**
   * Vertical list with a divider after every item, the last one included; the empty view is
   * attached to the list so it can show in its place.
   */
  private void initRecyclerView()
  {
    recyclerView = (RecyclerView) findView(2131297325);
    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(manager);
    DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), 1);
    decoration.setShowLastDivider(true);
    recyclerView.addItemDecoration(decoration);
    emptyView = (EmptyDataDuideUser) findView(2131297326);
    emptyView.setAttachedView(recyclerView);
    emptyView.setDynamicHeight(dynamicHeight);
    emptyView.clearDuide();
  }

  private void loadMoreFailed()
  {
    if (adapter != null)
      adapter.loadMoreFail();
  }

  /**
   * The same listener serves both consumers of the queue; taskCallback tells the two passes apart
   * with task.fromHandler.
   */
  private void requestData()
  {
    loadState = 1;
    TaskQueue taskQueue = new TaskQueue();
    TaskListener callback = taskCallback();
    taskQueue.setConsumers(callback, callback);
    taskQueue.start();
  }

  private void registerEventReceiver()
  {
    EventRegistry registry = new EventRegistry();
    // Reloads from scratch only when event 189 carries an Intent whose "nofince" extra is 168; the
    // 169 that this page posts itself on the same event is ignored here.
    EventListener receiver = new EventListener()
    {
      @Override
      public void onEvent(Integer action, Object data, Object data2)
      {
        if (data instanceof Intent)
        {
          Intent intent = (Intent) data;
          if (intent.getIntExtra("nofince", -1) == 168)
          {
            prepareLoad(-1);
            requestData();
          }
        }
      }
    };
    registry.register(189, receiver);
    registerPipeListener(registry);
  }

  private void setupAdapter()
  {
    // dataHolder.profiles is the list handed to a new adapter, and replaceData later clears and
    // refills this same list.
    dataHolder = new UserProfileList();
    dataHolder.profiles = new ArrayList<>();
    if (adapter == null)
    {
      adapter = new DynamicListAdapter(0, dataHolder.profiles, false);
      adapter.openLoadAnimation();
      adapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
      recyclerView.setAdapter(adapter);
    }
    else
    {
      // An existing adapter is only redrawn; the listeners below are attached again on every call.
      adapter.notifyDataSetChanged();
    }
    adapter.setActionListener(itemCallback);
    adapter.setOnItemClickListener(itemClickListener);
  }

  private void notifyReplyMode()
  {
    if (!StringUtils.isEmpty(currentKey))
      uiHandler.sendMessage(uiHandler.obtainMessage(2));
  }

  public void refreshAdapter()
  {
    if (adapter != null)
      adapter.notifyDataSetChanged();
  }

  /**
   * Leaves reply mode on the remembered item by swapping its two child views back. The text is
   * whole seconds by integer division, e.g. 90500 ms gives 90 before CallStats formats it.
   */
  private void updateCountdown()
  {
    if (itemView != null && countdownView != null)
    {
      replyMode = false;
      itemView.findViewById(2131296667).setVisibility(View.VISIBLE);
      itemView.findViewById(2131296668).setVisibility(View.GONE);
      long ms = countdownMillis / 1000;
      String text = CallStats.formatSeconds(ms);
      countdownView.setText(text);
    }
  }

  public void reload()
  {
    prepareLoad(-1);
    requestData();
  }

  /**
   * The new stamp makes taskCallback discard any fetch still running, and loadState 0 lets
   * loadOnVisible start a new one.
   */
  void resetPagingState()
  {
    lastRefreshTime = System.currentTimeMillis();
    pager.count = 0;
    pager.timestamp = 0L;
    loadState = 0;
  }

  public void showReplyMode()
  {
    uiHandler.sendMessage(uiHandler.obtainMessage(2));
  }

  TripleCallback externalListener = null;

  public void setExternalListener(TripleCallback externalListener)
  {
    this.externalListener = externalListener;
  }

  /**
   * ind 1 selects an item for the countdown, 2 opens the feed menu, 3 runs the item action, 4
   * toggles follow; 3 and 4 stop unless checkLogin passes, and 1 expects the item to have at least
   * one medal.
   */
  TripleCallback itemCallback = new TripleCallback()
  {
    @Override
    public void onTriple(int ind, Object arg, Object arg2, Object view)
    {
      int pos = 0;
      UserProfile item = null;
      switch (ind)
      {
        case 1:
          item = (UserProfile) arg2;
          // Tapping the item that is already in reply mode notifies the external listener with
          // code 2 and leaves reply mode; tapping another item first leaves reply mode on the old
          // one.
          if (replyMode)
          {
            if (currentKey.equals(item.medals.get(0).url))
            {
              if (externalListener != null)
                externalListener.onTriple(2, null, null, null);
              updateCountdown();
              return;
            }
            updateCountdown();
          }
          itemView = (View) view;
          countdownView = (TextView) itemView.findViewById(2131297656);
          countdownMillis = item.medals.get(0).duration;
          currentKey = item.medals.get(0).url;
          // updateCountdown has normally cleared replyMode by now, so message 2 is posted for the
          // new item and the external listener gets code 1 with it.
          if (!replyMode)
          {
            notifyReplyMode();
            if (externalListener != null)
              externalListener.onTriple(1, arg2, null, null);
          }
          break;
        case 2:
          pos = (int) arg;
          View v = (View) arg2;
          v.setTag(pos);
          item = adapter.getItem(pos);
          if (item != null)
            getActionHelper().showFeedMenu(v, item);
          break;
        case 3:
          pos = (int) arg;
          if (!checkLogin())
            return;
          item = adapter.getItem(pos);
          if (item != null)
            onItemAction(item);
          break;
        case 4:
          pos = (int) arg;
          if (!checkLogin())
            return;
          item = adapter.getItem(pos);
          if (item != null)
            toggleFollow(item, pos);
          break;
      }
    }
  };

  /**
   * Role 1 opens the user card. Otherwise, with a positive createdAt, the order is sent at once
   * when the TipsPreferences check passes; if not, an ActionDialog of type 5 is shown, and its
   * code 7 comes back through favoriteCallback.
   */
  public void onItemAction(UserProfile data)
  {
    if (data.wallet.role == 1)
    {
      UserCardDialog2 dialog = new UserCardDialog2(getContext());
      dialog.setUser(data.createdAt);
      dialog.show();
    }
    else if (data.createdAt > 0)
    {
      if (TipsPreferences.isAccstedGift())
        OrderManager.getInstance().sendOrder(data.createdAt, getActivity());
      else
      {
        ActionDialog dialog1 = new ActionDialog(getContext(), 5);
        dialog1.setData(Long.valueOf(data.createdAt));
        dialog1.setCallback(favoriteCallback);
        dialog1.show();
      }
    }
  }

  /**
   * Asks for the opposite of the cached like flag. On success the count moves by one and never
   * drops below 0 (count 0 with an unlike stays 0), and it is written to the item, CommentStore
   * and the cache. Posts 9 after a like, 10 with the position after an unlike, and 8 with the
   * error key on failure.
   */
  private void toggleLike(final int pos, final UserProfile data)
  {
    if (data == null)
      return;
    TaskQueue taskQueue = new TaskQueue();
    taskQueue.setConsumer(new TaskListener()
    {
      @Override
      public void onTaskDone(Task task)
      {
        boolean liked = SecondaryCacheHub.getPrimaryItemCache().getRemoteFlag(data.userId);
        PrimaryItemCache cache = SecondaryCacheHub.getPrimaryItemCache();
        int likeCount = cache.getRemoteValue(data.userId, data.age);
        final FeedTypeParams param = new FeedTypeParams();
        param.setUserDynamic();
        param.setId(data.userId);
        param.setFlagged(!liked);
        Task result = UserRequests.sendPaperNotice(param);
        if ((boolean) result.getTag())
        {
          if (data != null)
          {
            if (param.isFlagged())
              likeCount++;
            else if (likeCount > 0)
              likeCount--;
            data.age = likeCount;
            CommentStore.updateLikeCount(data.userId, likeCount);
            SecondaryCacheHub.getPrimaryItemCache().setRemoteValue(data.userId, likeCount, false);
            SecondaryCacheHub.getPrimaryItemCache().setRemoteFlag(data.userId, param.isFlagged());
          }
          if (param.isFlagged())
            uiHandler.sendMessage(uiHandler.obtainMessage(9));
          else
            uiHandler.sendMessage(uiHandler.obtainMessage(10, Integer.valueOf(pos)));
        }
        else
        {
          uiHandler.sendMessage(uiHandler.obtainMessage(8, result.getKey().toString()));
        }
      }
    });
    taskQueue.start();
  }

  /**
   * Gets or creates the cache entry and seeds altValue from data.charm when it is not positive,
   * then requests the opposite of altFlag. Success copies altValue back to the item and posts 4
   * with the param and the position in arg1; failure posts 3 with the error key.
   */
  private void toggleFollow(final UserProfile data, final int pos)
  {
    if (data == null)
      return;
    TaskQueue taskQueue = new TaskQueue();
    taskQueue.setConsumer(new TaskListener()
    {
      @Override
      public void onTaskDone(Task task)
      {
        DualValueEntry ce = SecondaryCacheHub.getPrimaryItemCache().getEntry(data.userId, true);
        if(ce.altValue <= 0)
          ce.altValue = data.charm;
        final PostParam paramOne = new PostParam();
        paramOne.setId(data.userId);
        paramOne.markAsPaper();
        paramOne.position = ce.altValue;
        paramOne.setFlagged(!ce.altFlag);
        Task result = RemoteDataLoader.toggleFollow(paramOne);
        if ((boolean) result.getTag())
        {
          data.charm = ce.altValue;
          Message msg = uiHandler.obtainMessage(4, paramOne);
          msg.arg1 = pos;
          uiHandler.sendMessage(msg);
        }
        else
        {
          uiHandler.sendMessage(uiHandler.obtainMessage(3, result.getKey().toString()));
        }
      }
    });
    taskQueue.start();
  }

  /**
   * Bound to the looper of the thread that builds the page. The switch runs inside
   * dispatchMessage, before the default handling, so each code acts as soon as it is dispatched.
   */
  Handler uiHandler = new Handler()
  {
    @Override
    public void dispatchMessage(Message msg)
    {
      switch (msg.what)
      {
        case 2:
          // itemView has been set by itemCallback before message 2 is posted with a non-empty
          // currentKey.
          if (!StringUtils.isEmpty(currentKey))
          {
            replyMode = true;
            itemView.findViewById(2131296667).setVisibility(View.GONE);
            itemView.findViewById(2131296668).setVisibility(View.VISIBLE);
          }
          break;
        case 1:
          if (countdownView != null)
          {
            String text = (String) msg.obj;
            if (text != null)
              countdownView.setText(text);
          }
          break;
        case 3:
          Dialogs.showTipDialog(getActivity(), msg.obj.toString());
          break;
        case 4:
          PostParam data = (PostParam) msg.obj;
          // The message shown depends on whether the follow request asked to set or clear the
          // flag; event 189 with "nofince" 169 then tells other listeners about the change.
          Dialogs.showMessage(getActivity(), data.isFlagged() ? 2131690673 : 2131690668);
          Intent intent = new Intent();
          intent.putExtra("nofince", 169);
          EventBus.getInstance().post(189, intent);
          adapter.notifyDataSetChanged();
          break;
        case 9:
          Dialogs.showMessage(getActivity(), 2131689933);
          break;
        case 8:
          Dialogs.showMessage(getActivity(), 2131689932);
          break;
        case 10:
          Dialogs.showMessage(getActivity(), 2131689931);
          // The unlike broadcast also carries the item position under "position".
          int pos = (Integer) msg.obj;
          final Intent intent2 = new Intent();
          intent2.putExtra("nofince", 169);
          intent2.putExtra("position", pos);
          EventBus.getInstance().post(189, intent2);
          break;
      }
      super.dispatchMessage(msg);
    }
  };

  TripleCallback favoriteCallback = new TripleCallback()
  {
    @Override
    public void onTriple(int id, Object arg1, Object arg2, Object arg3)
    {
      switch (id)
      {
        // Code 7 sends an order only for a positive id.
        case 7:
          long item = (long) arg1;
          if (item > 0)
            OrderManager.getInstance().sendOrder(item, getActivity());
          break;
      }
    }
  };

  TripleCallback dialogCallback = new TripleCallback()
  {
    @Override
    public void onTriple(int id, Object arg1, Object arg2, Object arg3)
    {
      UserProfile item = null;
      int pos = 0;
      switch (id)
      {
        // Removes the item at arg2 only when arg1 is -1.
        case 999006:
          pos = (int) arg1;
          if (pos == -1)
          {
            pos = (int) arg2;
            removeItem(pos);
          }
          break;
        // Code 999008 toggles the like on the given item at position arg2, after a login check.
        case 999008:
          if (arg1 instanceof UserProfile)
          {
            item = (UserProfile) arg1;
            pos = (int) arg2;
            if (!checkLogin())
              return;
            if (item != null)
              toggleLike(pos, item);
          }
          break;
      }
    }
  };

  private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener()
  {
    @Override
    public void onItemClick(final BaseQuickAdapter adapter, View view, int position)
    {
      // Reads from the page's own adapter through DynamicListPage.this, because the parameter
      // named adapter hides the field.
      final UserProfile item = DynamicListPage.this.adapter.getData().get(position);
      if (item != null)
      {
        Intent data = IntentFactory.intentIdInfoPosition(item.userId, item, position);
        ActivityNavigator.getInstance().open(ViewType.ADynamicPaperDetail, getActivity(), data);
      }
    }
  };

  BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener()
  {
    @Override
    public void onLoadMoreRequested()
    {
      if (!skipLoadMore)
      {
        // prepareLoad(1) returns false when the server reported no further pages within the last
        // five minutes; the adapter is then told that loading has ended.
        if (prepareLoad(1))
          requestData();
        else
          adapter.loadMoreEnd();
      }
      else
      {
        skipLoadMore = false;
        if (prepareLoad(1))
          requestData();
        else
          adapter.loadMoreEnd();
      }
    }
  };

  private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener = new com.scwang.smartrefresh.layout.listener.OnRefreshListener()
  {
    @Override
    public void onRefresh(RefreshLayout refreshlayout)
    {
      // When a request starts, taskCallback stops the refresh animation; this branch stops it only
      // when no request was made.
      if (prepareLoad(0))
        requestData();
      else
      {
        if (refreshLayout != null)
          refreshLayout.finishRefresh();
      }
    }
  };

  /**
   * Created once; dialogCallback receives the menu's results, so remove (999006) and like (999008)
   * come back to this page.
   */
  public FeedMenu getActionHelper()
  {
    if (actionHelper == null)
    {
      new FeedMenu();
      actionHelper = FeedMenu.withContext(getActivity());
      actionHelper.setCallback(dialogCallback);
    }
    return actionHelper;
  }

  public void sendCountdown(long countdown)
  {
    // The text is formatted here and set by uiHandler under message 1.
    uiHandler.sendMessage(uiHandler.obtainMessage(1, CallStats.formatSeconds(countdown)));
  }

  public UserProfile getFirstItem()
  {
    int count = getItemCount();
    if (count >= 0)
      return adapter.getItem(0);
    return null;
  }

  public UserProfile getLastItem()
  {
    int count = getItemCount();
    if (count > 0)
      return adapter.getItem(count - 1);
    return null;
  }

  @Override
  public void create()
  {
    super.create();
    // Clears the OrderManager instance when the page is created.
    OrderManager.clearInstance();
  }

  @Override
  public void markPaused()
  {
    // Pausing leaves reply mode and puts the countdown view back.
    if (replyMode)
      updateCountdown();
    super.markPaused();
  }

  public RecyclerView getRecyclerView()
  {
    return recyclerView;
  }

  /**
   * Mode 0 uses the first item's lastLogin and mode 1 the last item's; any other mode, or an empty
   * list on load more, gives 0.
   */
  private long getBoundaryId(int related)
  {
    long num = 0;
    if (related == 0)
    {
      UserProfile data = getFirstItem();
      return data != null ? data.lastLogin : num;
    }
    if (related == 1)
    {
      UserProfile data = getLastItem();
      if (data != null)
        num = data.lastLogin;
    }
    return num;
  }

  /**
   * Example: with 20 items loaded, mode 1 sets count 20 and timestamp to the last item's
   * lastLogin; mode 0 sets count 0 and timestamp to the first item's lastLogin; mode -1 zeroes
   * both. Any other mode returns false.
   */
  private boolean prepareLoad(int purpose)
  {
    boolean isReady = true;
    if (purpose == 1)
    {
      // no further pages were reported within the last five minutes
      if (dataHolder.user != null && !dataHolder.user.enabled && System.currentTimeMillis() - dataHolder.user.lastTouch <= 300000)
        return false;
    }
    loadMode = purpose;
    if (dataHolder != null && dataHolder.user != null)
      pager.setStatus(dataHolder.user.index);
    switch (loadMode)
    {
      case -1:
        refreshing = false;
        pager.count = 0;
        pager.timestamp = 0L;
        break;
      case 0:
        refreshing = true;
        pager.count = 0;
        pager.timestamp = getBoundaryId(loadMode);
        break;
      case 1:
        refreshing = false;
        pager.count = getItemCount();
        pager.timestamp = getBoundaryId(loadMode);
        break;
      default:
        isReady = false;
        break;
    }
    return isReady;
  }

  /**
   * Redraws the whole list after removing the item.
   */
  public void removeItem(int pos)
  {
    adapter.remove(pos);
    adapter.notifyDataSetChanged();
  }

  private TaskListener taskCallback()
  {
    return new TaskListener()
    {
      @Override
      public void onTaskDone(Task task)
      {
        // This pass fetches the page; the other pass, marked fromHandler, handles the result that
        // addResult queued.
        if (!task.fromHandler)
        {
          long requestTimestamp = lastRefreshTime;
          Task result = RemoteDataLoader.fetchItemList(pager, refreshing);
          // drop results of a request that was superseded by a reset
          if (requestTimestamp != lastRefreshTime)
            return;
          task.getOwnerQueue().addResult(result);
          // Cancels the queue once the result has been added.
          task.getOwnerQueue().cancel();
        }
        else
        {
          if (task.getTag() != null)
          {
            // On failure the error goes to a dialog when items are already shown, or to the empty
            // view otherwise, with a default string when the task has no key.
            if (task.getTag().equals(false))
            {
              loadState = 0;
              loadMoreFailed();
              if (adapter != null && adapter.getSize() > 0)
              {
                if (task.getKey() == null)
                  Dialogs.showTipDialog(getActivity(), ResUtils.getString(2131690282));
                else
                  Dialogs.showTipDialog(getActivity(),task.getKey().toString());
              }
              else
              {
                if (task.getKey() == null)
                  emptyView.setMessage(ResUtils.getString(2131690282));
                else
                  emptyView.setMessage(task.getKey().toString());
                emptyView.setSubMessage(2131690108);
                emptyView.setDuideType(1,false);
              }
            }
            else if (task.getTag().equals(true))
            {
              // Success sets loadState 2, so loadOnVisible will not reload again on its own.
              loadState = 2;
              UserProfileList list = (UserProfileList) task.getKey();
              showData(list);
            }
          }
          // The refresh animation is stopped after both success and failure.
          if (refreshLayout != null)
            refreshLayout.finishRefresh();
        }
      }
    };
  }

  /**
   * Merges the page by loadMode, then shows the empty view with guide type 3 when the adapter ends
   * up with no items.
   */
  private void showData(UserProfileList list)
  {
    if (loadMode == 0)
      prependPage(list);
    else if (loadMode == 1)
      appendPage(list);
    else
      replaceData(list);
    if (adapter.getSize() > 0)
    {
      emptyView.setVisibility(View.GONE);
    }
    else
    {
      emptyView.setVisibility(View.VISIBLE);
      emptyView.setMessage(2131691341);
      emptyView.setSubMessage(2131690108);
      emptyView.setDuideType(3,false);
    }
  }

  /**
   * A negative user.count leaves the list empty; otherwise the page's profiles replace the shared
   * list, which is handed to the adapter again.
   */
  private synchronized void replaceData(UserProfileList page)
  {
    dataHolder.user = page.user;
    dataHolder.profiles.clear();
    if (dataHolder.user.count >= 0)
    {
      if (page.profiles != null)
        dataHolder.profiles.addAll(page.profiles);
    }
    this.adapter.setNewData(dataHolder.profiles);
    skipLoadMore = false;
    adapter.loadMoreComplete();
  }

  private synchronized void appendPage(UserProfileList page)
  {
    // When the server's page index changed while more pages were being loaded and the page came
    // back with no items, paging restarts with a full reload instead of appending.
    if (dataHolder.user.index > 0 && page.user.count <= 0 && dataHolder.user.index != page.user.index)
    {
      resetPagingState();
      prepareLoad(-1);
      adapter.replaceData(dataHolder.profiles);
      adapter.loadMoreComplete();
      requestData();
      return;
    }
    dataHolder.user = page.user;
    // Items are added only when the page reports a positive count.
    if (dataHolder.user.count > 0)
    {
      if (page.profiles != null)
        adapter.addData(page.profiles);
    }
    adapter.loadMoreComplete();
  }

  private synchronized void prependPage(UserProfileList item)
  {
    // On the "UserDynamic" feed, a refresh that returns the same index with status 0 while items
    // are shown adds nothing.
    if (feedType.equals("UserDynamic") && item.user.index == dataHolder.user.index && pager.getStatus() == 0 && adapter.getSize() > 0)
    {
      adapter.loadMoreComplete();
      return;
    }
    dataHolder.user = item.user;
    if (dataHolder.user.count >= 0)
    {
      // New items are inserted at the top, above the ones already loaded.
      if (item.profiles != null)
        adapter.addData(0, item.profiles);
    }
    adapter.loadMoreComplete();
  }

  public void loadOnVisible()
  {
    // The first showing builds the page if needed and resets the paging stamp so that earlier
    // fetches are dropped.
    if (firstShow)
    {
      if (!initialized)
        init(null);
      resetPagingState();
      emptyView.clearDuide();
      emptyView.setVisibility(View.VISIBLE);
    }
    firstShow = false;
    // Only an idle or failed state (0) starts a load, so showing the page again after a success
    // does not fetch again.
    if (loadState == 0)
    {
      loadState = 1;
      prepareLoad(-1);
      requestData();
    }
  }

  @Override
  public void init(Object data)
  {
    // The layout must be inflated before views are found, and the recycler view must exist before
    // setupAdapter ties load-more to it.
    inflateLayout(2131493321);
    initRecyclerView();
    resetDisplay();
    setEmptyClickListener();
    setupAdapter();
    registerEventReceiver();
  }

  public void bindRefreshLayout(ViewPagerSwipeRefreshLayout refreshLayout)
  {
    this.refreshLayout = refreshLayout;
    // Pull-to-refresh on this layout runs refreshListener, which loads in mode 0.
    refreshLayout.setOnRefreshListener(refreshListener);
  }

  public void resumeCountdown()
  {
    updateCountdown();
  }

  public void setupScrollListener()
  {
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
    {
      @Override
      public void onScrolled(RecyclerView view, int dx, int dy)
      {
        super.onScrolled(view, dx, dy);
        // On every scroll event at which the list can no longer scroll up, that is at the top,
        // pageListener gets code 1.
        if (pageListener != null)
        {
          boolean canScrollUp = recyclerView.canScrollVertically(-1);
          if (!canScrollUp)
          {
            pageListener.onCode(1, null);
          }
        }
      }
    });
  }

  CodeCallback pageListener;

  public void setPageListener(CodeCallback pageListener)
  {
    this.pageListener = pageListener;
  }

  private FeedMenu actionHelper = null;
}
