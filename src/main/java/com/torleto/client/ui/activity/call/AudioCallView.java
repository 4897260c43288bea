/*
 * Audio-call panel of the call screen: it inflates its own layout, wires its control buttons to
 * itself and reacts to Message objects passed to dispatchMessage. Button toggles land in
 * handleButtonToggle, which picks an action by each button's menu id. Those actions drive the
 * CallChatManager (mute, speaker, accept, hang up) or open the gift or recharge dialog. Messages
 * not consumed by handleMessage are routed to refresh the layout, start the call view or redraw
 * the peer's info. A hide-window button binds a service that shows a floating ball and sends the
 * task to the background, and onResume unbinds it.
 */
package com.torleto.client.ui.activity.call;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.callback.ViewListener;
import com.fingerchat.china.R;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.VipUtils;
import com.torleto.client.data.user.CallPrice;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.platform.device.OverlayPermissionUtil;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.platform.p2pCall.CallStateEnum;
import com.torleto.client.ui.activity.call.CallChatPanel.CallChatHost;
import com.torleto.client.platform.p2pCall.bridge.CallBridge;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.ui.activity.UiCallChatMain;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.PermissionSettings;
import com.torleto.client.widget.CallControlBtn;
import com.torleto.client.widget.SuspensionBall.AudioSuspensionBallService;
import com.torleto.client.widget.dialog.RechargeDialog;
import com.torleto.platform.enums.ToggleState;
import com.torleto.platform.tools.ResUtils;

public class AudioCallView extends CallChatPanel implements ViewListener, CallChatHost {

	/**
	 * Service instance received in onServiceConnected; it stays null until binding completes.
	 */
	AudioSuspensionBallService suspensionBall = null ;
	/**
	 * Non-null while a binding from bindSuspensionBall is live; onResume uses it to decide whether
	 * to unbind.
	 */
	ServiceConnection serviceConnection = null ;
	/**
	 * The layout is inflated before initViews looks up buttons in rootView, and refreshState runs
	 * last.
	 */
	public AudioCallView(UiCallChatMain ctx, CallBridge dlg) {
		super(ctx);
		this.initLayout();
		this.initViews();
		refreshState();
	}
	
	private void setBtnsVisible(boolean isVisible)
	{
		// GONE collapses the buttons' space while the call is not yet connected.
		speakerBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE) ;
		cameraBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE) ;
		micBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE) ;
	}
	
	private void handleIncomingAudio() {
		// Only an incoming audio call is accepted here, with the calling message shown first.
		CallStateEnum state = this.chatManager.state ;
		if(state == CallStateEnum.INCOMING_AUDIO_CALLING)
		{
			showMessageRes(R.string.calling) ;
			chatManager.accept();
		}
		else if(state == CallStateEnum.INCOMING_AUDIO_TO_VIDEO)
		{
		}
	}

	private void onFirstStart() {
		// switchBtn is enabled only while paused is false; paused is then set, so later starts
		// leave it alone.
		if(!this.paused)
		{
			if(this.switchBtn != null)
				this.switchBtn.setEnabled(true);
		}
		this.paused = true ;
	}
	
	private void bindControlListeners()
	{
		// switchBtn may be absent from this layout, so it is null-checked; endBtn takes a plain
		// click listener instead of a select listener.
		speakerBtn.setOnSelectListener(this);
		cameraBtn.setOnSelectListener(this);
		videoBtn.setOnSelectListener(this);
		audioBtn.setOnSelectListener(this);
		if(this.switchBtn != null)
			switchBtn.setOnSelectListener(this);
		micBtn.setOnSelectListener(this);
		endBtn.setOnClickListener(this);
	}
	
	@Override
	public CallChatPanel getOwner() {
		// Returns this panel; the asAudioCallView call changes no state.
		this.asAudioCallView();
		return this ;
	}
	
	@Override
	public void onStart() {
		this.onFirstStart();
		this.setTimerVisible(true) ;
	}

	@Override
	public void onViewRefreshed(View view) {
		// A button switched on reaches handleButtonToggle with ON, while onViewHidden sends OFF.
		if(view instanceof CallControlBtn)
			this.handleButtonToggle((CallControlBtn)view, ToggleState.ON);
	}
	
	@Override
	public void resetControls() {
		super.resetControls();
		// A connected call gets the started state (switch enabled, timer shown); otherwise the
		// waiting text shows and the three call buttons are hidden.
		if(chatManager.session.connected)
		{
			this.onStart();
		}
		else
		{
			this.showMessage(ResUtils.getFormattedString(R.string.call_wait_desc_two, R.string.audio));
			this.setBtnsVisible(false);
		}
	}

	@Override
	public void onAttach() {
		// Initial waiting state: call buttons hidden, video switch shown, audio switch hidden.
		this.showMessage(ResUtils.getFormattedString(R.string.call_waiting_desc, R.string.audio));
		updateHint(false, 1) ;
		this.setBtnsVisible(false);
		this.setVideoBtnVisible(true);
		this.setAudioBtnVisible(false) ;
	}
	
	@Override
	public void onRefresh()
	{
		// Switches from the album back to the avatar and shows the call buttons.
		avatarView.setVisibility(View.VISIBLE);
		talkAlbum.pauseAutoPlay();
		talkAlbum.setVisibility(View.GONE);

		updateHint(true, 1) ;
		hideMessage();
		this.setBtnsVisible(true);
		this.setVideoBtnVisible(true);
		this.setAudioBtnVisible(false) ;
		this.setAvatarVisible(true);

	}

	@Override
	protected void initViews() {
		super.initViews();
		
		speakerBtn = (CallControlBtn)rootView.findViewById(R.id.audio_control_speaker) ;
		// The menu id passed to setup chooses the branch in handleButtonToggle: 1 for this button,
		// 2 for cameraBtn.
		speakerBtn.setup(false, 1) ;
		
		cameraBtn = (CallControlBtn)rootView.findViewById(R.id.audio_control_camera) ;
		cameraBtn.setup(false, 2) ;

		endBtn = (CallControlBtn)rootView.findViewById(R.id.start_end_btn) ;

		this.bindControlListeners();
	}
	
	@Override
	public void onClick(View view) {
		int vid = view.getId() ;
		if(vid == R.id.audio_control_hiddenwindow)
		{
			// API 23 and later ask Settings.canDrawOverlays, while older versions use
			// OverlayPermissionUtil. Without the permission, a tip is shown and the settings page
			// opened; with it, the floating ball is bound.
			if(Build.VERSION.SDK_INT>=23) {
				if (!Settings.canDrawOverlays(getContext())) {
					Dialogs.showTipDialog(getContext(), ResUtils.getString(com.fingerchat.china.R.string.request_permissions_open_window));
					PermissionSettings.openManufacturerSettings(getContext());
				} else {
					bindSuspensionBall();
				}
			}else{
				//6.0以下
				if(OverlayPermissionUtil.canDrawOverlays(getContext())){
					bindSuspensionBall();
				}else{
					Dialogs.showTipDialog(getContext(), ResUtils.getString(com.fingerchat.china.R.string.request_permissions_open_window));
					PermissionSettings.openManufacturerSettings(getContext());
				}
			}
		}
		else
			super.onClick(view) ;
	}

	@Override
	public void onDestroy() {
		// Hides the ball if one was bound and stops the album's auto-play before the base cleanup.
		if(suspensionBall != null) {
			suspensionBall.hideBall();
		}

		if (serviceConnection != null) {
			serviceConnection = null;
		}
		if(talkAlbum != null){
			talkAlbum.pauseAutoPlay();
		}
		super.onDestroy();
	}

	@Override
	protected boolean initLayout() {
		// rootView is inflated only once, so repeated calls keep the same view.
		if(rootView == null)
		{
			this.rootView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.audio_self_panel, null, true) ;
		}
		return true;
	}

	public void bindSuspensionBall(){
		// The connection is created once and reused; onResume clears it after unbinding.
		if(serviceConnection == null) {
			serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					// The binder is cast to AudioBallBinder to reach the service, which gets this
					// panel's context before showing the ball.
					suspensionBall = ((AudioSuspensionBallService.AudioBallBinder) service).getService();
					suspensionBall.setHostContext(AudioCallView.this.getContext());
					suspensionBall.showBall();
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			};
		}
		Intent intent = new Intent(getContext(), AudioSuspensionBallService.class);
		// BIND_AUTO_CREATE creates the service if it is not already running.
		getActivity().bindService(intent, serviceConnection, getContext().BIND_AUTO_CREATE);
		getActivity().moveTaskToBack(true);//后台运行
	}
	
	protected void refreshCallInfo()
	{
		// Nothing is drawn until callInfo is set.
		UserDetail info = this.callInfo ;
		if(info == null)
			return ;
		
		// The VIP badge shows only for an active tier, with the icon picked by tier type.
		if(PrivilegeChecker.isActiveTier(info.options))
		{
			this.flagImage.setImageResource(VipUtils.getVipIconRes(info.options.type));
			this.flagImage.setVisibility(View.VISIBLE);
		}
		else
		{
			this.flagImage.setVisibility(View.GONE);
		}
		
		ImageLoadHelper.loadObject(getContext(), 2, (ImageView)this.avatarView, (Object)info.avatar);
		FaceHelper.setDefaultFaceText(this.nameText, info.displayName(false));
		VipUtils.bindLevelViewDefault(this.statusText, info, true);
		CallPrice price = info.price ;
		// A positive voice price shows the fee text; no price or a zero price shows the free-call
		// tip.
		if(price != null && price.voiceMoney > 0)
			this.stateText.setText(ResUtils.formatResString(R.string.call_voice_fee_indicator, new Object[]{})) ;
		else
			this.stateText.setText(ResUtils.getString(R.string.free_call_chat_tip)) ;
		if(chatManager!=null){
			// The caller always sees the avatar, and the callee sees the album only when userType
			// is 2; otherwise the views stay as they were.
			if(chatManager.isCaller()){
				talkAlbum.setVisibility(View.GONE);
				this.avatarView.setVisibility(View.VISIBLE);
			} else{
				if(callInfo.userType == 2){
					talkAlbum.setAlbum(callInfo);
					talkAlbum.setVisibility(View.VISIBLE);
					this.avatarView.setVisibility(View.GONE);
				}
			}
		}
	}

	public void handleButtonToggle(CallControlBtn btn, ToggleState state)
	{
		// Dispatches on menu id: 1 mutes the mic when ON, 2 turns the speaker on when ON, 3 opens
		// the gift dialog, 4 hangs up and 5 checks the balance. Ids 1 and 2 do nothing when
		// chatManager is null.
		int txid = btn.getMenuId() ;
		if(txid == 1)
		{
			if(chatManager != null) {
				this.chatManager.setMicMuted(state.equals(ToggleState.ON));
			}
		}
		else if(txid == 2)
		{
			if(chatManager != null){
				this.chatManager.setSpeakerEnabled(state.equals(ToggleState.ON)) ;
			}

		}
		else if(txid == 3)
			this.showGiftDialog();
		else if(txid == 4)
			this.hangUp() ;
		else if(txid == 5)
		{
			// A balance result of 0 accepts the incoming call, 1 opens the recharge dialog and 2
			// hangs up; other values do nothing.
			int balance = this.checkBalance() ;
			if(balance == 0)
				this.handleIncomingAudio() ;
			else if(balance == 1) {
				RechargeDialog rg = new RechargeDialog(getContext(),1);
				rg.setTitle(ResUtils.getString(R.string.recharge_tips));
				rg.show();
			}
			else if(balance == 2)
				this.hangUp() ;
		}
	}


	@Override
	public void onViewHidden(View view) {
		if(view instanceof CallControlBtn)
			this.handleButtonToggle((CallControlBtn)view, ToggleState.OFF);
		
	}

	@Override
	public void onViewShown(View arg0) {
	}
	
	@Override
	public void onResume() {
		//显示时取消悬浮窗
		super.onResume();
		// A live connection means the ball may be up, so it is hidden and the service unbound. The
		// field is then cleared so the next bind starts fresh.
		if(serviceConnection != null) {
			if (suspensionBall != null) {
				this.suspensionBall.hideBall();
			}
			getActivity().unbindService(serviceConnection);
			serviceConnection = null;
		}
	}
	
	private void setTimerVisible(boolean shows)
	{
		this.timerText.setVisibility(shows ? View.VISIBLE : View.GONE) ;
	}

	@Override
	public void dispatchMessage(Message msg) {
		// The base handler gets the message first, and the switch runs only when it returns false.
		if(!this.handleMessage(msg))
		{
			switch (msg.what) {
				case CallChatManager.MSG_REFRESH:
				// 912 is handled the same way as MSG_REFRESH.
				case 912: {
					this.onRefresh();
				}
				break;
				case CallChatManager.MSG_START: {
					this.onStart() ;
				}
				break;
				case 906:
						this.refreshCallInfo() ;
					break;
				case 907:
					// 907 carries the hint value in msg.obj; anything other than an Integer is
					// ignored.
					if(msg.obj != null && msg.obj instanceof Integer) {
						this.updateHint(true, ((Integer)msg.obj).intValue());
					}
					break;
			}
		}
	}
	/**
	 * Returns this panel typed as AudioCallView.
	 */
	public AudioCallView asAudioCallView()
	{
		return this ;
	}

}
