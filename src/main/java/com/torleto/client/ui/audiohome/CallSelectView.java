/*
 * Runs a call-setup screen where the user picks call mode 1 or 2, starts a call request and then
 * sees a waiting panel until the call is stopped. `init` builds the screen in a fixed order: bind
 * views, load data, wire clicks, refresh tips, register events. The start button goes through a
 * permission check, then `startCall`'s gates, then an entry animation, then `requestCall`.
 * `requestCall` runs a `TaskQueue` whose result reaches `taskListener`. On success that listener
 * posts event 195 with code 170, which this screen's own event listener turns into the waiting
 * panel. The handlers share state through `callMode`, `isCalling` and `callParam`.
 */
package com.torleto.client.ui.audiohome;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.list.PairInfo;
import com.torleto.client.entity.course.Stats;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.Verification;
import com.torleto.client.model.param.PlaybackState;
import com.torleto.client.api.RecordApi;
import com.torleto.client.platform.device.PermissionRequest;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.platform.p2pCall.CallManager;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.NavRouter;
import com.torleto.client.ui.StatusBarUtils;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.SoulAnimLayout;
import com.torleto.client.widget.TipsGalleryLayout;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.mygallery.TextGalleryView;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.net.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class CallSelectView extends DialogBaseController {
    private ImageView doubleModeImage;
    private ImageView callButton;
    private ImageView modeOneIcon;
    private ImageView modeTwoIcon;
    private ImageView animatedIcon;
    private SoulAnimLayout animLayout;
    private TipsGalleryLayout tipsGallery;
    private TextGalleryView textGallery;
    private UserDetail userDetail;
    private LinearLayout panelMain;
    private LinearLayout panelWaiting;
    private LinearLayout modeOneButton;
    private LinearLayout modeTwoButton;
    private TextView oneIntroText;
    private TextView oneIntroText2;
    private TextView doubleIntroText;
    private TextView stopCallButton;
    private TextView closeButton;
    private TextView statusText;
    private ImageView singleModeImage;

    /**
     * Selected call mode, 1 or 2, set only by `switchMode`; it picks the permissions asked for,
     * the score threshold in `startCall` and the position sent in `requestCall`.
     */
    private int callMode = 1;
    /**
     * True from the moment a start request is made until a stop or rejection; while true, the back
     * key and back button ask for confirmation instead of finishing.
     */
    private boolean isCalling = false;
    /**
     * Rebuilt on every `requestCall`; `taskListener` reads it both to build the network request
     * and to copy its position into `CallManager.callType`.
     */
    private PlaybackState callParam = null;
    /**
     * Defaults only: `loadData` overwrites both thresholds from `AppPreferences` before any call
     * can start.
     */
    private int singleMinScore = 15;
    private int doubleMinScore = 20;
    // First pass (off the handler) queues the call request; second pass handles its result.
    private TaskListener taskListener = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                Task request = RecordApi.loadAction(callParam);
                task.getOwnerQueue().addResult(request);
                task.getOwnerQueue().cancel();
                return;
            }
            // Results that arrive after `isCalling` was cleared (stop or cancel already chosen)
            // are dropped without any UI change.
            if (isCalling) {
                if (task == null) {
                    Dialogs.showMessage(getContext(), R.string.network_waiting_timeout);
                } else {
                    if (task.getTag() != null) {
                        // A tag equal to `true` means the call was accepted. `CallManager` is
                        // marked busy and given the mode, and code 170 is posted on event 195 so
                        // `registerEvents`' listener shows the waiting panel. Returning here keeps
                        // `isCalling` true.
                        if (task.getTag().equals(true)) {
                            CallManager.getInstance();
                            CallManager.getInstance().busy = true;
                            CallManager.getInstance().callType = callParam.getPosition();
                            Intent intent = new Intent();
                            intent.putExtra("nofince", 170);
                            EventBus.getInstance().post(195, intent);
                            return;
                        } else {
                            // Any other non-null tag is treated as a refusal, and the task key's
                            // text is shown as the tip.
                            Dialogs.showTipDialog(getContext(), task.getKey().toString());
                        }
                    }
                    // Reached for refusals and for a null tag alike, so the screen goes back to
                    // idle and back finishes directly.
                    isCalling = false;
                }
            }
        }
    };


    public CallSelectView(BaseActivity activity) {
        super(activity);
    }

    /**
     * One shared listener dispatches on the clicked view id, so it must be attached after
     * `bindViews` has filled the button fields.
     */
    private void bindClickListeners() {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.call_select_btn_close:
                        getActivity().finish();
                        return;
                    case R.id.call_select_btn_single:
                        switchMode(1);
                        return;
                    case R.id.call_select_btn_start_call: {
                        PermissionRequest request = PermissionRequest.create(getContext());
                        request.withMicrophoneMessage();
                        // Mode 2 additionally needs the camera; mode 1 asks for the microphone
                        // only.
                        if (callMode == 2) {
                            request.withCameraMessage();
                        }
                        // With everything already granted the call starts at once; otherwise
                        // `startCall` runs only if the permission callback reports code 1, and any
                        // other code leaves the screen unchanged.
                        if (request.hasAllPermissions()) {
                            startCall();
                            return;
                        }
                        request.setCallback(new TripleCallback() {
                            @Override
                            public void onTriple(int code, Object arg1, Object arg2, Object arg3) {
                                if (code == 1) {
                                    startCall();
                                }
                            }
                        });
                        request.requestNow();
                        return;
                    }
                    case R.id.call_select_btn_stop_call:
                        showExitDialog(false);
                        return;
                    case R.id.call_select_btn_double:
                        switchMode(2);
                        return;
                    // While a call is pending, leaving goes through the exit dialog so a stop
                    // request is sent first.
                    case R.id.call_select_btn_back:
                        if (isCalling) {
                            showExitDialog(true);
                            return;
                        }
                        getActivity().finish();
                        return;
                }

            }
        };
        this.findView(R.id.call_select_btn_back).setOnClickListener(onClick);
        this.modeOneButton.setOnClickListener(onClick);
        this.modeTwoButton.setOnClickListener(onClick);
        this.callButton.setOnClickListener(onClick);
        this.stopCallButton.setOnClickListener(onClick);
        this.closeButton.setOnClickListener(onClick);
    }


    /**
     * Only logged-in users (id above 0) are considered; for others the gallery's visibility is
     * left as the layout set it.
     */
    private void refreshTips() {
        if (UserSession.userId > 0L) {
            if (tipsGallery.showUserCardTips()) {
                tipsGallery.setIsMarquee(true);
                tipsGallery.setIconVisible(false);
                tipsGallery.setTextColor(ResUtils.getColor(R.color.color_buzz_red));
                tipsGallery.setVisibility(View.VISIBLE);
            } else {
                tipsGallery.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Checks run in order: network, score threshold, busy chat, then verification for mode 2. Only
     * after all of them pass does the entry animation play and lead to `requestCall`.
     */
    private void startCall() {
        if (NetworkUtils.isNetworkAvailable()) {
            // The score gate applies only to users with status 1. Example: `singleMinScore` 15 and
            // a score of 10 in mode 1, or `doubleMinScore` 20 and a score of 18 in mode 2,
            // navigate away via `NavRouter` and no call is made.
            if (userDetail.status == 1) {
                Stats profile = UserSession.getProfile(true);
                // A missing profile skips the score gate entirely rather than blocking the call.
                if (profile != null) {
                    if (callMode == 1) {
                        if (profile.score < singleMinScore) {
                            NavRouter.NavContext navContext = NavRouter.obtain(true);
                            navContext.context = getContext();
                            navContext.mode = 1;
                            NavRouter.startTarget(null, navContext);
                            return;
                        }
                    } else if (callMode == 2 && profile.score < doubleMinScore) {
                        NavRouter.NavContext navContext2 = NavRouter.obtain(true);
                        navContext2.context = getContext();
                        navContext2.mode = 1;
                        NavRouter.startTarget(null, navContext2);
                        return;
                    }
                }
            }

            CallChatManager instance = CallChatManager.getOrCreateInstance(false);
            // An existing chat manager that is not idle blocks a new call with a message.
            if (instance != null && !instance.idle) {
                Dialogs.showMessage(getContext(), R.string.bg_call);
            } else if (callMode == 2 && userDetail.status == 2 && userDetail.role != 1) {
                Verification verification = userDetail.verification;
                if (verification == null || verification.realStatus != 1) {
                    showAuthenticationDialog();
                    return;
                }
                // The button stays unclickable during the entry animation, so repeated taps cannot
                // queue extra requests; `onAnimationEnd` re-enables it and fires `requestCall`.
                callButton.setClickable(false);
                Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.call_enter_in);
                loadAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        callButton.setVisibility(View.VISIBLE);
                        callButton.setClickable(true);
                        requestCall(true, false);
                    }
                });
                callButton.startAnimation(loadAnimation);
                return;
            } else {
                // Every other case (mode 1, or mode 2 for users outside the verification rule)
                // runs the same animation and request without a verification check.
                callButton.setClickable(false);
                Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.call_enter_in);
                loadAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        callButton.setVisibility(View.VISIBLE);
                        callButton.setClickable(true);
                        requestCall(true, false);
                    }
                });
                callButton.startAnimation(loadAnimation);
                return;
            }
        } else {
            DialogUtils.showWirelessDialog(getActivity());
            return;
        }
    }

    /**
     * Listens on event 195, which `taskListener` also posts to, and hands the registry to the base
     * controller.
     */
    private void registerEvents() {
        EventRegistry registry = new EventRegistry();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(Integer eventId, Object data, Object extra) {
                // Only `Intent` payloads are read. A missing "nofince" extra yields -1, which
                // matches no branch and is ignored.
                if ((data instanceof Intent)) {

                    int i = ((Intent) data).getIntExtra("nofince", -1);
                    if (i != 170) {
                        if (i != 171) {
                            if (i != 188) {
                                if (i == 189) {
                                    // Codes 189 and 188 both ask for confirmation; they differ
                                    // only in the flag that `requestCall` later turns into
                                    // `setMode(1)`.
                                    showConfirmDialog(true);
                                }
                            } else {
                                showConfirmDialog(false);
                            }
                        } else {
                            // 171:

                            isCalling = false;
                            showCallPanel(false);
                        }
                    } else {
                        // 170:
                        isCalling = true;
                        showCallPanel(true);
                    }
                }
            }
        };

        registry.register(195, listener);
        super.registerPipeListener(registry);
    }

    private void updateStatusText() {
        // `getCallType` reflects the `callType` that `taskListener` set from `callMode`. Types
        // other than 1 or 2 hide the notice with `INVISIBLE`, so its space is kept.
        switch (CallManager.getCallType()) {
            case 1: {
                statusText.setText(ResUtils.getString(2131691014));
                statusText.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                statusText.setText(ResUtils.getString(2131691026));
                statusText.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                statusText.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }


    private void playLayoutAnimation() {
        // The start is deferred until the next global layout so `animLayout` has been measured.
        this.animLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the animation start once per call of this
                // method, not on every later layout pass.
                CallSelectView.this.animLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                CallSelectView.this.animLayout.start();
                Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
                animatedIcon.startAnimation(loadAnimation);
            }
        });
    }

    private void loadData() {
        // Feature flag 1002 shows or hides the mode-1 icon and both mode buttons together.
        if (ChannelShield.allowsFeature1002()) {
            this.modeOneIcon.setVisibility(View.VISIBLE);
            this.modeTwoButton.setVisibility(View.VISIBLE);
            this.modeOneButton.setVisibility(View.VISIBLE);
        } else {
            this.modeOneIcon.setVisibility(View.INVISIBLE);
            this.modeTwoButton.setVisibility(View.INVISIBLE);
            this.modeOneButton.setVisibility(View.INVISIBLE);
        }
        List<PairInfo> list = new ArrayList<>();
        String[] stringArray = ResUtils.getStringArray(R.array.call_tips2);
        for (String tip : stringArray) {
            PairInfo item = new PairInfo();
            item.text = tip;
            list.add(item);
        }
        // Each tip string is wrapped in a `PairInfo` with only its text set.
        this.textGallery.setItems(list, 1);
        // Thresholds are read before the intro texts because the status-2 text formats
        // `singleMinScore` into its message.
        this.singleMinScore = AppPreferences.getMutvoLimit();
        this.doubleMinScore = AppPreferences.getMutviLimit();
        // `userDetail` must be loaded here, since `switchMode` and `startCall` dereference its
        // status.
        this.userDetail = CallDataHolder.getInstance().getUser(UserSession.userId.longValue(), true);
        if (ChannelShield.allowsFeature1010()) {
            // Only statuses 1 and 2 get an intro text; any other status leaves both texts as
            // inflated.
            if (this.userDetail.status == 1) {
                this.oneIntroText.setText(ResUtils.formatString(R.string.audio_oncalltip, new Object[]{}));
                this.oneIntroText2.setText(ResUtils.formatString(R.string.audio_oncalltip, new Object[]{}));
                this.oneIntroText.setVisibility(View.VISIBLE);
            } else if (this.userDetail.status == 2) {
                this.doubleIntroText.setText(ResUtils.formatString(R.string.audio_oncalltip2, ResUtils.getString(2131691014), Integer.valueOf(this.singleMinScore)));
                this.doubleIntroText.setVisibility(View.VISIBLE);
            }
        }
        // An existing `CallManager` means a call is already pending, so the screen reopens
        // straight into the waiting panel.
        if (CallManager.hasInstance()) {
            this.isCalling = true;
            CallManager.getInstance().busy = true;
            showCallPanel(true);
        }
    }


    /**
     * Choosing ok opens the authentication screen; cancel only closes the dialog.
     */
    void showAuthenticationDialog() {
        SelectDialog2 dialog = getProgressDialog();
        dialog.setTitle(R.string.super_notec);
        dialog.setBodyTextRes(R.string.audio_oncalltip3);
        dialog.setCancelable(true);
        dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick dialogPick, SelectDialog2 selectDialog2, Object extra1, Object extra2) {
                if (dialogPick == DialogPick.ok) {
                    ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, CallSelectView.this.getActivity(), null);
                }
            }
        });
        dialog.setButtonTextsRes(R.string.ttp_authentication_now, R.string.count_cancel);
        dialog.show();
    }

    private void switchMode(int mode) {
        // Selected size is 110 scaled units with no margin. Unselected is 60 plus 25 margin on
        // each side, so 60+2×25 = 110 and the two buttons take the same footprint when swapped.
        RelativeLayout.LayoutParams selectedParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(110), ScreenUtils.scale(110));
        selectedParams.setMargins(0, 0, 0, 0);
        selectedParams.addRule(14);
        RelativeLayout.LayoutParams unselectedParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(60), ScreenUtils.scale(60));
        unselectedParams.setMargins(ScreenUtils.scale(25), ScreenUtils.scale(25), ScreenUtils.scale(25), ScreenUtils.scale(25));
        unselectedParams.addRule(14);
        // Each button keeps its own icon as anchor (mode 1 below `iv_cuont_accost_m`, mode 2 below
        // `iv_cuont_accost_f`); only the size and background swap between the two.
        switch (mode) {
            case 1:
                callMode = 1;
                this.modeOneButton.setBackground(ResUtils.getDrawable(2131231061));
                selectedParams.addRule(3, R.id.iv_cuont_accost_m);
                this.modeOneButton.setLayoutParams(selectedParams);
                this.modeTwoButton.setBackground(ResUtils.getDrawable(2131231060));
                unselectedParams.addRule(3, R.id.iv_cuont_accost_f);
                this.modeTwoButton.setLayoutParams(unselectedParams);
                this.modeOneIcon.setVisibility(View.VISIBLE);
                this.modeTwoIcon.setVisibility(View.INVISIBLE);
                this.singleModeImage.setVisibility(View.VISIBLE);
                this.doubleModeImage.setVisibility(View.GONE);
                // For status 1 the two intro texts are toggled. For status 2 the single text is
                // reformatted with the active mode's label and threshold. Other statuses change
                // only the buttons.
                if (this.userDetail.status == 1) {
                    this.oneIntroText.setVisibility(View.VISIBLE);
                    this.oneIntroText2.setVisibility(View.GONE);
                    return;
                } else if (this.userDetail.status == 2) {
                    this.doubleIntroText.setText(ResUtils.formatString(R.string.audio_oncalltip2, ResUtils.getString(2131691014), Integer.valueOf(this.singleMinScore)));
                    return;
                } else {
                    return;
                }
            case 2:
                callMode = 2;
                this.modeTwoButton.setBackground(ResUtils.getDrawable(2131231061));
                unselectedParams.addRule(3, R.id.iv_cuont_accost_m);
                this.modeOneButton.setLayoutParams(unselectedParams);
                this.modeOneButton.setBackground(ResUtils.getDrawable(2131231060));
                selectedParams.addRule(3, R.id.iv_cuont_accost_f);
                this.modeTwoButton.setLayoutParams(selectedParams);
                this.modeOneIcon.setVisibility(View.INVISIBLE);
                this.modeTwoIcon.setVisibility(View.VISIBLE);
                this.singleModeImage.setVisibility(View.GONE);
                this.doubleModeImage.setVisibility(View.VISIBLE);
                if (this.userDetail.status == 1) {
                    this.oneIntroText.setVisibility(View.GONE);
                    this.oneIntroText2.setVisibility(View.VISIBLE);
                    return;
                } else if (this.userDetail.status == 2) {
                    // Example: with `doubleMinScore` 20, the status-2 intro shows the mode-2 label
                    // together with 20.
                    this.doubleIntroText.setText(ResUtils.formatString(R.string.audio_oncalltip2, ResUtils.getString(2131691026), Integer.valueOf(this.doubleMinScore)));
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * `true` hides the main panel, tips and call button and starts both animations. `false`
     * reverses this and stops the animations.
     */
    private void showCallPanel(boolean show) {
        if (show) {
            updateStatusText();
            panelMain.setVisibility(View.GONE);
            panelWaiting.setVisibility(View.VISIBLE);
            this.tipsGallery.setVisibility(View.GONE);
            this.callButton.setVisibility(View.GONE);
            playLayoutAnimation();
            return;
        }
        panelMain.setVisibility(View.VISIBLE);
        panelWaiting.setVisibility(View.GONE);
        this.animLayout.stop();
        this.animatedIcon.clearAnimation();
        this.callButton.setVisibility(View.VISIBLE);
        this.tipsGallery.setVisibility(View.VISIBLE);
    }

    /**
     * The `mode` flag is passed to `requestCall` as `useMode`. Touching outside is disabled, so
     * the user must pick a button or use the system cancel.
     */
    void showConfirmDialog(final boolean mode) {
        SelectDialog2 dialog = getProgressDialog();
        dialog.setTitle(R.string.super_notec);
        dialog.setBodyTextRes(R.string.audio_oncalltip8);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick dialogPick, SelectDialog2 selectDialog2, Object extra1, Object extra2) {
                if (dialogPick == DialogPick.ok) {
                    isCalling = true;
                    requestCall(true, mode);
                }
                // Cancel clears `isCalling`, so later results from the queue are ignored by
                // `taskListener`.
                if (dialogPick == DialogPick.cancel) {
                    isCalling = false;
                }
            }
        });
        dialog.setButtonTextsRes(R.string.audio_oncalltip7, R.string.count_cancel);
        dialog.show();
    }

    @Override
    public void create() {
        super.create();
        // On open and on finish, an existing `CallManager` is marked not busy; `loadData` sets it
        // busy again if a call is pending.
        if (CallManager.hasInstance()) {
            CallManager.getInstance().busy = false;
        }
    }

    @Override
    public void markFinished() {
        super.markFinished();
        if (CallManager.hasInstance()) {
            CallManager.getInstance().busy = false;
        }
    }

    @Override
    public void markPaused() {
        super.markPaused();
        // The waiting animations are only paused and resumed while a `CallManager` exists,
        // matching when `loadData` shows the waiting panel.
        if (CallManager.hasInstance()) {
            this.animLayout.stop();
            this.animatedIcon.clearAnimation();
        }
    }

    @Override
    public void markRunning() {
        super.markRunning();
        if (CallManager.hasInstance()) {
            playLayoutAnimation();
        }
    }

    @Override
    public void init(Object obj) {
        if (!checkPermission(1)) {
            getActivity().finish();
        }
        // Order matters: views must be bound before `loadData` sets them, and `loadData` must fill
        // `userDetail` before clicks can reach `switchMode` or `startCall`.
        inflateLayout(R.layout.view_call);
        bindViews();
        loadData();
        bindClickListeners();
        refreshTips();
        registerEvents();
    }

    private void requestCall(boolean start, boolean useMode) {
        // A fresh `PlaybackState` replaces the previous one, so `taskListener` always sees the
        // latest start or stop.
        this.callParam = new PlaybackState();
        if (start) {
            this.callParam.setStart();
            if (useMode) {
                // `useMode` only adds `setMode(1)`; it is true only when the confirm dialog
                // triggered the request.
                this.callParam.setMode(1);
            }
            this.callParam.setPosition(this.callMode);
            this.isCalling = true;
        } else {
            // Stopping releases `CallManager` and restores the main panel before the stop request
            // is queued.
            CallManager.release();
            showCallPanel(false);
            this.callParam.setStop();
        }
        TaskQueue taskQueue = new TaskQueue();
        TaskListener listener = this.taskListener;
        // The same listener serves as both consumers: it runs once to queue the request and once
        // to handle its result.
        taskQueue.setConsumers(listener, listener);
        taskQueue.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key code 4 is Android's back key; it follows the same rule as the back button click.
        if (keyCode == 4) {
            if (this.isCalling) {
                showExitDialog(true);
            } else {
                getActivity().finish();
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    private void showExitDialog(final boolean finishAfter) {
        String string;
        // The flag chooses the message text and whether the screen closes after stopping.
        if (finishAfter) {
            string = ResUtils.getString(R.string.audio_oncalltip5);
        } else {
            string = ResUtils.getString(R.string.audio_oncalltip6);
        }
        SelectDialog2 dialog = getProgressDialog();
        dialog.setTitle(R.string.super_notec);
        dialog.setBodyText(string);
        dialog.setCancelable(true);
        dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick dialogPick, SelectDialog2 selectDialog2, Object extra1, Object extra2) {
                // Ok clears `isCalling` before `requestCall` so any late start result is ignored;
                // cancel keeps the call pending.
                if (dialogPick == DialogPick.ok) {
                    isCalling = false;
                    requestCall(false, false);
                    if (finishAfter) {
                        getActivity().finish();
                    }
                }
            }
        });
        dialog.setButtonTextsRes(R.string.cancel, R.string.count_cancel);
        dialog.show();
    }

    /**
     * Must run before every method that touches the view fields; it also styles the tip galleries
     * and the status bar.
     */
    private void bindViews() {
        tipsGallery = (TipsGalleryLayout) findView(R.id.layout_gallery);
        this.tipsGallery.setBackBgColor(R.color.color_f5f5f5);
        this.panelMain = (LinearLayout) findView(R.id.call_select_ll_main);
        this.modeOneButton = (LinearLayout) findView(R.id.call_select_btn_single);
        this.modeTwoButton = (LinearLayout) findView(R.id.call_select_btn_double);
        this.oneIntroText = (TextView) findView(R.id.call_select_txt_one_intro);
        this.oneIntroText2 = (TextView) findView(R.id.call_select_txt_one_intro2);
        this.singleModeImage = (ImageView) findView(R.id.call_select_img_cat);
        this.doubleModeImage = (ImageView) findView(2131296907);
        this.callButton = (ImageView) findView(R.id.call_select_btn_start_call);
        this.doubleIntroText = (TextView) findView(R.id.call_select_txt_double_intro);
        this.panelWaiting = (LinearLayout) findView(R.id.call_select_ll_stop_call);
        this.stopCallButton = (TextView) findView(R.id.call_select_btn_stop_call);
        this.closeButton = (TextView) findView(R.id.call_select_btn_close);
        this.animLayout = (SoulAnimLayout) findView(R.id.call_select_anim_view);
        this.textGallery = (TextGalleryView) findView(R.id.call_select_gallery_view);
        this.textGallery.setTextColor(ResUtils.getColor(R.color.color_buzz_red));
        this.textGallery.recycle();
        this.modeOneIcon = (ImageView) findView(R.id.iv_cuont_accost_m);
        this.modeTwoIcon = (ImageView) findView(R.id.iv_cuont_accost_f);
        this.animatedIcon = (ImageView) findView(R.id.call_select_img_group);
        this.statusText = (TextView) findView(R.id.call_select_txt_stop_notice);
        StatusBarUtils.setStatusBarStyle(getActivity(), R.color.color_background, false);
    }
}
