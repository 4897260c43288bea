/*
 * Shows a brief reward tip near the top of the screen. bindRewardInfo fills a title and up to
 * three icon-and-amount rows from a TaskDetail. show places the window a seventh of the screen
 * height down and posts a delayed message that cancels the dialog three seconds later. Cancelling,
 * by timer or otherwise, calls wakeUp on TalkDispatcher before the normal cancel runs. The content
 * view is inflated once in the constructor and attached in onCreate at four fifths of the screen
 * width.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.reward.TaskDetail;
import com.torleto.client.task.talk.TalkDispatcher;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.ResUtils;

/**
 * 属性提示窗口
 */
public class AttributeTipDialog extends BaseDialog {
	private LinearLayout contentLayout = null;

	private LinearLayout itemContainer;
	private TextView titleView;

    private Context dialogContext;
    public AttributeTipDialog(Context context) {
		super(context);
		// contentLayout is always null at this point, so the guard only stops on a null context,
		// which leaves every view field unset.
		if (contentLayout != null || context == null)
			return;
        dialogContext = context;
		contentLayout =  (LinearLayout) LayoutInflater.from(context).inflate(R.layout.attribute_dialog, null);
		itemContainer = (LinearLayout) contentLayout.findViewById(R.id.item_container);
		titleView = (TextView) contentLayout.findViewById(R.id.title);
	}
    
    /**
     * Does nothing for a null detail; otherwise rows are appended to whatever the item container
     * already holds.
     */
    public void bindRewardInfo(TaskDetail taskDetail){
    	if(taskDetail == null)
    		return ;
    	titleView.setText(ResUtils.formatResString(R.string.reward_info, new Object[]{}));
    	addRewardItems(taskDetail.goldBean, taskDetail.goldValue, taskDetail.profitValue,
    			taskDetail.charmValue, taskDetail.knowValue, taskDetail.activeValue);
    }    
    
    /**
     * Message 1 is the auto-close signal posted by show; other codes pass straight through.
     */
    Handler dismissHandler = new Handler(){
    	public void dispatchMessage(Message msg) {
    		switch (msg.what) {
			case 1:
				cancel();
				break;
    		}
    		 super.dispatchMessage(msg);
    	}
    };
    
    @Override
	public void cancel() {
		// Woken first so TalkDispatcher resumes whichever way the tip closes.
		TalkDispatcher.getInstance().wakeUp();
		super.cancel();
	} 

    int calcWidth(){
    	int screenWidth = ScreenUtils.screenWidth;
    	// Leaves a fifth of the width as margin; for a 1080 px screen, 1080 - 216 = 864 px.
    	return screenWidth - screenWidth / 5;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int width = calcWidth();
		super.setContentView(contentLayout,new android.view.ViewGroup.LayoutParams(width,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void show() {
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = 1.0f;// 设置透明度
		params.gravity = Gravity.TOP;
		// For example, a 1920 px screen puts the top edge 274 px down.
		params.y = ScreenUtils.screenHeight / 7;
		setWindowAttributes(params);
		setCanceledOnTouchOutside(false);
		window.setWindowAnimations(R.style.top_in_anim); 
		super.show();
		// Three seconds after showing, message 1 reaches dismissHandler and cancels the tip.
		dismissHandler.sendEmptyMessageDelayed(1, 3000);
	}

	private void addRewardItems(float goldBean, float goldValue, float profitValue, float charmValue, 
			float knowValue, float activeValue) {
		int count = 0; 
		// The container is made visible only when at least one amount is positive; with all
		// amounts zero or negative it keeps its layout default.
		if(goldBean > 0 || goldValue > 0 || profitValue > 0 || charmValue > 0 || knowValue > 0 || activeValue > 0){
			itemContainer.setVisibility(View.VISIBLE);
		}
		if(goldBean > 0){
			count ++;
			int beans =  (int) goldBean;
			String number = "";
			// Whole amounts drop the fraction: 3.0 gives beans 3 and 3.0 % 3 == 0, so "3"; 2.5
			// gives 2.5 % 2 = 0.5, so "2.5". Below 1 the cast gives 0 and the float remainder is
			// NaN, so 0.5 shows as "0.5".
			if(goldBean%beans == 0){
				number = beans+"";
			}else{
				number = goldBean+"";
			}
			LinearLayout item = createRewardItem(R.drawable.golden_bean, number);
			itemContainer.addView(item);
		}
		if(goldValue > 0){
			count ++;
			int beans =  (int) goldValue;
			String number = "";
			if(goldValue%beans == 0){
				number = beans+"";
			}else{
				number = goldValue+"";
			}
			LinearLayout item = createRewardItem(R.drawable.gold_icon, number);
			itemContainer.addView(item);
		}
		if(profitValue > 0){
			count ++;
			int beans =  (int) profitValue;
			String number = "";
			if(profitValue%beans == 0){
				number = beans+"";
			}else{
				number = profitValue+"";
			}
			LinearLayout item = createRewardItem(R.drawable.profit_icon, number);
			itemContainer.addView(item);
		}
		if(charmValue > 0){
			count ++;
			int beans =  (int) charmValue;
			String number = "";
			if(charmValue%beans == 0){
				number = beans+"";
			}else{
				number = charmValue+"";
			}
			LinearLayout item = createRewardItem(R.drawable.charm_icon, number);
			// count already includes this row, so once it reaches four the method returns and
			// neither this row nor any later one is added, capping the tip at three rows.
			if(count > 3){
				return ;
			}
			itemContainer.addView(item);
		}  
		if(knowValue > 0){
			count ++;
			int beans =  (int) knowValue;
			String number = "";
			if(knowValue%beans == 0){
				number = beans+"";
			}else{
				number = knowValue+"";
			}
			LinearLayout item = createRewardItem(R.drawable.know_icon, number);
			if(count > 3){
				return ;
			}
			itemContainer.addView(item);
		}
		if(activeValue > 0){
			count ++;
			int beans =  (int) activeValue;
			String number = "";
			if(activeValue%beans == 0){
				number = beans+"";
			}else{
				number = activeValue+"";
			}
			LinearLayout item = createRewardItem(R.drawable.active_icon, number);
			if(count > 3){
				return ;
			}
			itemContainer.addView(item);
		}
	}
	/**
	 * Each row is an inflated item with a square icon 14 scaled units wide, 3-unit scaled side
	 * margins, and red size-12 text prefixed with "+".
	 */
	private LinearLayout createRewardItem(int resId, String number){
		LinearLayout item = (LinearLayout) LayoutInflater.from(dialogContext).inflate(R.layout.talk_attribute_item, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(ScreenUtils.scale(3), 0, ScreenUtils.scale(3), 0);
		item.setLayoutParams(params);
		ImageView icon = (ImageView) item.findViewById(R.id.typeIcon);
		icon.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.scale(14), ScreenUtils.scale(14)));
		TextView textView = (TextView)item.findViewById(R.id.number);
		textView.setPadding(6,0,0,0);
		textView.setTextColor(ResUtils.getColor(R.color.common_red));
		textView.setTextSize(12);
		icon.setImageResource(resId);
		textView.setText("+"+number);
		return item;
	}
	 
}
