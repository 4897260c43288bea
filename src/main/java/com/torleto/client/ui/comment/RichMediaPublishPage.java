/*
 * Lets a logged-in user compose a post of text and images, pick a category and a location, and
 * publish it behind a progress dialog. Tapping send validates the input, sets sending and
 * sendState to 1, and starts a TaskQueue whose consumer, mediaCallback, does the work. That
 * callback may first request a ServerToken, then uploads each pending image, builds a JSON list of
 * resources and submits the post. It reports to the dialogs through progressHandler messages 1 to
 * 4. Cancelling puts sendState back to 0, and the worker checks that value between steps to stop
 * early.
 */
package com.torleto.client.ui.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.PoiItem;
import com.torleto.client.R;
import com.torleto.client.api.DataLoader;
import com.torleto.client.api.RequestHelper;
import com.torleto.client.app.UserSession;
import com.torleto.client.callback.KeyboardListener;
import com.torleto.client.list.TextMessage;
import com.torleto.client.entity.location.PoiWrapper;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.entity.media.ServerToken;
import com.torleto.client.model.param.ParamValue;
import com.torleto.client.model.param.ParamsBase;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.ImageSelect.ImageSelectHelper;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.client.widget.RichMediaScrollView;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.face.EmojiEditText;
import com.torleto.client.widget.face.EmojiFaceLayout;
import com.torleto.client.widget.layout.KeyBoardSwitchControl;
import com.torleto.client.widget.layout.KeyboardSwitchLayout;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.libs.Media.ImageCompressor;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

import java.util.ArrayList;

public class RichMediaPublishPage extends DialogBaseController
{
	//内容
	private RichMediaScrollView mediaScrollView;
	//位置文本
	private TextView locationText;
	//分类文本
	private TextView categoryText;
	//文本输入
	private EmojiEditText contentEdit;
	//发送按钮
	private Button sendButton;
	//底部开关布局
	private KeyboardSwitchLayout switchLayout;
	//键盘切换控制
	private KeyBoardSwitchControl switchControl;
	//表情输入框
	private EmojiFaceLayout faceLayout;

	//图片选择器
	private ImageSelectSession imageSelector;

	/**
	 * Stays 0 until a category is picked; send is refused while it is not positive.
	 */
	private long categoryId = 0;
/**
 * Set by the first publish call of a media post and kept after a failure, so a retry skips that
 * call; cleared only after success.
 */
ServerToken uploadResult = null;

	/**
	 * Gathers every field of the post across the page: location from the picker, category,
	 * content, cover URL, resources and publishType.
	 */
	ParamValue postParam = new ParamValue();
	//发送状态
	private int sendState = 0;
	/**
	 * sending blocks a second send; sendState is 0 idle, 1 sending, 2 exiting, and the worker
	 * stops at any check where it is not 1.
	 */
	private boolean sending = false;

	//进度框
	private LoadingDialog progressDialog = null;
	//确认框
	private SelectDialog2 confirmDialog = null;
	//取消监听器
	private DialogInterface.OnCancelListener cancelListener = null;

/**
 * 构造方法
 */
public RichMediaPublishPage(BaseActivity activity)
{
	super(activity);//发布文章
}  
 

/**
 * 查找view
 */
private void findViews()
{
 //内容控件
 mediaScrollView = (RichMediaScrollView)this.findView(R.id.mediaScrollView);
 //分类文本
 this.categoryText = (TextView)findView(R.id.txt_category);
 //位置
 this.locationText = (TextView)findView(R.id.txt_location);
 this.sendButton = (Button)this.findView(R.id.btn_send);
 //动态的输入文本
 this.contentEdit = (EmojiEditText) this.findView(R.id.ed_content);
 this.contentEdit.setDefaultBaseFace(true);
 this.contentEdit.setMaxLengthHit(R.string.hint_post_too_long);
 //底部表情布局
 this.faceLayout = (EmojiFaceLayout) this.findView(R.id.layout_input_more);
 this.faceLayout.setAttachEditText(this.contentEdit);
 this.switchControl = (KeyBoardSwitchControl) this.findView(R.id.switch_control);
 //这一句保证控制栏一直可见
 this.switchControl.keepVisible = true;
 this.switchLayout = (KeyboardSwitchLayout) this.findView(R.id.switch_layout);
 this.switchLayout.bindActivity(this.getActivity());
 this.switchLayout.setActionCallback(this.switchControl);
 this.switchLayout.bindEditText(this.contentEdit);
 // Item 2 has no layout of its own; its click opens the image picker and its badge shows the count
 // reported by the media view.
 this.switchControl.addItem(0);
 this.switchControl.addItemWithCount(1, R.id.layout_input_more);
 this.switchControl.addItemWithCount(2, -1);
 this.switchControl.bindSwitchLayout(this.switchLayout);
}

/**
 * 显示进度
 */
private void showProgress()
{
	// The dialog and its cancel listener are built once and reused for every send.
	if(this.progressDialog == null)
	{
		this.progressDialog = new LoadingDialog(this.getActivity());
		this.progressDialog.setMode(2);
	}
	if(this.cancelListener == null)
	{
		this.cancelListener = new DialogInterface.OnCancelListener()	{
			public void onCancel(DialogInterface arg0)
			{
				// The confirmation is built once; choosing ok resets the send state, which makes
				// the worker return at its next sendState check.
				if(RichMediaPublishPage.this.confirmDialog == null)
				{
					RichMediaPublishPage.this.confirmDialog = new SelectDialog2(RichMediaPublishPage.this.getActivity());
					RichMediaPublishPage.this.confirmDialog.setBodyTextRes(R.string.confirm_cancel_upload);
					RichMediaPublishPage.this.confirmDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener()
					{
						public void onPick(DialogPick pick, SelectDialog2 dialog, Object itemInfo, Object extra)
						{
							//如果点击的是确定按钮
							if(pick == DialogPick.ok)
							{
								//重置状态
								RichMediaPublishPage.this.resetSendState();
								//取消进度对话框
								RichMediaPublishPage.this.progressDialog.cancel();
							}
						}
					});
				}
				RichMediaPublishPage.this.confirmDialog.show();
			} };
	}
	// Starts from the page's total media count; message 3 later replaces it with the count of
	// formatted media.
	this.progressDialog.setMaxProgress(this.mediaScrollView.getMediaCount());
	this.progressDialog.setCancelable(false);
	this.progressDialog.setOnCancelListener(this.cancelListener);
	this.progressDialog.setProgress(0, 0);
	this.progressDialog.setTitle(R.string.publish_process);
	this.progressDialog.show();
}




/**
 * setup listener
 */
private void bindListeners()
{
 View.OnClickListener operateClick = new View.OnClickListener()	{
  public void onClick(View view)
  {
   int buttonId = view.getId();
   switch(buttonId)
   {
    case R.id.btn_back:
    	RichMediaPublishPage.this.handleBack(true);
    	break;
    case R.id.btn_send:
    	{
			// Needs at least 4 characters: a 3-character post is refused and focus returns to the
			// editor.
			if(RichMediaPublishPage.this.contentEdit.getCurrentLength() <= 3)
			{
				Dialogs.showMessage(RichMediaPublishPage.this.getActivity(), R.string.hint_post_append);
				RichMediaPublishPage.this.contentEdit.requestFocus();
				return;
			}
			//没有选择分类不能发布
			if(RichMediaPublishPage.this.categoryId <= 0)
			{
				Dialogs.showMessage(RichMediaPublishPage.this.getActivity(), R.string.paper_classify_select);
				return;
			}
			// Stops a second tap from starting another queue while one is running.
			if(RichMediaPublishPage.this.sending)
			{
				return;
			}
			RichMediaPublishPage.this.sending = true;
			RichMediaPublishPage.this.sendState = 1;
			RichMediaPublishPage.this.showProgress();
			
			//获得上传队列
			TaskQueue taskQueue = new TaskQueue();
			// Everything after this runs in mediaCallback once the queue hands it a task.
			taskQueue.setConsumer(RichMediaPublishPage.this.mediaCallback);
			taskQueue.start(); 
			//接下去调用回调函数来处理
    	}
     break;
    case R.id.txt_location:
		{
			Intent locationIntent = IntentFactory.intentScreenSend(RichMediaPublishPage.this.postParam.poiWrapper, false, false);
			TagNavigator.openTag(RichMediaPublishPage.this.getActivity(), ServerTag.open_location_select, locationIntent);
		}
		break;
    case R.id.txt_category:
		{
		Intent timeIntent = new Intent();
		// Passes the current id so the category page can mark it; the answer comes back to
		// onActivityResult with request code 177.
		timeIntent.putExtra("", RichMediaPublishPage.this.categoryId);
		ActivityNavigator.getInstance().openForResult(ViewType.VFinePushCateSelect, RichMediaPublishPage.this.getActivity(), timeIntent, 177);
		}
		break;
   }
  }
 };
 this.findView(R.id.btn_back).setOnClickListener(operateClick);
 this.sendButton.setOnClickListener(operateClick);
 this.categoryText.setOnClickListener(operateClick);
 this.locationText.setOnClickListener(operateClick);
 //文本框获取焦点的处理
 this.contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
 {
  @Override
  public void onFocusChange(View v, boolean hasFocus)
  {
   if(hasFocus)
   {
    // Takes the keyboard panel and emoji layout back to the main editor, since media-item editors
    // take them over through operate code 0.
    switchLayout.bindEditText(contentEdit);
    faceLayout.setAttachEditText(contentEdit);
   }
  }
 });
 //媒体滚动窗体事件监听
 this.mediaScrollView.setOperateListener(new CodeCallback()
 {
  public void onCode(int noteId, Object tag)
  {
	// Code 0 carries the editor that should receive the panel; code 1 carries an Integer shown as
	// the badge on item 2.
	if(noteId == 0)
	{
		RichMediaPublishPage.this.switchLayout.bindEditTextAndFocus((EmojiEditText)tag, true);
		RichMediaPublishPage.this.faceLayout.setAttachEditText((EmojiEditText)tag);			 
	}
	else if(noteId == 1)
	{
		int edit_count = (Integer) tag;
		RichMediaPublishPage.this.switchControl.setBadgeCount(2, edit_count);			
	}
  }
 });  



 //键盘事件监听
 this.switchControl.setKeyboardListener(new KeyboardListener()
 {
  @Override
  public void onItemClick(int position)
  {
	  if(position == 2)
	  {
		  RichMediaPublishPage.this.openImagePicker(); 
	  }
  }
 });
 //切换布局显示/隐藏的回调
 this.switchLayout.setLayoutVisibilityListener(new KeyboardSwitchLayout.VisibilityListener()
 {
		public void onVisibilityChanged(int visibility)
		{
			// The toolbar only reacts while an editor other than the main one is bound; a visible
			// panel passes true, which setToolbarVisible treats as hide.
			if(!RichMediaPublishPage.this.contentEdit.equals(RichMediaPublishPage.this.switchLayout.getBindEditText()))
		   {
			  RichMediaPublishPage.this.setToolbarVisible(visibility == View.VISIBLE);
			}
		} });
}

/**
 * 打开图片选择器
 */
private void openImagePicker()
{
	// More than 30 items blocks the picker; at exactly 30 it opens with a limit of 0. Example: 12
	// items leave 18 selectable.
	if(this.mediaScrollView.getMediaCount() > 30)
	{
		Dialogs.showTipDialog(this.getActivity(), ResUtils.formatResString(R.string.hint_post_too_much, new Object[] {}));
		return;
	}
	//取到可选剩余数量
	if(this.imageSelector == null)
	{
		this.imageSelector = ImageSelectHelper.createMultiSelect(30 - this.mediaScrollView.getMediaCount());
	}
	this.imageSelector.setMaxCount(30 - this.mediaScrollView.getMediaCount());
	//每次打开的时候清除
	this.imageSelector.clearSelected();
	Intent callIntent = new Intent(this.getActivity(), ImageSelectGridActivity.class);
	callIntent.putExtra("pick_instance_id", this.imageSelector.getKey());
	// The answer is matched in onActivityResult by request code 170 with result code 1004.
	getActivity().startActivityForResult(callIntent, 170);
}

/**
 * 重置状态
 */
public void resetSendState()
{
	// Used by the cancel confirmation; the worker sees the change at its next check and returns
	// without sending more.
	this.sendState = 0;
	this.sending = false;
}

/**
* 通过回调函数来处理媒体对象
*/
private TaskListener mediaCallback = new TaskListener()
{
 public void onTaskDone(Task task)
 {
  //如果非Handler调用
  if(task.fromHandler == false)
  {
   //检查发布内容--------------------------------------
	 if(RichMediaPublishPage.this.mediaScrollView.refreshFormatResult() == false)
	 {
	  return;
	 }
	 //格式化结果
	 ArrayList<TextMessage> formatResult = RichMediaPublishPage.this.mediaScrollView.getFormatResult();
	 // An empty result skips publishing and ends in the content-empty error message.
	 if(formatResult != null && formatResult.size() > 0)
	 {
	 //媒体数量
	 int formatImageCount = RichMediaPublishPage.this.mediaScrollView.getFormatMediaCount();
	 
	 //如果包含媒体
	 if(formatImageCount> 0)
	 {
	  //如果未发布
	  if(RichMediaPublishPage.this.uploadResult == null)
	  {
		 //发布新标记
		 RichMediaPublishPage.this.postParam.publishType = 1;
	  //分类
		 RichMediaPublishPage.this.postParam.cate = RichMediaPublishPage.this.categoryId;
		 RichMediaPublishPage.this.postParam.content = RichMediaPublishPage.this.contentEdit.getFaceText();
		 //提交数据
	  Task itemResult = DataLoader.fetchItemInfo(RichMediaPublishPage.this.postParam);
	  // The Task's tag is the success flag and its key is either the error text or, on success,
	  // the token.
	  if((Boolean)itemResult.getTag() == false)
	  {
	   progressHandler.sendMessage(progressHandler.obtainMessage(1, itemResult.getKey().toString()));
	   return;
	  }
	  else
	  {
		  RichMediaPublishPage.this.uploadResult = (ServerToken) itemResult.getKey();
	   RichMediaPublishPage.this.postParam.id = RichMediaPublishPage.this.uploadResult.id;
	  }
	  }

	  //重置进度
	  progressHandler.sendMessage(progressHandler.obtainMessage(3, formatImageCount, 1));
	 }
	 else
	 {
		 // A text-only post skips the token call and goes straight to the final publish with
		 // publishType 3.
		 RichMediaPublishPage.this.postParam.cate = RichMediaPublishPage.this.categoryId;
		 RichMediaPublishPage.this.postParam.content = RichMediaPublishPage.this.contentEdit.getFaceText();
	 }
	 
	 // Each sendState check lets a cancel from the UI stop the worker before its next network
	 // step.
	 if(RichMediaPublishPage.this.sendState != 1)
	 {
	  return;
	 }
	 //流水帐列表
	 JSONArray resources = new JSONArray();
	 ImageCompressor compressor = new ImageCompressor();
	 //形成媒体对象
	 int imageIndex = 0;
	 for(TextMessage infoItem : formatResult)//内容数据(信息, 图片)
   {
    if(RichMediaPublishPage.this.sendState != 1)
    {
     return;
    }
    JSONObject item = new JSONObject();
    //图片
		if(infoItem.hasText())
    {
     //发送并且获取ID
     imageIndex ++;
     
     //如果需要上传
		if(!infoItem.isUploaded())
     {
      //发送进度
      progressHandler.sendMessage(progressHandler.obtainMessage(4, imageIndex, 0));
      
		infoItem.setServer(RichMediaPublishPage.this.uploadResult.server);
		infoItem.setToken(RichMediaPublishPage.this.uploadResult.token);
		infoItem.setId(RichMediaPublishPage.this.uploadResult.id);
     //压缩图片
  		if(compressor.load(infoItem.filePath) == true)
      {
  			// Images are scaled to fit within 1600 by 1600, and only compressor state 1 records a
  			// compressed output path.
  			compressor.compress(1600, 1600);
  			if(compressor.getState() == 1)
  			{
  				infoItem.setCompressedPath(compressor.getOutputPath());
  			}
      }
  		//发送进度
  		progressHandler.sendMessage(progressHandler.obtainMessage(4, imageIndex, 30));
  		//发送
      Task sendResult = RequestHelper.requestWithHandler((ParamsBase) infoItem, (Handler) null);
      //如果带压缩图, 去掉
   if(infoItem.isCompressed())
   {
   	compressor.recycle();
   }
      
      // Checked after the request returns, so a cancel during an upload stops before the next
      // item.
      if(RichMediaPublishPage.this.sendState != 1)
      {
   	return;
   }
      
      //检查发送结果
     if((Boolean)sendResult.getTag() == false)
		 {
	    	progressHandler.sendMessage(progressHandler.obtainMessage(1, (Object)sendResult.getKey().toString()));
	    	return;
	   }
      
     //发送进度
     progressHandler.sendMessage(progressHandler.obtainMessage(4, imageIndex, 100));
    }
     //将上传的结果记入流水表
		try
		{
			// Media entries record type and url; images also record cover as 1 or 0 from flagged,
			// and each image's URL overwrites coverUrl, so the last image wins.
			item.put("type", infoItem.getMediaType());
			item.put("url", infoItem.getUrl());
			if(infoItem.getMediaType().equals("image"))
			{
				item.put("cover", infoItem.flagged?1:0);
				//如果为图片
      	RichMediaPublishPage.this.postParam.coverUrl = infoItem.getUrl();
			}
			resources.add(item);
		}catch (JSONException e)
		{
			AppLogs.error(e);
		}
   }
   else//文本
   {
	  //将文本加入流水表中	   
		try
		{
			// Text entries store their body from extra instead of a url.
			item.put("type", infoItem.getMediaType());
			item.put("body", infoItem.extra);
			resources.add(item);
		}catch (JSONException e)
		{
			AppLogs.error(e);
		}
   }
  }
	 if(RichMediaPublishPage.this.sendState != 1)
  {
	  return;
  }
	 //资源包括媒体和内容
	 RichMediaPublishPage.this.postParam.resources = resources.toString();
	 //流水发布
	 RichMediaPublishPage.this.postParam.publishType = formatImageCount>0?2:3;

	 Task itemResult = DataLoader.fetchItemInfo(RichMediaPublishPage.this.postParam);
	  if(RichMediaPublishPage.this.sendState != 1)
	  {
	   return;
	  }
	  //发送错误
	  if((Boolean)itemResult.getTag() == false)
	  {
	   progressHandler.sendMessage(progressHandler.obtainMessage(1, (Object)itemResult.getKey().toString()));
	   return;
	  }
	  //显示成功
	  progressHandler.sendMessage(progressHandler.obtainMessage(2, (Object)itemResult.getKey().toString()));
	 }
	 else
	 {
	  progressHandler.sendMessage(progressHandler.obtainMessage(1, ResUtils.getString(R.string.hint_content_null)));
	 }
  }

 }
};   

/**
 * 返回事件处理
 * callBackFinish: 确定是否结束回调事件
 */
void handleBack(boolean callBackFinish)
{
	// While sending, back only asks for confirmation; ok resets the state so the worker stops, and
	// the page stays open.
	if(this.sendState == 1)
	{
		SelectDialog2 userMessage =this.getProgressDialog();
		userMessage.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener()
		{
				@Override
				public void onPick(DialogPick pick, SelectDialog2 dialog, Object itemInfo, Object extra)
				{
					//如果点击的是确认
					if(pick == DialogPick.ok)
					{
						RichMediaPublishPage.this.sendState = 0;//0: init,  1: sending, 2: exit
						RichMediaPublishPage.this.sending = false;
					}						
				}
			});
		userMessage.setBodyTextRes(R.string.hint_cancel_publish);
		userMessage.show();
	}
	else if(callBackFinish == false && this.switchLayout.isShowing())
	{
		// The back key with the panel open goes to the switch control instead of closing the page;
		// the back button passes true and skips this.
		this.switchControl.onKeyboardShown();
	}
	else
	{
		// Marks the page as exiting before finishing, so a worker still running sees a state other
		// than 1 and returns.
		this.sendState = 2;
		this.getActivity().finish();
	}
}

/**
 * 初始化
 */
private void initDefaults()
{
}

/**
 * 设置工具条可见性
 */
private void setToolbarVisible(boolean value)
{
	// true hides both the toolbar and the send bar; false shows them.
	View toolbar_layout = this.findView(R.id.layout_toolbar);
	if(value)
	{
		toolbar_layout.setVisibility(View.GONE);
		this.findView(R.id.layout_send).setVisibility(View.GONE);
	}
	else
	{
		toolbar_layout.setVisibility(View.VISIBLE);
		this.findView(R.id.layout_send).setVisibility(View.VISIBLE);
	}
}

@Override
public void init(Object objectParam)
{
 // Without a logged-in session nothing is inflated or bound.
 if(UserSession.requireLogin(this.getActivity(), true, true, 1) == false)
 {
  return;
 }
 this.inflateLayout(R.layout.page_publish_rich);
 
 this.findViews(); 
 this.initDefaults();
 this.bindListeners();
}

/**
 * 监听key
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event)
{
 if(keyCode == KeyEvent.KEYCODE_BACK)
 {
 	this.handleBack(false);
  // Back is always consumed here so handleBack alone decides what happens.
  return true;
 }
 return super.onKeyDown(keyCode, event);
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data)
{
	// The image picker answers with result code 1004 rather than RESULT_OK.
	if (resultCode == 1004)
	{
	  if(data != null && requestCode == 170)
	  {
	  //在编辑框中追加图片列表
	  for(MediaAttachment imageAttachment : this.imageSelector.getSelectedItems())
	  {
	   this.mediaScrollView.onMediaInserted(imageAttachment);
	  }
		//如果有图则隐藏工具条
	  this.setToolbarVisible(false);				
	  }
	}
	else if (resultCode == Activity.RESULT_OK)
	{
		if (requestCode == 177)//选择分类
	  {
			if (data != null)
			{
				String dayStart = data.getStringExtra("name");
				this.categoryId = data.getLongExtra("", 0);
				// A positive id shows the category name; anything else restores the hint text and
				// colour.
				if(this.categoryId > 0)
				{
					this.categoryText.setText(dayStart);
					this.categoryText.setTextColor(ResUtils.getColor(R.color.dark_light));
				}
				else
				{
					this.categoryText.setTextColor(ResUtils.getColor(R.color.dark_desc));
					this.categoryText.setText(ResUtils.getString(R.string.paper_classify_select));
				}
			}
			return;
	  }
		else if(requestCode == 182)//获取坐标
	  {
				int model = data.getIntExtra("model", 0);
				Parcelable parcelableExtra = data.getParcelableExtra("");
				// Only a PoiItem is accepted; the model value is stored with it in the wrapper.
				if (parcelableExtra != null && parcelableExtra instanceof PoiItem)
				{
					this.postParam.poiWrapper = new PoiWrapper(model, (PoiItem) parcelableExtra);
					this.locationText.setText(this.postParam.poiWrapper.getName());
					this.locationText.setTextColor(ResUtils.getColor(R.color.dark_light));
				}
	  }
	}
	super.onActivityResult(requestCode, resultCode, data);
}

//进度处理
Handler progressHandler = new Handler()
{
	@SuppressLint("HandlerLeak")
	public void dispatchMessage(Message msg)
	{
		// Message 1 is an error, 2 is success, 3 resets the maximum, 4 sets progress with arg1 as
		// item index and arg2 as percent.
		switch (msg.what)
		{
			case 1:
			{
				//异常, 显示错误
				if(RichMediaPublishPage.this.confirmDialog != null)
				{
					RichMediaPublishPage.this.confirmDialog.cancelDialog(false);
				}
				progressDialog.cancel();
				Dialogs.showTipDialog(RichMediaPublishPage.this.getActivity(), msg.obj.toString());
				// An error clears both flags so send works again; uploadResult is kept, so a retry
				// skips the type 1 call.
				RichMediaPublishPage.this.sendState = 0;//0: init,  1: sending, 2: exit
				RichMediaPublishPage.this.sending = false;
			}
			break;

			case 2:
			{
			//发送完成, 关闭对话框
				if(RichMediaPublishPage.this.confirmDialog != null)
				{
					RichMediaPublishPage.this.confirmDialog.cancelDialog(false);
				}
				progressDialog.cancel();
				Dialogs.showTipDialog(RichMediaPublishPage.this.getActivity(), msg.obj.toString());
				//不能重复发表
				RichMediaPublishPage.this.uploadResult = null;
				RichMediaPublishPage.this.sendState = 0;//0: init,  1: sending, 2: exit
				RichMediaPublishPage.this.sending = false;
				//将页面关闭
				RichMediaPublishPage.this.getActivity().finishAfterDelay(1800L);
			}
			break;

			case 3:
			{
			//如果有媒体
			if(msg.arg1 > 0)
			{
				// Resets the bar to the number of formatted media before uploads begin.
				progressDialog.setMaxProgress(msg.arg1);
				progressDialog.setProgress(0, 0);
			}
			else
			{
				progressDialog.setMode(0);
			}
			}
			break;

			case 4:
			//发送媒体进度(工作中)
			progressDialog.setProgress(msg.arg1, msg.arg2);
			break;
		}
		super.dispatchMessage(msg);
	}
};  
  
}
