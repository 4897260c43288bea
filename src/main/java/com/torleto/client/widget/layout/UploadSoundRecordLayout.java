/*
 * Provides a voice clip panel: one button starts and stops recording through
 * SoundPlayerController, another previews the finished file through SoundPlayer, and a third
 * discards it after confirmation. The playing flag marks an active recording, previewing marks
 * active playback, and state tracks the microphone and storage permission outcome. Recorder and
 * player callbacks never touch views directly; they post messages to a Handler that updates the
 * time label, stops a recording at the 60 s mark, and shows the preview as playing. Finished and
 * discarded recordings are reported to the TripleCallback with code 9103, a boolean, the path and
 * the duration.
 */
package com.torleto.client.widget.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.TripleCallback;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.audio.AudioRecordManager;
import com.torleto.client.audio.SoundEventListener;
import com.torleto.client.audio.SoundPlayCallback;
import com.torleto.client.audio.SoundPlayer;
import com.torleto.client.audio.SoundPlayerController;
import com.torleto.client.call.CallStats;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.platform.device.PermissionRequest;
import com.torleto.client.storage.AccountSettings;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;

/**
 * 录音模块
 */
public class UploadSoundRecordLayout extends FrameLayout {

    private Context context;
    /**
     * 0 means permissions have not been checked yet, 1 means they were granted, and 2 means the
     * request was answered with something other than 1.
     */
    int state = 0;
    private TextView timeText;
    private ImageView recordButton;
    private ImageView playButton;
    private ImageView pauseButton;
    private ImageView deleteButton;
    /**
     * true while a recording is in progress; it decides whether the recording button stops or
     * starts.
     */
    private boolean playing = false;
    /**
     * true while the saved clip is being played back.
     */
    private boolean previewing = false;
    SoundPlayerController recorder = null;
    SoundPlayer player = null;
    /**
     * Set from the recorder when a recording is released and cleared by the discard dialog; an
     * empty value disables preview and discard.
     */
    private String filePath = null;
    private long duration = 0;
    /**
     * Read from account settings and used as the player's looping flag.
     */
    boolean enabled = true;
    TripleCallback listener = null;
    private int measuredWidth;
    private int measuredHeight;

    public UploadSoundRecordLayout(Context context) {
        this(context, null);
    }

    public UploadSoundRecordLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadSoundRecordLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context  =context;
        initViews();
    }

    public TripleCallback getListener() {
        return listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size from super is replaced with this view's own defaults, clipped or overridden by
        // the parent's spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.measuredWidth = getDefaultWidth(widthMeasureSpec);
        this.measuredHeight = getDefaultHeight(heightMeasureSpec);
        this.setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setListener(TripleCallback listener) {
        this.listener = listener;
    }

    /**
     * The spec passed in is the height spec. The default is the saved keyboard height, falling
     * back to 270 scaled units, so the panel can match the soft keyboard's footprint.
     */
    private int getDefaultHeight(int widthMeasureSpec) {
        int result = 200;
        int specMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int specSize = View.MeasureSpec.getSize(widthMeasureSpec);
        result = AppPreferences.getInt("SysKeyboardHeight", ScreenUtils.scale(270));

        switch (specMode) {
            case View.MeasureSpec.UNSPECIFIED:
                result = result;
                break;
            case View.MeasureSpec.AT_MOST:
                // Under AT_MOST the default shrinks to fit: a 300 px default with a 250 px limit
                // gives 250.
                result = Math.min(result, specSize);
                break;
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Uses the same mode rules as the height, with a default of 200 scaled units.
     */
    private int getDefaultWidth(int measureSpec) {
        int result = 200;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        result = ScreenUtils.scale(result);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = result;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(result, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            default:
                break;
        }

        return result;
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                2131493337, this);

        recorder= new SoundPlayerController(context);
        player = SoundPlayer.create(context);
        timeText = (TextView) view.findViewById(R.id.time_text);
        timeText.setText("00:00");
        recordButton = (ImageView) view.findViewById(R.id.record_btn);
        // The preview button starts dimmed.
        recordButton.setAlpha((float) 0.1);


        playButton = (ImageView) view.findViewById(R.id.play_btn);
        pauseButton = (ImageView) view.findViewById(R.id.pause_btn);
        playButton.setImageResource(2131099727);
        pauseButton.setImageResource(2131231022);
        deleteButton = (ImageView) view.findViewById(R.id.remove_btn);
        // Discard starts disabled until a recording is stopped.
        deleteButton.setEnabled(false);
        bindListeners();
    }

    private void bindListeners() {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each ID is mapped to its action: record_btn toggles preview playback, play_btn
                // toggles recording, and remove_btn asks to discard.
                switch (view.getId()) {
                    case R.id.record_btn:
                        if (previewing) {
                            stopPlayback();
                        } else {
                            startPlayback();
                        }
                        break;
                    case R.id.play_btn:
                        if (playing) {
                            stopRecording();
                        } else {
                            // Until permissions are granted (state 0 or 2), clicks go through
                            // startRecording so they are checked first.
                            if (state == 2||state==0) {
                                startRecording();
                            } else if (!StringUtils.isEmpty(filePath)) {
                                showConfirmDialog(1);
                            } else {
                                if (previewing) {
                                    stopPlayback();
                                }

                                beginRecordingTimer();
                            }
                        }


                        break;
                    case R.id.remove_btn:

                        if (!StringUtils.isEmpty(filePath)) {
                            showConfirmDialog(2);
                        }
                        break;
                }
            }
        };

        recordButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        // The callbacks are defined as field initialisers, so they already exist when this runs
        // from the constructor.
        recorder.callback = recorderCallback;
        enabled = AccountSettings.isVoiceLoopEnabled();
        player.setLooping(enabled);
        player.addListener(playerCallback);
    }

    private void startRecording() {
        // Guards against re-entry once permissions are granted; callers reach here only when state
        // is 0 or 2.
        if (state == 1) {
            return;
        }
        final PermissionRequest checker = PermissionRequest.create(context);
        checker.withStorageMessage();
        checker.withMicrophoneMessage();
        if (checker.hasAllPermissions()) {

            // state is set to 1 even when the confirm dialog below returns early, so later clicks
            // take the granted branches directly.
            state = 1;

            if (!StringUtils.isEmpty(filePath)) {
                showConfirmDialog(1);
                return;
            }

            if (previewing) {
                stopPlayback();
            }

            beginRecordingTimer();

        } else {
            // Granting permission records state 1 but does not start recording; the user has to
            // press the button again.
            checker.setCallback(new TripleCallback() {
                @Override
                public void onTriple(int what, Object p2, Object p3, Object obj) {
                    if (what == 1) {
                        state = 1;
                    } else {
                        state = 2;
                    }
                }
            });
            checker.requestNow();
        }
    }

    /**
     * Player events are forwarded to the handler, so the label and icon are updated on the looper
     * the handler is bound to.
     */
    SoundEventListener playerCallback = new SoundEventListener() {
        @Override
        public void onStatusChanged(SoundPlayer player, int state) {
            // Status 100 is routed to message 3, which marks the preview as playing and swaps the
            // icon.
            if (state == 100) {
                handler.sendMessage(handler.obtainMessage(3));
            }
        }

        @Override
        public void onStateChanged(SoundPlayer player, int state) {
            // On these end states, preview stops and the label is reset to the full clip length in
            // seconds.
            if (state == -1 || state == 2 || state == 4) {
                stopPlayback();
                long totalSecond = duration / 1000;
                handler.sendMessage(handler.obtainMessage(1, CallStats.formatClock(totalSecond)));
            }
        }

        @Override
        public void onProgress(SoundPlayer player, long progress) {
            if (handler != null) {
                // Shows time remaining: a 45000 ms clip at 12000 ms progress gives 33 seconds.
                long totalSecond = (duration - progress) / 1000;
                handler.sendMessage(handler.obtainMessage(1, CallStats.formatClock(totalSecond)));
            }
        }

    };
    /**
     * Recorder events: onRelease delivers the finished file, and onSeek reports elapsed recording
     * time.
     */
    SoundPlayCallback recorderCallback = new SoundPlayCallback() {

        @Override
        public void onStart(AudioRecordManager recorder) {
        }

        @Override
        public void onRelease(AudioRecordManager recorder) {
            // Path and duration are taken from the recorder only when it releases, so they
            // describe the last completed recording.
            filePath = recorder.getFilePath();
            duration = recorder.getDuration();
            if(null !=listener){
                // A true flag with path and duration tells the listener a clip is available.
                listener.onTriple(9103, true, filePath, duration);
            }
        }

        @Override
        public void onSeek(AudioRecordManager recorder, long position, boolean hasExt) {
            // Elapsed milliseconds are truncated to whole seconds: 5999 ms shows 5.
            int sec = (int) (position / 1000);
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1, CallStats.formatDuration(sec)));
            }

            // Reaching exactly 60000 ms posts message 2, which stops the recording; this matches
            // the 60 passed to recorder.play.
            if (position == 60000) {
                handler.sendMessage(handler.obtainMessage(2));

            }
        }

        @Override
        public void onLoading(boolean b) {

        }
    };

    /**
     * Does nothing without a saved clip; otherwise it starts playback and shows the preview as
     * playing.
     */
    private void startPlayback() {

        if (!StringUtils.isEmpty(filePath)) {
            player.play(filePath);
            previewing = true;
            recordButton.setImageResource(2131231028);
        }
    }

    /**
     * Resets the label to zero, then starts the recorder and locks preview and discard so neither
     * can run during capture.
     */
    private void beginRecordingTimer() {
        playing = true;
        pauseButton.setImageResource(2131231029);
        handler.sendMessage(handler.obtainMessage(1, CallStats.formatClock(0)));
        if (recorder != null) {
            recorder.play(60);
            recordButton.setAlpha((float) 0.1);
            recordButton.setEnabled(false);

            deleteButton.setAlpha((float) 0.1);
            deleteButton.setEnabled(false);
        }
    }

    /**
     * Stops the player and restores the preview icon; this runs for both user stops and player end
     * states.
     */
    private void stopPlayback() {
        player.stop();
        previewing = false;

        recordButton.setImageResource(2131231026);
    }

    /**
     * Pauses the recorder and re-enables preview and discard. It can also be reached from the 60 s
     * message.
     */
    private void stopRecording() {
        playing = false;
        pauseButton.setImageResource(2131231022);
        if (recorder != null) {
            recorder.pause();

            recordButton.setAlpha((float) 1.0);
            recordButton.setEnabled(true);

            deleteButton.setAlpha((float) 1.0);
            deleteButton.setEnabled(true);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. Overriding
     * dispatchMessage means these cases run before any Callback or handleMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String str = (String) msg.obj;
                    if (str != null) {
                        timeText.setText(str);
                    }
                    break;
                case 2:
                    stopRecording();
                    break;
                case 3:
                    previewing = true;
                    recordButton.setImageResource(2131231028);
                    break;

            }
            // Delegates to the base dispatch after handling, so handleMessage or a message
            // callback would still run.
            super.dispatchMessage(msg);
        }
    };

    /**
     * type 1 confirms re-recording over an existing clip, and any other type confirms discarding
     * it; only the ok choice acts.
     */
    void showConfirmDialog(final int type) {
        SelectDialog2 dlg = new SelectDialog2(context);
        dlg.setTitle(2131690110);
        dlg.setIconType(DialogsIco.Logo);
        dlg.setBodyTextRes(type == 1 ? 2131690135 : 2131690134);
        dlg.setCancelable(true);
        dlg.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick selection, SelectDialog2 dialog, Object param1,
                                  Object param2) {
                if (selection == DialogPick.ok) {
                    if (type == 1) {
                        // Preview is stopped before a new recording so the two never run together.
                        if (previewing) {
                            stopPlayback();
                        }

                        beginRecordingTimer();
                    } else {
                        // Discarding clears only the stored path and duration; the label is reset
                        // and the listener receives false with null path and duration.
                        filePath = null;
                        duration = 0;

                        if(null !=handler) {
                            handler.sendMessage(handler.obtainMessage(1, CallStats.formatDuration(0)));
                        }
                        if (null != listener) {
                            listener.onTriple(9103, false, null, null);
                        }
                    }
                }
            }
        });
        dlg.show();
    }

    /**
     * Resets the recorder and stops the player unconditionally, but leaves the playing, previewing
     * and button states as they were.
     */
    public void pause() {
        if (recorder != null) {
            recorder.reset();
        }
        if (player != null) {
            player.stop();
        }

    }



    /**
     * true while either a recording or a preview is active.
     */
    public boolean isBusy() {
        return previewing || playing;
    }

    /**
     * Unlike pause, this runs the full stop routines, so flags, icons and button states are
     * restored as well.
     */
    public void stopAll() {
        if (recorder != null && playing) {
            stopRecording();
        }
        if(player !=null &&previewing){
            stopPlayback();
        }
    }
}
