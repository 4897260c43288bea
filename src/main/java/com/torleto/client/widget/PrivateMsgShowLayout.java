/*
 * Shows a received private message, either with its image or as a countdown only, and hides it
 * when that message's timer runs out. showMessage and showCountdown store a timer under the
 * message's server id and start a once-per-second handler loop for that id. Each tick displays
 * that timer, decrements every stored timer, and hides the panel once the current one is missing
 * or negative. imSession is started by showMessage and stopped by hideIfShowing.
 */
package com.torleto.client.widget;

import com.torleto.client.R;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.json.StringUtils;

import com.torleto.client.call.CallStats;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.ui.ImSession;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.platform.im.ImMessageHelper2;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.libs.Media.MediaFileUtil;
import com.torleto.platform.tools.ResUtils;

import java.util.HashMap;
import java.util.Map;

public class PrivateMsgShowLayout extends RelativeLayout {
	/**
	 * Field initializers run after the superclass constructor, so getContext() already returns the
	 * context here.
	 */
	ImSession imSession = ImSession.getInstance(getContext());
	/**
	 * Maps message server id to remaining seconds; every entry counts down together, including ids
	 * not on screen.
	 */
	HashMap<Long, Long> remainingTimes = new HashMap();
    public long currentId = 0;    
    private RelativeLayout msgLayout;
    private ImageView imageView;
    private long uid;
    private boolean showing = false;
    // Ticks once per second: shows the current message's remaining time and decrements every timer
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
            	long id = ((Long)msg.obj).longValue();
            	currentId = id;
            	// Trace for a stored 10: ticks show 10 down to 0, leaving -1, and the twelfth tick
            	// hides the panel about eleven seconds in.
            	if(remainingTimes.get(id) != null && remainingTimes.get(id)>=0) {
                	countdownText.setText(CallStats.formatClock(remainingTimes.get(id)));
            		
                    // Putting an existing key is not a structural change, so updating values
                    // during this iteration does not throw ConcurrentModificationException.
                    for(Map.Entry<Long, Long> entry : remainingTimes.entrySet()) {
                    	long time = entry.getValue()-1;
                    	remainingTimes.put((long)entry.getKey(), time);
                    }
                    countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(1, Long.valueOf(id)), 1000L);
            	} else {
            		// The tick is not reposted, which ends the loop; imSession and the image's
            		// visibility are left unchanged here.
            		msgLayout.setVisibility(View.GONE);
            		showing = false;
            	}
            }
            super.handleMessage(msg);
        }
    };
    private TextView countdownText;
	public void setListener(CodeCallback callback) {
		
	}
	public void setUid(long id) {
		this.uid = id;
	}
	
	public PrivateMsgShowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	private void initViews() {
		// Inflating with this as root attaches the children, and the returned view is this layout
		// itself.
		View view = View.inflate(getContext(), R.layout.sdk_message_private_show_view, this);
		msgLayout = view.findViewById(R.id.msg_view);
		imageView = view.findViewById(R.id.iv);
		countdownText = view.findViewById(R.id.tv_time_num);
		imSession.setListener(new ImSession.Listener() {

			@Override
			public void onEvent(String paramString) {
				if (!StringUtils.isEmpty(paramString)) {
					// uid stays 0 until setUid is called.
					ImMessageHelper2.notifyUser(uid);
					showDialog();
				}
			}
		});
	}


	private void showDialog() {
		SelectDialog2 dialog = new SelectDialog2(this.getContext());
		dialog.setCancelable(false);
		dialog.setBodyText(ResUtils.getString(R.string.cry));
		dialog.setTitle(ResUtils.getString(R.string.cryll));
		dialog.setButtons(DialogType.ok, null);
		dialog.show();
	}



	/**
	 * The image source is the local file when its path is set and exists, else the thumbnail if
	 * not selected and present, else the full url.
	 */
	public void showMessage(ChatExtra chatExtra, long loginUserId) {
		imSession.start();
		if(!TextUtils.isEmpty(chatExtra.attachment.filePath) && MediaFileUtil.exists(chatExtra.attachment.filePath)) {
			ImageLoadHelper.loadWithPlaceholderView(getContext(), imageView, chatExtra.attachment.filePath, null);
		} else if(!chatExtra.attachment.selected && !TextUtils.isEmpty(chatExtra.attachment.thumbUrl)) {
			ImageLoadHelper.loadWithPlaceholderView(getContext(), imageView, chatExtra.attachment.thumbUrl, null);
		} else {
			ImageLoadHelper.loadWithPlaceholderView(getContext(), imageView, chatExtra.attachment.url, null);
		}
		imageView.setVisibility(View.VISIBLE);
		// A timer is stored only when removeMessage returns true; with no stored timer, the first
		// tick hides the panel at once.
		if(MessageDao.removeMessage(chatExtra.serverId)) {
			ImMessageHelper2.markRead(chatExtra, uid);
			remainingTimes.put(chatExtra.serverId, 10L);
		}
		// If the same id is already current, no tick is sent; otherwise removing pending what=1
		// ticks keeps a single loop running.
		if(currentId != chatExtra.serverId) {
			countdownHandler.removeMessages(1);
            countdownHandler.sendMessage(countdownHandler.obtainMessage(1, Long.valueOf(chatExtra.serverId)));
		}
		showing = true;
		msgLayout.setVisibility(View.VISIBLE);
	}
	public void showCountdown(ChatExtra chatExtra, long loginUserId) {
		imageView.setVisibility(View.GONE);
		if(MessageDao.removeMessage(chatExtra.serverId)) {
			ImMessageHelper2.markRead(chatExtra, loginUserId);
			// Integer division turns a duration of 5500 into 5 seconds.
			remainingTimes.put(chatExtra.serverId, chatExtra.attachment.duration/1000L);
		}
		if(currentId != chatExtra.serverId) {
			countdownHandler.removeMessages(1);
            countdownHandler.sendMessage(countdownHandler.obtainMessage(1, Long.valueOf(chatExtra.serverId)));
		}
		showing = true;
		msgLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Removing the timer makes the next tick for this id hide the panel.
	 */
	public void removeTimer(long id) {
		if(remainingTimes != null) {
			remainingTimes.remove(id);
		} 
	}
	/**
	 * Returns whether anything was hidden; pending ticks and stored timers are left as they are.
	 */
	public boolean hideIfShowing() {
		if(showing) {
			imSession.stop();
			msgLayout.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			showing = false;
			return true;
		}
		return false;
	}
	public PrivateMsgShowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	public PrivateMsgShowLayout(Context context) {
		super(context);
		initViews();
	}
}
