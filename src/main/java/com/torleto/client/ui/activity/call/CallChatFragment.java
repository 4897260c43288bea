/*
 * Runs the in-call screen of a one-to-one video chat: it swaps two surface renderers between a
 * draggable small container and a full container, and shows the call controls, caller details,
 * gifts and a beauty-filter panel. Call events arrive through dispatchMessage, which routes them
 * to onStart, onRefresh and refreshCallInfo, and those point the chat manager's local and remote
 * streams at the renderers. Control buttons report back through the ViewListener callbacks into
 * handleControlClick. The floating-ball overlay is bound in bindOverlayService and torn down in
 * onResume, with overlayConnection being non-null as the sign that the screen is coming back from
 * it.
 */
package com.torleto.client.ui.activity.call;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.callback.ViewListener;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.VipUtils;
import com.torleto.client.data.user.CallPrice;
import com.torleto.client.entity.course.FullCourseItem;
import com.torleto.client.storage.AccountSettings;
import com.torleto.client.platform.device.OverlayPermissionUtil;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.platform.p2pCall.CallStateEnum;
import com.torleto.client.platform.p2pCall.bridge.CallBridge;
import com.torleto.client.platform.p2pCall.bridge.CallChatSurfaceViewRenderer;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.LinkTagHandler;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceImageGetter;
import com.torleto.client.tools.face.FaceType;
import com.torleto.client.ui.gift.GiftBarrageManager;
import com.torleto.client.ui.activity.UiCallChatMain;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.PermissionSettings;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.BeautyLayout;
import com.torleto.client.widget.CallControlBtn;
import com.torleto.client.widget.CircleImageView;
import com.torleto.client.widget.SuspensionBall.VideoSuspensionBallService;
import com.torleto.client.widget.dialog.RechargeDialog;
import com.torleto.platform.enums.CallChatTypeEnum;
import com.torleto.platform.enums.ToggleState;
import com.torleto.platform.tools.ResUtils;
import com.netease.vcloud.video.effect.VideoEffect.FilterType;

public class CallChatFragment extends CallChatPanel implements ViewListener, CallChatPanel.CallChatHost {

    RelativeLayout controlPanel;
    LinearLayout placeholderPanel;
    RelativeLayout bottomPanel;
    protected CircleImageView avatarView2;
    protected TextView nameText2;
    protected TextView statusText2;
    protected ImageView avatarBadge;
    protected ImageView switchCameraBtn;
    protected TextView descText;
    private BeautyLayout beautyLayout;

    private CallChatSurfaceViewRenderer localRenderer;
    private CallChatSurfaceViewRenderer remoteRenderer;
    private LinearLayout localVideoContainer;
    private LinearLayout audioContainer;

    /**
     * Keeps the drag area off the screen edges, in scaled pixels (left, top, right, bottom); it is
     * built on the first real drag and then reused.
     */
    private Rect dragMargin;
    /**
     * Raw screen position of the last ACTION_DOWN, used to measure how far a gesture has
     * travelled.
     */
    private int touchDownRawX;
    private int touchDownRawY;
    /**
     * Distance from the touch point to the top-left of the small container at ACTION_DOWN, so the
     * view follows the finger without jumping to it.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    /**
     * True while the renderer fields sit as bindListeners first placed them; switchRenderers keeps
     * it in step, and toggleMicrophone and onStart use it to pick which container to hide.
     */
    boolean isLocalLarge = true;
    FaceImageGetter faceCache = null;
    VideoSuspensionBallService suspensionBallService = null;
    /**
     * Non-null between bindOverlayService and the next onResume, which uses it to restore the
     * video views and unbind the service.
     */
    ServiceConnection overlayConnection = null;

    /**
     * Handles both dragging and tapping of the small video container; it returns true for every
     * event, so taps are passed to onClick by hand on ACTION_UP.
     */
    private View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownRawX = rawX;
                    touchDownRawY = rawY;

                    int[] viewLoc = new int[2];
                    localVideoContainer.getLocationOnScreen(viewLoc);
                    touchOffsetX = rawX - viewLoc[0];
                    touchOffsetY = rawY - viewLoc[1];
                    break;
                case MotionEvent.ACTION_MOVE:
                    int maxOffsetMoved = Math.max(Math.abs(touchDownRawX - rawX), Math.abs(touchDownRawY - rawY));
                    // A gesture that moves 6 to 9 pixels is treated as neither a drag nor a tap.
                    if (maxOffsetMoved >= 10) { //移动达到10点像素才处理拖动
                        if (dragMargin == null) {
                            dragMargin = new Rect(ScreenUtils.scale(10), ScreenUtils.scale(20),
                                    ScreenUtils.scale(10), ScreenUtils.scale(70));
                        }

                        // Clamps the new left edge into the margins: with a 1080-pixel screen, a
                        // 300-pixel view and rawX 1000 minus offset 50, the 950 + 300 overshoot
                        // gives 1080 - 300 - the right margin; a result at or left of the left
                        // margin snaps to it. The top edge is clamped the same way.
                        int left = rawX - touchOffsetX <= dragMargin.left ?
                                dragMargin.left : rawX - touchOffsetX + v.getWidth() >= ScreenUtils.screenWidth - dragMargin.right ?
                                ScreenUtils.screenWidth - v.getWidth() - dragMargin.right : rawX - touchOffsetX;
                        int top = rawY - touchOffsetY <= dragMargin.top ?
                                dragMargin.top : rawY - touchOffsetY + v.getHeight() >= ScreenUtils.screenHeight - dragMargin.bottom ?
                                ScreenUtils.screenHeight - v.getHeight() - dragMargin.bottom : rawY - touchOffsetY;
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
                        // Gravity is cleared so the left and top margins are measured from the
                        // parent's top-left corner.
                        params.gravity = 0;
                        params.leftMargin = left;
                        params.topMargin = top;
                        v.setLayoutParams(params);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    maxOffsetMoved = Math.max(Math.abs(touchDownRawX - rawX), Math.abs(touchDownRawY - rawY));
                    if (maxOffsetMoved <= 5) {//移动不足5点像素才处理点击事件
                        CallChatFragment.this.onClick(localVideoContainer);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Current beauty settings; loadBeautyConfig replaces these defaults with the saved ones before
     * any slider can change them.
     */
    FilterType filterType = FilterType.none;
    private float beautySmooth = 0.5f;
    private int beautyWhiten = 5;
    private float beautyRuddy = 1.0f;

    /**
     * Receives beauty-panel events keyed by code: 1 saves, 2 to 6 adjust or close. Sliders report
     * on a 0 to 10 style scale, which is converted before reaching the chat manager.
     */
    CodeCallback beautyListener = new CodeCallback() {
        @Override
        public void onCode(int serverId, Object codeType) {
            switch (serverId) {
                case 1: {//保存美颜方案
                    // Smoothing is kept here as the slider value and saved as a ratio, so a slider
                    // value of 5 is stored as 0.5; loadBeautyConfig multiplies it back by 10.
                    AccountSettings.setBeautyFilter(filterType.name());
                    AccountSettings.setBeautySmooth(beautySmooth / 10f);
                    AccountSettings.setBeautyWhiten(beautyWhiten);
                    AccountSettings.setBeautyRuddy(beautyRuddy);
                    Dialogs.showTipDialog(getContext(), ResUtils.getString(R.string.setting_applied_success));
                    // Closing the panel also resets the toggle button, so its state matches the
                    // hidden panel.
                    endBtn.setState(ToggleState.OFF);
                    beautyLayout.setVisibility(View.GONE);
                }
                break;
                case 2: {//adjust 磨皮
                    // Expects a Float in codeType; the manager is given the 0 to 1 ratio.
                    beautySmooth = (float) codeType;
                    if (chatManager != null) {
                        chatManager.setFilterLevelRatio(beautySmooth / 10f);
                    }
                }
                break;
                case 3: {//adjust 美白
                    // Expects an Integer in codeType and passes it to the manager unchanged.
                    beautyWhiten = (int) codeType;
                    if (chatManager != null) {
                        chatManager.setFilterLevel(beautyWhiten);
                    }
                }
                break;
                case 4: {//退出美颜功能
                    endBtn.setState(ToggleState.OFF);
                    beautyLayout.setVisibility(View.GONE);
                }
                break;
                case 5: {// 切换美颜滤镜
                    if (codeType != null && codeType instanceof FilterType) {
                        filterType = (FilterType) codeType;
                        if (chatManager != null) {
                            chatManager.setFilterType(filterType);
                        }
                    }
                }
                break;
                case 6: //自然度 红润
                    // Maps the slider to a contrast value: a slider value of 5 gives 5 / 10 + 0.5
                    // = 1.0, and 0 gives 0.5.
                    beautyRuddy = ((float) codeType / 10f) + 0.5f;
                    if (chatManager != null) {
                        chatManager.setContrast(beautyRuddy);
                    }
                    break;
            }
        }
    };

    /**
     * Inflates the layout, then finds and wires the views, before the parent refreshes its state,
     * because refreshState works on views that have to exist already.
     */
    public CallChatFragment(UiCallChatMain activity, CallBridge owner) {
        super(activity);
        initLayout();
        initViews();
        super.refreshState();
    }

    private void setBeautyVisible(boolean visible) {
        beautyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Accepts the call only in the incoming-video-calling state; in every other state nothing
     * happens.
     */
    private void handleIncomingVideoCall() {
        if (chatManager.callState == CallStateEnum.INCOMING_VIDEO_CALLING) {
            showMessageRes(R.string.connecting);
            chatManager.accept();
        } else if (chatManager.callState == CallStateEnum.INCOMING_AUDIO_TO_VIDEO) {
        }
    }

    /**
     * Enables the switch button only on the first call, because the paused flag is set to true
     * afterwards and later calls skip the enabling.
     */
    private void enableAudioPanel() {
        if (!paused) {
            if (switchBtn != null) {
                switchBtn.setEnabled(true);
            }
        }
        paused = true;
    }

    /**
     * Restores the saved beauty settings into both the panel and the chat manager. The saved
     * filter name must match a FilterType constant, since valueOf throws otherwise; case 1 of the
     * listener saves name() so the round trip holds.
     */
    private void loadBeautyConfig() {
        filterType = FilterType.valueOf(AccountSettings.getBeautyFilter());
        beautyLayout.setSeekBarLayout(filterType.name());
        beautyLayout.setFilterType(filterType);
        if (chatManager != null)
            chatManager.setFilterType(filterType);

        beautySmooth = AccountSettings.getBeautySmooth() * 10f;
        beautyLayout.setSmoothProgress((int) beautySmooth);

        beautyWhiten = AccountSettings.getBeautyWhiten();
        // The whiten slider is offset by one, so a saved level of 5 shows as progress 4.
        beautyLayout.setWhitenProgress(beautyWhiten - 1);

        beautyRuddy = AccountSettings.getBeautyRuddy();
        // Inverts the contrast mapping of code 6: a saved 1.0 becomes progress (1.0 - 0.5) * 10 =
        // 5.
        beautyLayout.setRuddyProgress((int) ((beautyRuddy - 0.5) * 10));

        beautyLayout.setListener(beautyListener);
    }

    /**
     * Puts the renderers into their starting containers, so it must run after both renderers are
     * created in initViews.
     */
    private void bindListeners() {
        endBtn.setOnSelectListener(this);
        videoBtn.setOnSelectListener(this);
        audioBtn.setOnSelectListener(this);
        if (switchBtn != null) {
            switchBtn.setOnSelectListener(this);
        }
        micBtn.setOnSelectListener(this);

        addRemoteView(remoteRenderer);
        addLocalView(localRenderer);

        localVideoContainer.setOnTouchListener(dragTouchListener);
        audioContainer.setOnClickListener(this);

        switchCameraBtn.setOnClickListener(this);
        mainImage.setOnClickListener(this);
    }

    /**
     * Mutes or unmutes both the microphone and the outgoing video together, and hides or shows one
     * of the two containers to match: the full container while isLocalLarge is true, otherwise the
     * small one.
     */
    private void toggleMicrophone() {
        if (chatManager != null) {
            if (chatManager.isMicMuted()) {
                chatManager.setMicMuted(false);
                chatManager.unmuteVideo();
                if (isLocalLarge) {
                    setRemoteContainerVisible(true);
                } else {
                    setLocalContainerVisible(true);
                }
            } else {
                chatManager.setMicMuted(true);
                chatManager.muteVideo();
                if (isLocalLarge) {
                    setRemoteContainerVisible(false);
                } else {
                    setLocalContainerVisible(false);
                }
            }
        }
    }

    @Override
    protected void initViews() {
        // The parent's views are found first; the rest of this method reads fields such as
        // rootView and the control buttons that it leaves in place.
        super.initViews();
        endBtn = rootView.findViewById(R.id.start_end_btn);
        endBtn.setup(false, 8);
        // Below API 19 the button is made invisible but still takes up its place in the layout.
        if(Build.VERSION.SDK_INT < 19) { // 19 以下强制不显示
            endBtn.setVisibility(View.INVISIBLE);
        }
        controlPanel = rootView.findViewById(R.id.chat_bottom_panel);
        LinearLayout parent = rootView.findViewById(R.id.chat_message_panel);
        GiftBarrageManager.init(getActivity());
        GiftBarrageManager.setContainer(parent);

        audioContainer = rootView.findViewById(R.id.audioContainer);
        localVideoContainer = rootView.findViewById(R.id.localHolder);
        placeholderPanel = rootView.findViewById(R.id.chat_message_panel2);
        bottomPanel = rootView.findViewById(R.id.chat_bottom_panel2);

        avatarView2 = rootView.findViewById(R.id.avatarView);
        nameText2 = rootView.findViewById(R.id.callee_name);
        statusText2 = rootView.findViewById(R.id.callee_status);
        avatarBadge = rootView.findViewById(R.id.chat_icon2);
        switchCameraBtn = rootView.findViewById(R.id.chat_camera_button);
        beautyLayout = rootView.findViewById(R.id.beautyLayout);
        beautyLayout.setBg(1);
        giftAnimation = rootView.findViewById(R.id.animLayout);
        descText = rootView.findViewById(R.id.call_text_desc);
        // Must run after beautyLayout is found, because it writes the saved values into that
        // panel.
        loadBeautyConfig();

        localRenderer = new CallChatSurfaceViewRenderer(getContext());
        remoteRenderer = new CallChatSurfaceViewRenderer(getContext());

        bindListeners();
    }

    @Override
    public void onClick(View v) {
        // Every view not handled here is passed on to the parent's click handling.
        switch (v.getId()) {
            case R.id.audioContainer:
                // Showing or hiding the control panel by tapping the full video only works once
                // the call is established.
                if (chatManager != null && chatManager.isEstablished()) {
                    if (controlPanel.getVisibility() == View.VISIBLE) {
                        controlPanel.setVisibility(View.GONE);
                    } else {
                        controlPanel.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Reached from the drag listener on a tap; it swaps which renderer is shown in each
            // container.
            case R.id.localHolder:
                if (chatManager != null && chatManager.isEstablished()) {
                    if (isLocalLarge) {
                        switchRenderers(false);
                    } else {
                        switchRenderers(true);
                    }
                }
                break;

            case R.id.chat_camera_button:
                if (chatManager != null && chatManager.isEstablished()) {
                    chatManager.switchCamera();
                }
                break;

            case R.id.chat_flag:
                // From API 23 the system overlay check is used, and each branch breaks so that the
                // older check below runs only on earlier versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(getContext())) {
                        bindOverlayService();
                        break;
                    } else {
                        Dialogs.showTipDialog(getContext(), ResUtils.getString(R.string.tip_overlay_permission));
                        PermissionSettings.openManufacturerSettings(getContext());
                        break;
                    }
                }
                if (OverlayPermissionUtil.canDrawOverlays(getContext())) {
                    bindOverlayService();
                } else {
                    Dialogs.showTipDialog(getContext(), ResUtils.getString(R.string.tip_overlay_permission));
                    PermissionSettings.openManufacturerSettings(getContext());
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Stops the camera preview and hides the floating ball before the parent's teardown. The
     * connection reference is only cleared here; unbinding happens in onResume.
     */
    @Override
    public void onDestroy() {
        if (chatManager != null) {
            chatManager.pausePreview();
        }
        if (suspensionBallService != null) {
            suspensionBallService.hideBall();
        }
        if (overlayConnection != null) {
            overlayConnection = null;
        }
        if (talkAlbum != null) {
            talkAlbum.pauseAutoPlay();
        }
        GiftBarrageManager.release();
        super.onDestroy();
    }

    @Override
    protected boolean initLayout() {
        if (rootView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = layoutInflater.inflate(R.layout.fragment_calling_chat, null, true);
        }
        return true;
    }

    /**
     * Builds the service connection once, binds the floating-ball service and sends the task to
     * the background; when the service connects it shows a ball for the current remote user.
     * onResume later reverses all of this.
     */
    public void bindOverlayService() {
        if (overlayConnection == null) {
            overlayConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    VideoSuspensionBallService.VideoBallBinder binder = (VideoSuspensionBallService.VideoBallBinder) service;
                    suspensionBallService = binder.getService();
                    suspensionBallService.setHostContext(getContext());
                    suspensionBallService.setRemoteUid(callInfo.userId);
                    suspensionBallService.showBall();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
        }

        final Intent serviceIntent = new Intent(getContext(), VideoSuspensionBallService.class);
        getActivity().bindService(serviceIntent, overlayConnection, Context.BIND_AUTO_CREATE);
        getActivity().moveTaskToBack(true); //move to background
    }

    /**
     * Fills the header views from callInfo and does nothing if it is null. The second avatar, name
     * and level views are filled only for the callee before the call is established.
     */
    protected void refreshCallInfo() {
        if (callInfo == null) {
            return;
        }

        LinkTagHandler linkTagHandler = new LinkTagHandler(getContext());
        linkTagHandler.setListener(serverTagListener);
        FaceHelper.setFaceTextWithTags(null, descText, ResUtils.getString(R.string.call_tip3), getFaceDrawer(FaceType.DefaultFace), linkTagHandler);

        if (PrivilegeChecker.isActiveTier(callInfo.options)) {
            flagImage.setImageResource(VipUtils.getVipIconRes(callInfo.options.type));
            flagImage.setVisibility(View.VISIBLE);
        } else {
            flagImage.setVisibility(View.GONE);
        }
        ImageLoadHelper.loadObject(getContext(), 2, avatarView, callInfo.avatar);
        FaceHelper.setDefaultFaceText(nameText, callInfo.displayName(false));
        VipUtils.bindLevelViewDefault(statusText, callInfo, true);

        if (!chatManager.isCaller() && !chatManager.isEstablished()) {
            if (PrivilegeChecker.isActiveTier(callInfo.options)) {
                avatarBadge.setImageResource(VipUtils.getVipIconRes(callInfo.options.type));
                avatarBadge.setVisibility(View.VISIBLE);
            } else {
                avatarBadge.setVisibility(View.GONE);
            }
            ImageLoadHelper.loadObject(getContext(), 2, avatarView2, callInfo.avatar);
            FaceHelper.setDefaultFaceText(nameText2, callInfo.displayName(false));
            VipUtils.bindLevelViewDefault(statusText2, callInfo, true);
        }

        CallPrice price = callInfo.price;
        // Shows the free-time text when there is no price or the video price is zero or negative.
        if (price == null || price.videoMoney <= 0) {
            stateText.setText(ResUtils.getString(R.string.free_time));
        } else {
            stateText.setText(ResUtils.formatResString(R.string.text_online_status, new Object[]{}));
        }

        if (chatManager != null) {
            // On the callee's side, a status of 2 shows the album in place of the second avatar;
            // on the caller's side the avatar always shows and the album is hidden.
            if (!chatManager.isCaller()) {
                if (callInfo.status == 2) {
                    talkAlbum.setAlbum(callInfo);
                    talkAlbum.setVisibility(View.VISIBLE);
                    avatarView2.setVisibility(View.GONE);
                }
            } else {
                talkAlbum.setVisibility(View.GONE);
                avatarView2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With true, localRenderer goes into the small container and remoteRenderer into the full one;
     * with false the two change places. Either way, the one in the small container is drawn on
     * top.
     */
    private void switchRenderers(boolean localOnTop) {
        if (localOnTop) {
            addLocalView(localRenderer);
            addRemoteView(remoteRenderer);
        } else {
            addLocalView(remoteRenderer);
            addRemoteView(localRenderer);
        }
        isLocalLarge = localOnTop;
    }

    private void setSwitchCameraVisible(boolean visible) {
        if (switchCameraBtn != null) {
            switchCameraBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * True shows the bottom panel and makes the placeholder invisible while keeping its space;
     * false does the opposite, removing the bottom panel from the layout.
     */
    private void setPlaceholderVisible(boolean originalMode) {
        if (originalMode) {
            bottomPanel.setVisibility(View.VISIBLE);
            placeholderPanel.setVisibility(View.INVISIBLE);
        } else {
            bottomPanel.setVisibility(View.GONE);
            placeholderPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach() {
        setSwitchCameraVisible(false);
        showMessage(ResUtils.getFormattedString(R.string.talk_format_tip, R.string.call_someone));
        updateHint(false, 1);

        setControlsVisible(false);
        setVideoBtnVisible(true);
        setAudioBtnVisible(false);

        setPlaceholderVisible(true);

        setLocalContainerVisible(false);
        setRemoteContainerVisible(false);

        chatManager.resumePreview();

        if (chatManager.isCallActive()) {
            setRemoteContainerVisible(true);
            chatManager.setLocalRenderer(remoteRenderer);
        }
    }

    @Override
    public void onRefresh() {
        talkAlbum.pauseAutoPlay();
        talkAlbum.setVisibility(View.GONE);

        updateHint(true, 1);
        setSwitchCameraVisible(true);

        setAvatarVisible(true);
        hideMessage();
        setControlsVisible(true);
        setVideoBtnVisible(true);
        setAudioBtnVisible(false);
        enableAudioPanel();
        setPlaceholderVisible(true);
    }

    private void setControlsVisible(boolean visible) {
        endBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        micBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewRefreshed(View view) {
        if (view instanceof CallControlBtn) {
            CallControlBtn callControlBtn = (CallControlBtn) view;
            handleControlClick(callControlBtn, ToggleState.ON);
        }
    }

    @Override
    public void resetControls() {
        super.resetControls();

        setSwitchCameraVisible(false);

        setLocalContainerVisible(false);
        setRemoteContainerVisible(false);
        setPlaceholderVisible(false);

        if (chatManager.session.connected) {
            onRefresh();
            onStart();
        } else {
            showMessage(ResUtils.getFormattedString(R.string.talk_format_tip2, R.string.call_someone));
            setControlsVisible(false);
        }
    }

    @Override
    public void onStart() {
        setTimerVisible(true);
        setLocalContainerVisible(true);
        setRemoteContainerVisible(true);

        chatManager.resumePreview();
        if (chatManager.isRemoteVideoReady()) { // start remote video
            chatManager.setRemoteRenderer(localRenderer);
            switchRenderers(false);

            // If the microphone or video is already muted, the container that toggleMicrophone
            // would hide is hidden again, so the screen matches the mute state.
            if (chatManager.isMicMuted() || chatManager.isVideoMuted()) {
                if (isLocalLarge) {
                    setRemoteContainerVisible(false);
                } else {
                    setLocalContainerVisible(false);
                }
            }
        }
        // The local camera is drawn into remoteRenderer, which sits in the small container after
        // the swap above.
        if (chatManager.isCallActive()) {
            chatManager.setLocalRenderer(remoteRenderer);
        }
    }

    @Override
    public CallChatPanel getOwner() {
        return self();
    }

    @Override
    public void onViewHidden(View view) {
        if (view instanceof CallControlBtn) {
            CallControlBtn callControlBtn = (CallControlBtn) view;
            handleControlClick(callControlBtn, ToggleState.OFF);
        }
    }

    @Override
    public void onViewShown(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();

        if (overlayConnection != null) {
            if (chatManager != null && chatManager.isEstablished()) {
                localRenderer = new CallChatSurfaceViewRenderer(getContext());
                chatManager.setRemoteRenderer(localRenderer);

                localVideoContainer.removeAllViews();
                addLocalView(remoteRenderer);

                audioContainer.removeAllViews();
                addRemoteView(localRenderer);
                setRemoteContainerVisible(true);
            }

            if (suspensionBallService != null) {
                suspensionBallService.hideBall();
            }
            getActivity().unbindService(overlayConnection);
            overlayConnection = null;
        }
    }

    /**
     * Detaches the view from any current parent first, because a view can have only one parent,
     * and keeps it behind the overlay surface.
     */
    private void addRemoteView(SurfaceView remoteView) {
        if (remoteView.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) remoteView.getParent();
            viewGroup.removeView(remoteView);
        }
        audioContainer.addView(remoteView);
        remoteView.setZOrderMediaOverlay(false);
    }

    /**
     * Routes a control by its menu id. For id 5, the result of the balance check chooses between
     * accepting the call (0), offering a recharge (1) and hanging up (2). Ids not listed are
     * ignored.
     */
    public void handleControlClick(CallControlBtn control, ToggleState state) {
        switch (control.getMenuId()) {
            case 1:
                toggleMicrophone();
                break;
            case 4:
                hangUp();
                break;
            case 3:
                showGiftDialog();
                break;
            case 8: {
                // The beauty panel follows the reported state, shown for ON and hidden for OFF.
                setBeautyVisible(state == ToggleState.ON);
            }
            break;
            case 5:
                int result = checkBalance();
                switch (result) {
                    case 0:
                        handleIncomingVideoCall();
                        break;
                    case 1:
                        RechargeDialog dialog = new RechargeDialog(getContext(), 1);
                        dialog.setTitle(ResUtils.getString(R.string.balance_short));
                        dialog.show();
                        break;
                    case 2:
                        hangUp();
                        break;
                }
                break;
        }
    }

    private void setTimerVisible(boolean visible) {
        timerText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setLocalContainerVisible(boolean visible) {
        localVideoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setRemoteContainerVisible(boolean visible) {
        audioContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * Like addRemoteView, but this surface is drawn above the other one and its container is made
     * visible.
     */
    private void addLocalView(SurfaceView localView) {
        if (localView.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) localView.getParent();
            viewGroup.removeView(localView);
        }
        localVideoContainer.addView(localView);
        localView.setZOrderMediaOverlay(true);
        localVideoContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (handleMessage(msg)) {
            return;
        }
        switch (msg.what) {
            case CallChatManager.MSG_START:
                onStart();
                break;
            case CallChatManager.MSG_REFRESH:
                onRefresh();
                break;
            case 911:
                // Sends the remote stream into localRenderer and swaps it into the full container,
                // just as onStart does.
                chatManager.setRemoteRenderer(localRenderer);
                switchRenderers(false);
                break;
            case 910:
                chatManager.setLocalRenderer(remoteRenderer);
                setRemoteContainerVisible(true);
                break;
            case 912:
                onRefresh();
                chatManager.setLocalRenderer(remoteRenderer);
                break;
            case 907:
                // Takes the hint value from msg.obj only when it is an Integer; any other payload
                // is ignored.
                if (msg.obj != null && msg.obj instanceof Integer) {
                    updateHint(true, (int) msg.obj);
                }
                break;
            case 906: // refresh the callee's info
                refreshCallInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Plays a gift animation once, with looping off, only for video chats whose item has a cover
     * URL and when the animation view exists.
     */
    public void showGift(FullCourseItem item) {
        if (chatManager.callInfo.chatType.equals(CallChatTypeEnum.VIDEO)
                && !StringUtils.isEmpty(item.coverUrl) && giftAnimation != null) {
            giftAnimation.loop = false;
            giftAnimation.showGift(item.coverUrl, false);
        }
    }

    /**
     * Creates one face image getter and reuses it, setting the 25 by 25 size again on each call.
     */
    FaceImageGetter getFaceDrawer(FaceType faceType) {
        if (faceCache == null) {
            faceCache = new FaceImageGetter(false);
        }
        faceCache.setLargeSize(25, 25);
        return faceCache;
    }

    public CallChatFragment self() {
        return this;
    }
}
