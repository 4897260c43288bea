/*
 * Shows one user's media album in a two-column staggered grid, with pull-to-refresh, paging to
 * older items, removal of items on the user's own album, and a pay-to-unlock step for items on
 * another user's album. init builds the views and header, binds listeners, creates the adapter,
 * starts the first load and registers the event listener. Each list load goes through
 * prepareRequest, which writes the request type and cursor into listParam, then loadData, whose
 * taskCallback calls RewardApi off the handler and hands the result to applyResult on the handler.
 * Removal and payment run in their own TaskQueue and report back through uiHandler messages: 0
 * shows an error tip, 1 removes an item, 2 opens a paid item. listParam, albumAdapter,
 * loadingDialog and quota are shared by all these paths.
 */
package com.torleto.client.ui.album;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.entity.course.Stats;
import com.torleto.client.chat.model.MessageItem;
import com.torleto.client.chat.model.MessageList;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.MediaTypeSetter;
import com.torleto.client.model.param.ParamRecord;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.api.PaymentService;
import com.torleto.client.api.RewardApi;
import com.torleto.client.storage.SessionCache;
import com.torleto.client.storage.StatsDao;
import com.torleto.client.ui.adapter.user.UserAlbumListAdapter;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.NavRouter;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.TipsGalleryLayout;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.layout.SpacesItemDecoration;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

public class UserAlbumPage extends ClientPage {
  /**
   * Read from the intent extra "content" (default 0); matching UserSession.SYSTEM_USER_ID selects
   * own-album behaviour.
   */
  private long   userId;
  
  private TipsGalleryLayout tipsGallery;
  
  protected RecyclerView        recyclerView;
  protected TextView            titleView;
  protected ImageView           publishButton;
  protected EmptyDataDuideUser  emptyView;

  protected UserAlbumListAdapter    albumAdapter;
  
  protected ViewPagerSwipeRefreshLayout refreshLayout;
     
  /**
   * Last type accepted by prepareRequest; it is also stored as listParam's level, which
   * applyResult uses to choose how to merge.
   */
  private int requestType = -1;
  
  protected MessageList albumData;
  
  protected CommonParams listParam = new CommonParams();
  protected MediaTypeSetter    itemParam = new MediaTypeSetter();
  /**
   * taskCallback reads this before and after the API call and drops the result if the value
   * changed in between.
   */
  private  long          lastRequestTime = 0;
  /**
   * Set to 1 by updateHeader; it is passed to loadMediaResult and picks the error-dialog title and
   * the empty-state guide.
   */
  private  int           albumType       = 0;
  /**
   * Set to 56 by updateHeader; payForItem sends it as the payment record's type.
   */
  private  int           pageSize    = 0;
  public   int           loadState; // 0: failed, 2: loaded
  /**
   * True only for a type 0 refresh; it is passed to loadMediaResult together with listParam.
   */
  boolean loadingMore = false;
  
  LoadingDialog loadingDialog = null;
  /**
   * Profile stats loaded lazily with UserSession.getProfile(false); score is checked before paying
   * and reduced after a successful payment.
   */
  Stats                   quota  = null;
  /**
   * Built once by prepareErrorDialog and reused for the low-score route and payment errors.
   */
  NavRouter.NavContext errorDialogParam = null;
  
  StaggeredGridLayoutManager layoutManager = null;
	private int spacing = 0;
  /***********************************************************************/
  public UserAlbumPage( BaseActivity activity ) {
    super( activity );
  }
  
  /**
   * On the own album, the tips gallery is shown only when the user's status is 2 and
   * showTopicTips() returns true; in every other case it is hidden.
   */
  private void updateHeader() {
  	if (userId == UserSession.SYSTEM_USER_ID) {
  		UserInfo2 userInfo = CallDataHolder.getInstance().getUserInfo(userId);
  		titleView.setText(R.string.TITLE_MY_CAPTURE);
  		publishButton.setVisibility(View.VISIBLE);
  		
  		if (userInfo.status == 2) {
  			if (tipsGallery.showTopicTips()) {
  				tipsGallery.setIsMarquee(true);
  				tipsGallery.setIconVisible(true);
  				tipsGallery.setTextColor(ResUtils.getColor(R.color.pink_1));
  				tipsGallery.setVisibility(View.VISIBLE);
  			}
  			else
  				tipsGallery.setVisibility(View.GONE);
  		}
  		else
  			tipsGallery.setVisibility(View.GONE);
  	}
  	else {
  		titleView.setText(R.string.TXT_PHOTOALBUM);
  		publishButton.setVisibility(View.GONE);
  	}
  	
  	if (userId == UserSession.SYSTEM_USER_ID) {
  		titleView.setText(R.string.TITLE_MY_CAPTURE);
  		publishButton.setVisibility(View.VISIBLE);
  	}
  	else {
  		titleView.setText(R.string.TXT_PHOTOALBUM);
  		publishButton.setVisibility(View.GONE);
  	}
  	
  	// listParam's end-time field carries the user id; later code compares getEndTime() with
  	// SYSTEM_USER_ID to tell the own album from another user's.
  	listParam.setEndTime(userId);
  	
  	albumType = 1;
  	pageSize = 56;
  	itemParam.setPhotoType();
  }
  
  /**
   * A single click listener serves both the back button and the publish button, and the publish
   * screen opens only for the own album.
   */
  private void bindListeners() {
  	View.OnClickListener l = new View.OnClickListener() {
      @Override
      public void onClick( View v ) { 
      	int id = v.getId();
      	if (id == R.id.nav_back)
      		getActivity().finish();
      	else if (id == R.id.btn_add_new) {
      		if (userId == UserSession.SYSTEM_USER_ID)
      			ActivityNavigator.getInstance().open( ViewType.APublishUserAlbumPhoto, getActivity(), null );
      	}
      }
    };
    
    findView( R.id.nav_back).setOnClickListener( l );
    publishButton.setOnClickListener(l);
    // Tapping the empty view clears its guide and reloads; after a failed load taskCallback puts a
    // retry prompt in this view.
    emptyView.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
      	emptyView.clearDuide();
        loadData();
      }
    } );
    
    refreshLayout.setOnRefreshListener(refreshListener);
  }

  /**
   * The context is created only on the first call, so its title reflects albumType at that moment;
   * albumType values other than 1, 2 or 3 leave the title unset.
   */
  private void prepareErrorDialog() {
  	if (errorDialogParam == null) {
  		errorDialogParam = NavRouter.obtain(true);
	  	errorDialogParam.context = getActivity();
	  	errorDialogParam.mode = 1;
	  	switch (albumType) {
	  	case 1:
	  		errorDialogParam.title = ResUtils.getString(R.string.TITLE_CAPTUREPHOTO);
	  		break;
	  	case 2:
	  		errorDialogParam.title = ResUtils.getString(R.string.TITLE_VIDEO);
	  		break;
	  	case 3:
	  		errorDialogParam.title = ResUtils.getString(R.string.TITLE_PRIVATEPHOTO);
	  		break;
	  	}
  	}
  }
  
  /**
   * Must run before updateHeader and bindListeners, which use the fields assigned here.
   */
  private void initViews() {
  	recyclerView   = (RecyclerView) findView(R.id.recycler_view);
    titleView = (TextView) findView(R.id.title_text);
    publishButton = (ImageView) findView(R.id.btn_add_new);
    // Two vertical columns; automatic gap handling is turned off, so the scroll listener below
    // re-assigns spans instead.
    layoutManager  = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
    SpacesItemDecoration decoration = new SpacesItemDecoration(6);
    recyclerView.addItemDecoration(decoration);
    recyclerView.setLayoutManager(layoutManager);
    
    recyclerView.setPadding(0, 0, 0, 0);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Runs on every scroll-state change so items are laid out again across the two
            // columns.
            layoutManager.invalidateSpanAssignments();

        }
    });
    
    refreshLayout = (ViewPagerSwipeRefreshLayout) findView(R.id.refresh_layout);
    refreshLayout.e(false);
    
    emptyView = (EmptyDataDuideUser) findView(R.id.empty_view);
    emptyView.setAttachedView(recyclerView);
    emptyView.setDynamicHeight(spacing);
    emptyView.clearDuide();
    
    tipsGallery = (TipsGalleryLayout) findView(R.id.tips_gallery);
  }
  
  private void showLoadMoreFailed() {
    if( albumAdapter != null ) albumAdapter.loadMoreFail();
  }
  
  /**
   * Listens for event 177, whose Intent carries an int action under "nofince": 168 sets
   * initialized and 169 starts a refresh, both only when "method" equals itemParam's sub-type
   * name; 170 removes the item at the "content" index.
   */
  private void registerEventListener(){
  	EventRegistry pipe = new EventRegistry();
    pipe.addListener( 177, new EventListener() {
      @Override
      public void onEvent( Integer type, Object content, Object subject ) {
        if(!(content instanceof Intent)) return;
        Intent intent = (Intent) content;
        int itemType = intent.getIntExtra( "nofince", -1 );
        switch( itemType ) {
        case 168:
        	String method = intent.getStringExtra("method");
	         if (itemParam.getSubTypeName().equals(method)) {
	        	 initialized = true;
	        }
           break;
        case 169:
        	method = intent.getStringExtra("method");
        	if (itemParam.getSubTypeName().equals(method)) {
        		if (prepareRequest(0))
        			loadData();
        		else
        			refreshLayout.finishRefresh();
        	}
        	break;
        case 170:
        	// An intent without a "content" extra, such as the one uiHandler case 1 posts, gives
        	// -1 and is ignored.
        	int itemIndex = intent.getIntExtra( "content", -1 );
        	if (itemIndex > -1)
        		uiHandler.sendMessage(uiHandler.obtainMessage(1, itemIndex));
        	break;
        }
      }
    } );

    registerPipeListener( pipe );
  }
  
  /**
   * Every call starts a new, empty MessageList; the adapter is created only once, bound to that
   * list's items, and told whether this is the own album. The click listeners are set again on
   * each call.
   */
  private void initAdapter() {
    albumData        = new MessageList();
    albumData.items = new ArrayList<MessageItem>();
    if (albumAdapter == null) {
      albumAdapter = new UserAlbumListAdapter(albumData.items, listParam.getEndTime() == UserSession.SYSTEM_USER_ID);
      albumAdapter.openLoadAnimation();
      albumAdapter.setOnLoadMoreListener( loadMoreListener, recyclerView );
      recyclerView.setAdapter( albumAdapter );
    }
    else
      albumAdapter.notifyDataSetChanged();
    
    albumAdapter.setOnItemChildClickListener( itemChildClickListener );
    albumAdapter.setOnItemClickListener( itemClickListener );
  }
  
  /**
   * Each load uses a new queue with taskCallback as both consumers; taskCallback tells the
   * background stage from the handler stage by task.fromHandler.
   */
  private void loadData( ) {
    TaskQueue queue = new TaskQueue();
    queue.setConsumers( taskCallback, taskCallback );
    queue.start();
  }
  
  /**
   * Returns size minus one (10 items gives 9) and 0 for a missing or empty adapter, so 0 alone
   * does not show whether an item exists.
   */
  private int getLastPosition() {
  	if (albumAdapter == null || albumAdapter.getSize() < 1) 
  		return 0;
  	
  	return albumAdapter.getSize() - 1;
  }
  
  /**
   * With no items, the own album shows its no-content message with guide type 5 (false), and other
   * albums get guide type 5 (true); this needs albumAdapter to be set.
   */
  void updateEmptyState( ) {
		if (albumAdapter.getSize() > 0)
			emptyView.setVisibility(View.GONE);
		else {
			emptyView.setSubMessage(0);
			if (listParam.getEndTime() == UserSession.SYSTEM_USER_ID) {
				emptyView.setMessage(R.string.EMPTY_NO_SHIZHEN);
				emptyView.setDuideType(5, false);
			}
			else
				emptyView.setDuideType(5, true);
		}
	}
	
  /**
   * Its item's expireTime is the cursor for type 0 refreshes.
   */
  public MessageItem getFirstItem() {
    if( getLastPosition() >= 0 ) 
      return albumAdapter.getItem( 0 );
    return null;
  }
  
  public MessageItem getLastItem() {
  	int lastOfPosition = getLastPosition();

    if( albumAdapter != null && albumAdapter.getSize() > 0 )
      return albumAdapter.getItem( lastOfPosition );
    return null;
  }
  
  /**
   * Type 0 uses the first item's expireTime and type 1 the last item's; e.g. items with expireTime
   * 500..100 give 500 for a refresh and 100 for an older page. Any other type, or no item, gives
   * 0.
   */
  private long getCursorId(int type) {
  	if (type == 0) {
  		MessageItem firstItem = getFirstItem();
  		if (firstItem != null)
  			return firstItem.expireTime;
  	}
  	else if (type == 1) {
  		MessageItem lastItem = getLastItem();
  		if (lastItem != null)
  			return lastItem.expireTime;
  	}
  	
  	return 0;
  }
  
  // type -1: reset, 0: refresh newest, 1: load older
  private boolean prepareRequest( int type ) {
    // An older page is refused when the last store says no more data and was touched within 5
    // minutes (300000 ms); e.g. lastTouch two minutes ago returns false and the caller ends
    // load-more.
    if( type == 1 ) {
      if( albumData.store != null 
      		&& ! albumData.store.enabled
          && System.currentTimeMillis() - albumData.store.lastTouch <= 5 * 60 * 1000 ) { 
        return false;
      }
    }
    
    requestType = type;
    // Storing the type as the level lets applyResult read it back with getLevel() when the
    // response arrives.
    listParam.setLevel(requestType);
    
    switch( requestType ) {
    case -1:
      loadingMore      = false;
      // Reset asks from the start with no cursor.
      listParam.count    = 0;
      listParam.timestamp = 0;
      break;
    case 0:
      loadingMore        = true;
      listParam.count     = 0;
      listParam.timestamp = getCursorId(requestType);
      break;
    case 1:
      loadingMore        = false;
      
      // Count is the index of the last item, e.g. 20 loaded items send 19.
      listParam.count     = getLastPosition();
      listParam.timestamp = getCursorId(requestType);
      break;
    default:
      return false;
    }
    return true;
  }
  
  /***********************************************************************/
  /* ClientPage Overriders                                                */
  /***********************************************************************/
  @Override
  public void init( Object para ) {
    setContentView( R.layout.pg_user_album );
    // init must set userId before updateHeader, which reads it.
    userId = getIntent().getLongExtra( "content", 0 );
    initViews();
    updateHeader();
    bindListeners();
    initAdapter();
    loadData();
    registerEventListener();
  }
  
  /***********************************************************************/
  /* Others                                                              */
  /***********************************************************************/
  private void applyResult( int type, MessageList result ) {
		// A null result or store skips merging and goes straight to loadMoreEnd and the
		// empty-state update.
		if (result != null && result.store != null) {
			if (result.store.count > 0 && result.size() > 0) {
				if (albumAdapter.getSize() > 0) {
					 // For each incoming item, the first adapter item with the same createTime is
					 // removed, so the new copy replaces it instead of showing twice; e.g.
					 // incoming createTime 42 removes the existing 42.
					 for (int j = 0; j < result.size(); j ++)
						  for (int i = 0; i < albumAdapter.getData().size(); i ++) {
							  MessageItem item = result.items.get(j);
							  MessageItem item2 = albumAdapter.getItem(i);
							  if (item.createTime == item2.createTime) {
								  albumAdapter.remove(i);
								  break;
							  }
						}
				}
				
				// -1 replaces the list, 0 puts new items at the top, and any other level appends
				// them.
				if (type == -1)
					albumAdapter.setNewData(result.items);
				else if (type == 0)
					albumAdapter.addData(0, result.items);
				else
					albumAdapter.addData(result.items);
			}
			
			// An enabled store means more pages may follow, so load-more stays active; otherwise
			// it is ended.
			if (result.store.enabled) {
				albumAdapter.loadMoreComplete();
				updateEmptyState();
				return;
			}
		}
		
		albumAdapter.loadMoreEnd();
		updateEmptyState();
	}


  /***********************************************************************/
  /* Implementations                                                     */
  /***********************************************************************/
  TaskListener taskCallback = new TaskListener() {
    // In the background stage it calls loadMediaResult synchronously, keeps the result only if
    // lastRequestTime is unchanged, then adds it to the owning queue and cancels the queue. In the
    // handler stage a tag of false is a failure, true carries the MessageList in the key, and any
    // other tag is ignored.
    @Override
    public void onTaskDone( Task task ) {
      MessageList result = null;
      if( ! task.fromHandler ) {
        long        curTime        = lastRequestTime;
        
        Task rtask = RewardApi.loadMediaResult(albumType, listParam, loadingMore);
        
        if( curTime != lastRequestTime ) return;
        task.getOwnerQueue().addResult( rtask );
        task.getOwnerQueue().cancel();
      }
      else {
        // The refresh spinner stops first, whatever the outcome.
        refreshLayout.finishRefresh();
        if( task.getTag() != null ) {

          if( task.getTag().equals( false ) ) {
            loadState = 0;
            showLoadMoreFailed();
            // With items already shown, the error appears as a tip dialog; with an empty list it
            // goes into the empty view with a retry sub-message. The key's text is used, or the
            // generic API message when the key is null.
            if (albumAdapter != null && albumAdapter.getSize() > 0)
      			  Dialogs.showTipDialog(getActivity(), task.getKey() == null
      					  ? ResUtils.getString(R.string.MESSAGE_MSG_NOT_API) : task.getKey().toString());
            else {
      				if (task.getKey() == null)
      					emptyView.setMessage(ResUtils.getString(R.string.MESSAGE_MSG_NOT_API));
      				else
      					emptyView.setMessage(task.getKey().toString());
      				emptyView.setSubMessage(R.string.MESSAGE_RETRY);
      				emptyView.setDuideType(1, false);
      			}
          }
          else if( task.getTag().equals( true ) ) {
            loadState = 2;
            
            result = (MessageList)task.getKey();
            // The merge mode comes from listParam's level, i.e. the most recent prepareRequest.
            applyResult( listParam.getLevel(), result );
          }
        }
      }
    }
  };

  /**
   * Tapping an item's media_image_mask requires login, then asks for confirmation; on OK it shows
   * the loading dialog and calls deleteItem for the item at that position.
   */
  BaseQuickAdapter.OnItemChildClickListener  itemChildClickListener  = new BaseQuickAdapter.OnItemChildClickListener() {
    @Override
    public void onItemChildClick( BaseQuickAdapter adapter, View view, int position ) {
      switch( view.getId() ) {
        case R.id.media_image_mask:
        	if (!checkLogin()) return;
        	
        	final SelectDialog2 selectDialog = new SelectDialog2(getActivity());
        	selectDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
						
						@Override
						public void onPick(DialogPick pick, SelectDialog2 dialog, Object param, Object param1) {
							if (pick.equals(DialogPick.ok)) {
								if (loadingDialog == null) {
									loadingDialog = new LoadingDialog(getActivity());
									loadingDialog.setMode(0);
								}
								loadingDialog.setTitle(R.string.TITLE_PAYING);
								loadingDialog.show();
								
								MessageItem item = albumAdapter.getItem(position);
								if (item != null) {
									deleteItem(item, position);
								}
							}
						}
					});
        	selectDialog.setBodyTextRes(R.string.TXT_PAYING_ITEM);
        	selectDialog.show();
          break;
      }
    }
  };
  
  /**
   * On another user's album, an item with read set requires login and a payment check by status.
   * An item whose createTime flag is already set in SessionCache opens directly. Otherwise a
   * confirm dialog is shown and payForItem runs on OK. Every other case opens the item detail
   * straight away.
   */
  private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
		@Override
		public void onItemClick( BaseQuickAdapter adapter, View view, int position ) {
			final MessageItem item = albumAdapter.getData().get(position);
			if (item == null) return;
			
			boolean goToPay = false;
			String message = "";
			if (listParam.getEndTime() != UserSession.SYSTEM_USER_ID) {
				if (item.read == true) {
					if (!checkLogin()) return;
					
					// 1: photo, 2: video, 3: priced without amount prompt
					switch (item.status) {
					case 3:
						goToPay = SessionCache.isFlagSet(item.createTime);
		    		if(!goToPay)
		    			message = ResUtils.formatResString(R.string.SINGLE_PAY_CONFIRM, new Object[]{});
						break;
					case 2:
						goToPay = SessionCache.isFlagSet(item.createTime);
		    		if(!goToPay)
		    			message = ResUtils.formatResString(R.string.SINGLE_PAY_PROMPT, ResUtils.getString(R.string.TITLE_VIDEO), item.level);
						break;
					case 1:
						goToPay = SessionCache.isFlagSet(item.createTime);
		    		if(!goToPay)
		    			message = ResUtils.formatResString(R.string.SINGLE_PAY_PROMPT, ResUtils.getString(R.string.TITLE_CAPTUREPHOTO), item.level);
						break;
					}
					
					if (!goToPay) {
						final SelectDialog2 selectDialog = new SelectDialog2(getActivity());
	        	selectDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
							
							@Override
							public void onPick(DialogPick pick, SelectDialog2 dialog, Object param, Object param1) {
								if (pick.equals(DialogPick.ok))
									payForItem(item);
							}
						});
	        	selectDialog.setBodyText(message);
	        	selectDialog.show();
	        	return;
					}
				}
			}

			// Opens the detail screen with the item, its position and a true flag.
			ActivityNavigator.getInstance().open(ViewType.AAlbumItemDetail, getActivity(), IntentFactory.intentForItemFlag(item, position, true));
		}
	};
	
	/**
	 * The consumer calls RewardApi.markMediaViewed with the item's createTime as id and the photo
	 * type, then casts the result tag to Boolean. On success it posts event 176 with action 173
	 * and sends message 1 with the position. On failure it sends message 0 with the key's text.
	 */
	private void deleteItem(final MessageItem item, final int position) {
  	TaskQueue queue = new TaskQueue();
  	queue.setConsumer(new TaskListener() {
			
			@Override
			public void onTaskDone(Task task) {
				MediaTypeSetter param = new MediaTypeSetter();
				param.setId(item.createTime);
				param.setPhotoType();
				Task innerTask = RewardApi.markMediaViewed(param);
				Object result = innerTask.getTag();
				if ((Boolean)result) {
					Intent intent = new Intent();
					intent.putExtra("nofince", 173);
					EventBus.getInstance().post(176, intent);
					uiHandler.sendMessage(uiHandler.obtainMessage(1, position));
				}
				else
					uiHandler.sendMessage(uiHandler.obtainMessage(0, innerTask.getKey().toString()));
			}
		});
  	queue.start();
  }
	
	/**
	 * A failed score check routes to errorDialogParam and returns before any loading dialog
	 * appears; when quota is null the check is skipped.
	 */
	private void payForItem( final MessageItem item ) {
    if( item == null ) return;

    prepareErrorDialog();
    if(quota==null) {
    	quota = UserSession.getProfile(false);
    }
    // E.g. score 30 and item level 50 routes to the error target instead of paying.
    if( quota != null && quota.score < item.level ) {
	    NavRouter.startTarget( null, errorDialogParam );
      return;
    }
    
    if (loadingDialog == null) {
    	loadingDialog = new LoadingDialog(getActivity());
    	loadingDialog.setMode(0);
    }
    loadingDialog.setTitle(R.string.TXT_PUSH_LOADING);
    loadingDialog.show();

    TaskQueue queue = new TaskQueue();
    // The item rides in as the task's tag and is read back inside the consumer.
    queue.setConsumerWithResult( new TaskListener() {
      @Override
      public void onTaskDone( Task task ) {
        MessageItem item = (MessageItem)task.getTag();
        ParamRecord          rechargeParam = new ParamRecord();
        // The payment record carries pageSize as its type and the item's createTime as its
        // duration.
        rechargeParam.type = pageSize;
        rechargeParam.duration = item.createTime;
        Task loadTask = PaymentService.loadPaymentParams(rechargeParam);
        Object result = loadTask.getTag();
        if((Boolean)result) {
        	if(quota==null)
        		quota = UserSession.getProfile(false);
        	if(quota!=null) {
        		// The price is deducted locally and saved, e.g. score 100 minus level 30 leaves
        		// 70. The SessionCache flag then makes the next tap open the item directly.
        		quota.score -= item.level;
        		StatsDao.setData2(quota.score);
        	}

        	SessionCache.setBlobFlag(item.createTime, true);
        	uiHandler.sendMessage(uiHandler.obtainMessage(2, item));
        }
        else {
          prepareErrorDialog();
          // The ApiResponse is attached so routeByText can handle it. If it does, message 0
          // without text only closes the loading dialog; if not, the key's text is shown as a tip.
          errorDialogParam.model  = ((ApiResponse)loadTask.getValue());
          if(!NavRouter.routeByText(errorDialogParam))
          	uiHandler.sendMessage(uiHandler.obtainMessage(0, loadTask.getKey().toString()));
          else
        		uiHandler.sendEmptyMessage(0);
        }
      }
    }, new Task(item) );

    queue.start();
  }

  /**
   * Moves results from the task queues to the UI: 0 closes the loading dialog and shows optional
   * text, 1 removes an item, 2 opens a paid item. The message is then passed on to
   * super.dispatchMessage.
   */
  Handler uiHandler    = new Handler() {
    
    @Override
    public void dispatchMessage( Message msg ) {
      switch( msg.what ) {
      case 0:
      	// Message 0 comes from the removal and payment flows, which create loadingDialog before
      	// sending it.
      	loadingDialog.cancel();
      	if (msg.obj != null)
    			Dialogs.showTipDialog(getActivity(), msg.obj.toString());
    		break;
      case 1://delete media success
      	if (loadingDialog != null) loadingDialog.cancel();
      	
      	// msg.obj holds the position as an Integer.
      	albumAdapter.remove((int) msg.obj);
      	Dialogs.showMessage(getActivity(), R.string.TXT_DELETE_SUCCESS);
      	albumAdapter.notifyDataSetChanged();
      	
      	// Tells other listeners of event 177 that a photo was removed; the intent has no "content"
      	// index.
      	Intent intent = new Intent();
        intent.putExtra("nofince", 170);
        intent.putExtra("method", "photo");
        EventBus.getInstance().post(177, intent);
        
      	// When the list becomes empty, album type 1 uses guide 5 and type 2 uses guide 6; the own
      	// album also gets the matching no-content message.
      	if (albumAdapter.getSize() < 1) {
  				emptyView.setVisibility(View.VISIBLE);
  				emptyView.setSubMessage(0);
  				switch (albumType) {
  				case 1:
  					if (listParam.getEndTime() == UserSession.SYSTEM_USER_ID) {
  						emptyView.setMessage(R.string.EMPTY_NO_SHIZHEN);
  						emptyView.setDuideType(5, false);
  					}
  					else
  						emptyView.setDuideType(5, true);
  					break;
  				case 2:
  					if (listParam.getEndTime() == UserSession.SYSTEM_USER_ID) {
  						emptyView.setMessage(R.string.EMPTY_NO_RMENT);
  						emptyView.setDuideType(6, false);
  					}
  					else
  						emptyView.setDuideType(6, true);
  					break;
  				}
  			}
      	break;
      case 2:// refresh list data to show pay success
      	// Opens the paid item's detail, then redraws the list so the item shows as unlocked.
      	loadingDialog.cancel();

      	Object data = msg.obj;
    		if(data != null && data instanceof MessageItem) {
    			MessageItem item = (MessageItem) data;
        	ActivityNavigator.getInstance().open( ViewType.AAlbumItemDetail, getActivity(), IntentFactory.intentForItemDefault(item) );
        }
    		
    		albumAdapter.notifyDataSetChanged();
      	break;
      }
      
      super.dispatchMessage( msg );
    }
  };

  /**
   * When prepareRequest(1) refuses a page, load-more ends with true.
   */
  BaseQuickAdapter.RequestLoadMoreListener  loadMoreListener    = new BaseQuickAdapter.RequestLoadMoreListener() {
    
    @Override
    public void onLoadMoreRequested() {
      if( prepareRequest( 1 ) ) {
        loadData();
      }
      else {
        albumAdapter.loadMoreEnd(true);
      }
    }
  };
  
  /**
   * The qualified refreshLayout is needed because the callback's parameter has the same name as
   * the field.
   */
  private OnRefreshListener refreshListener = new OnRefreshListener() {
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
      if( prepareRequest( 0 ) ) {
        loadData();
      }
      else {
        UserAlbumPage.this.refreshLayout.finishRefresh();
      }
    }
  };

}
