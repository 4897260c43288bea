/*
 * Runs the call screen for one audio or video call held by the shared CallChatManager. onCreate
 * reads the manager's call info, attaches the manager's messages to viewHandler, and then
 * setupCallView picks an AudioCallView or a CallChatFragment. That view is kept both as a typed
 * field and as callView, which every lifecycle hook and handler forwards to. The current call
 * state decides whether the screen asks for microphone and camera permissions, starts the call, or
 * just refreshes the view. onRequestPermissionsResult resumes the interrupted flow by request
 * code. Two event listeners push call-info reloads, call messages and gift messages into the
 * active view.
 */
package com.torleto.client.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.entity.course.FullCourseItem;
import com.torleto.client.platform.device.OverlayPermissionUtil;
import com.torleto.client.platform.device.PermissionRequest;
import com.torleto.client.platform.im.ImMessageHelper;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.platform.p2pCall.bridge.CallBridge;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.activity.call.AudioCallView;
import com.torleto.client.ui.activity.call.CallChatFragment;
import com.torleto.client.ui.activity.call.CallChatPanel;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.NotificationHelper;
import com.torleto.platform.enums.CallChatTypeEnum;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.AlertManager;
import com.torleto.platform.tools.ResUtils;

public class UiCallChatMain extends UiCallMainBase
{
    /**
     * Request codes tell onRequestPermissionsResult which flow to resume: 1 came from an outgoing
     * call and leads to startCall, 2 came from answering and leads to prepareAnswerAudio.
     */
    private static final int PERMISSION_CALL_CODE = 1;
    private static final int PERMISSION_SCREEN_CODE = 2;

    private RelativeLayout containerLayout;
    /**
     * Set by the first back press and cleared two seconds later by exitHandler; only a second
     * press inside that window takes the overlay path in onKeyDown.
     */
    private boolean exitPrompted = false;

    /**
     * setupCallView sets at most one of audioView and videoView, and callView points at the same
     * object; other code tells audio from video by which typed field is non-null.
     */
    AudioCallView audioView = null;
    CallChatFragment videoView = null;
    CallBridge callBridge = null;
    CallChatPanel.CallChatHost callView = null;

    CallChatTypeEnum ccte = CallChatTypeEnum.UNKNOWN;

    /**
     * Forwards every message from the call manager to the current view; messages that arrive
     * before setupCallView has created callView only reach the base Handler.
     */
    Handler viewHandler = new Handler(){

        @Override
        public void handleMessage(Message msg)
        {
            if (callView != null)
                callView.dispatchMessage(msg);

            super.handleMessage(msg);
        }
    };
    /**
     * Receives the delayed what == 1 message queued by onKeyDown and ends the double-press window.
     */
    private Handler exitHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == 1){
                exitPrompted = false;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Both branches reset the call controls; only a muted call also stops the ringing through the
     * call player.
     */
    private void prepareAnswerAudio()
    {
        if (callManager.callInfo.muted)
        {
            callView.resetControls();
            AlertManager.getCallPlayer().stopRinging();
        } else
        {
            callView.resetControls();
            AlertManager.getInstance().getRingerMode();
        }
    }

    /**
     * The answer path needs the microphone, plus the camera for video calls. If every permission
     * is already held it goes straight to prepareAnswerAudio; otherwise the system dialog result
     * comes back under PERMISSION_SCREEN_CODE.
     */
    private void requestAnswerPermissions()
    {
        PermissionRequest perms = PermissionRequest.create(this);
        perms.withMicrophoneMessage();
        if (callManager.isVideoCall())
            perms.withCameraMessage();
        if (perms.hasAllPermissions())
            prepareAnswerAudio();
        else
            ActivityCompat.requestPermissions(this, callManager.isVideoCall() ?
                    new String[]{android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA} :
                    new String[]{android.Manifest.permission.RECORD_AUDIO}, PERMISSION_SCREEN_CODE);
    }

    /**
     * Builds one registry with listeners for event types 187 and 179 and hands it to the
     * superclass. Both listeners ignore events whose first parameter is not an Intent.
     */
    private void registerEventPipes()
    {
        EventRegistry pipes = new EventRegistry();
        pipes.register(187, new EventListener() {

            @Override
            public void onEvent(Integer type, Object param1, Object param2)
            {
                Intent intent;
                if (param1 instanceof Intent)
                    intent = (Intent)param1;
                else
                    return;

                // The "nofince" extra selects the sub-case; when it is missing, -1 falls into
                // default and the event is ignored.
                int point = intent.getIntExtra("nofince", -1);
                switch (point)
                {

                    case 168:
                    {
                        // A missing uid reads as 0 and is ignored, as is any event that arrives
                        // before a call view exists.
                        long id = intent.getLongExtra("uid", 0);
                        if (id > 0 && callView != null)
                            callView.getOwner().loadCallInfo(false, id);
                    }
                    break;
                    case 169:
                    {
                        // Messages count only when callId equals the account of the current call,
                        // so a message for another or a finished call (for example "a" while the
                        // call is "b") is dropped.
                        String account = intent.getStringExtra("callId");
                        if (StringUtils.isEmpty(account))
                            return;
                        if (callManager == null || callManager.callInfo == null || !account.equals(callManager.callInfo.account))
                            return;

                        String message = intent.getStringExtra("msg");
                        if (!StringUtils.isEmpty(message))
                        {
                            // The audio view takes priority over the video view, and the tip
                            // dialog is shown in either case.
                            if (audioView != null)
                                audioView.showMessage(message);
                            else if (videoView != null)
                                videoView.showMessage(message);
                            Dialogs.showTipDialog(getApplication(), message);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });
        pipes.register(179, new EventListener() {

            @Override
            public void onEvent(Integer type, Object param1, Object param2)
            {
                Intent intent;
                if (param1 instanceof Intent)
                    intent = (Intent)param1;
                else
                    return;

                int point = intent.getIntExtra("nofince", -1);
                switch (point)
                {
                    case 168:
                    {
                        if (callManager == null)
                            return;

                        // The message is looked up by its local id, and a missing id reads as 0.
                        long localId = intent.getLongExtra("localID", 0);
                        ChatExtra message = MessageDao.findMessageById(localId,
                                true);
                        // Only messages with type 7 and level 1 go on to the gift path.
                        if (message == null
                                || message.type != 7
                                || message.level != 1)
                            return;
                        // The message's sendTime must equal either the call's videoId or its
                        // callerId; any other value means the message belongs to another
                        // conversation.
                        long targetId = message.sendTime;
                        if (targetId != callManager.callInfo.videoId
                                && targetId != callManager.callInfo.callerId)
                            return;
                        FullCourseItem courseInfo = null;
                        // rawData is checked again after the dispatch call rather than in an else
                        // branch, so a value set by that call is still used.
                        if (message.rawData == null)
                            ImMessageHelper.dispatchMessage(message);
                        if (message.rawData != null
                                && message.rawData instanceof FullCourseItem)
                            courseInfo = (FullCourseItem) message.rawData;

                        // Gifts are shown only on the video view; audio calls drop them here.
                        if (courseInfo == null || videoView == null)
                            return;
                        videoView.showGift(courseInfo);
                    }
                    default:
                        break;
                }
            }
        });

        super.registerPipeListener(pipes);
    }

    /**
     * The view is torn down before super.finish, which also detaches the message handler from the
     * call manager.
     */
    @Override
    public void finish()
    {
        if (callView != null)
            callView.onDestroy();
        super.finish();
    }

    /**
     * It must run after setContentView, because both this method and the superclass look up views
     * by id.
     */
    @Override
    public void initViews()
    {
        super.initViews();
        containerLayout = (RelativeLayout) findViewById(R.id.view_container);
    }

    /**
     * Returns false when the activity has been told to finish, so onCreate stops before
     * registering event listeners. Each view's root is added filling view_container, which
     * initViews must already have found. Any chat type other than AUDIO or VIDEO finishes at once.
     */
    boolean setupCallView()
    {
        if (callManager.callInfo.chatType.equals(CallChatTypeEnum.AUDIO))
        {
            audioView = new AudioCallView(this, callBridge);
            callView = audioView;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            containerLayout.addView(audioView.getRootView(), params);
        } else if (callManager.callInfo.chatType.equals(CallChatTypeEnum.VIDEO))
        {
            videoView = new CallChatFragment(this, callBridge);
            callView = videoView;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            containerLayout.addView(videoView.getRootView(), params);
        } else
        {
            finish();
            return false;
        }
        // Call info starts loading before the state switch, so it applies whichever branch runs.
        callView.loadCallInfoAsync();

        // The manager's state picks the entry path. Incoming and connecting states go to
        // answering. CREATECALL and CREATECALLING start the outgoing call, and outgoing calling
        // states only attach. Live and switching states refresh and start the view. INVALID, the
        // hang-up states and any unlisted state finish the screen.
        switch (callManager.state)
        {
            case INCOMING_AUDIO_CALLING:
            case INCOMING_VIDEO_CALLING:
            {
                // Only the callee needs the keyguard lifted and the answer permissions; a caller
                // in these states gets no extra setup.
                if (!callManager.isCaller())
                {
                    disableKeyguard();
                    requestAnswerPermissions();
                }
            }
            break;
            case CREATECALL:
            case CREATECALLING:
            {
                // The view is attached before the permission check, so it is showing while the
                // system dialog is open and startCall waits for the result.
                callView.onAttach();
                PermissionRequest perms = PermissionRequest.create(this);
                perms.withMicrophoneMessage();
                if (callManager.isVideoCall())
                    perms.withCameraMessage();
                if (perms.hasAllPermissions())
                    callManager.startCall();
                else
                    ActivityCompat.requestPermissions(this, callManager.isVideoCall() ?
                            new String[]{android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA} :
                            new String[]{android.Manifest.permission.RECORD_AUDIO}, PERMISSION_CALL_CODE);
            }
            break;
            case AUDIO_CONNECTING:
            case VIDEO_CONNECTING:
            {
                if (!callManager.isCaller())
                {
                    disableKeyguard();
                    requestAnswerPermissions();
                }
            }
            break;
            case OUTGOING_AUDIO_CALLING:
            case OUTGOING_VIDEO_CALLING:
                // The outgoing call is already running, so the view is only attached.
                callView.onAttach();
                break;
            case AUDIO:
            case VIDEO:
            case VIDEO_OFF:
            case OUTGOING_AUDIO_TO_VIDEO:
            case INCOMING_AUDIO_TO_VIDEO:
            {
                // The call is already live, so the existing view state is refreshed and then
                // started.
                callView.onRefresh();
                callView.onStart();
            }
            break;
            case INVALID:
                Dialogs.showMessage(this, R.string.call_invallid);
                finish();
                return false;
            case HANGUPING:
            case HANGUPEND:
                finish();
                return false;
            default:
            {
                finish();
                return false;
            }
        }
        return true;
    }

    /**
     * super.onCreate runs first so that the base class has set window flags, wake lock and
     * keyguard manager before disableKeyguard may be called in setupCallView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(0x00080000);
        setContentView(R.layout.ui_session_call_video);

        initViews();

        // A missing manager or call info leads to the invalid-call message and ends the screen
        // before any view is built.
        callManager = CallChatManager.getOrCreateInstance(false);
        if (callManager == null || callManager.callInfo == null)
        {
            Dialogs.showMessage(this, R.string.call_invallid);
            finish();
            return;
        }
        callManager.active = false;
        CallChatTypeEnum callType = callManager.callInfo.chatType;

        // The handler is attached before setupCallView, so that state messages reach the view from
        // the moment it is created.
        callManager.setMessageHandler(viewHandler);

        if (!setupCallView())
            return;

        registerEventPipes();

        // Only the callee gets the call notification with argument 3.
        if (!callManager.isCaller())
            NotificationHelper.showCallNotification(3);
    }

    @Override
    protected void onDestroy()
    {
        // Notification 10 is cancelled only when no call is active, so leaving this screen during
        // a call keeps it.
        if (CallChatManager.isIdle())
            NotificationHelper.cancelNotification(10);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The first back press shows a tip and consumes the key. A second press within two seconds
        // moves the call into a floating overlay when overlay drawing is allowed, and then lets
        // default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (!exitPrompted)
            {
                exitPrompted = true;
                // The delay matches the two-second window that exitHandler closes with what == 1.
                exitHandler.sendEmptyMessageDelayed(1, 2 * 1000);
                Dialogs.showTipDialog(getApplicationContext(), ResUtils.getString(R.string.ok_exit));
                return true;
            } else
            {
                // Audio calls bind the suspension ball whatever the call state is. Video calls
                // bind the overlay service only once the call is established.
                if (audioView != null)
                {
                    // API 23 and above check Settings.canDrawOverlays; older releases check
                    // through OverlayPermissionUtil.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        if (Settings.canDrawOverlays(getApplicationContext()))
                            audioView.bindSuspensionBall();
                    } else if (OverlayPermissionUtil.hasOverlayPermission(getApplicationContext()))
                        audioView.bindSuspensionBall();
                } else if (videoView != null && callManager.isEstablished())
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        if (Settings.canDrawOverlays(getApplicationContext()))
                            videoView.bindOverlayService();
                    } else if (OverlayPermissionUtil.hasOverlayPermission(getApplicationContext()))
                        videoView.bindOverlayService();
                }
            }
        }
        // Keys other than back, and the second back press, fall through here to the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        // An empty result array, as on a cancelled request, does nothing, and the super call is
        // skipped too.
        int size = grantResults.length;
        if (size > 0)
        {
            for (int idx = 0; idx < grantResults.length; idx++)
                if (grantResults[idx] != PackageManager.PERMISSION_GRANTED)
                {
                    // One denied permission hangs up the call with reason 24, and the remaining
                    // results and the request code are not examined.
                    callManager.hangUp(24);
                    return;
                }

            switch (requestCode)
            {
                case PERMISSION_CALL_CODE:
                    callManager.startCall();
                    break;
                case PERMISSION_SCREEN_CODE:
                    prepareAnswerAudio();
                    break;
                default:
                    break;
            }
            // Reached only when every permission was granted.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart()
    {
        // Restarting after onStop resumes the view.
        if (callView != null)
            callView.onResume();
        super.onRestart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Every stop shows the call notification with argument 0, so the call can be found again
        // from the notification shade.
        NotificationHelper.showCallNotification(0);
    }
}
