/*
 * Shows a user's name and an age badge, and plays the first medal's sound URL through the shared
 * SoundPlayer, reporting to an optional TripleCallback with the codes listed above the class.
 * setUserInfo gets the player, sets looping from the account sound setting and registers
 * playerListener. It then plays the URL if it differs from the last one, or turns on auto-resume
 * if it is the same. The play button toggles pause and resume, and the stop button only reports
 * codes 1, 2 and 3. Most paths that change the playing flag also swap the play/pause icon, and
 * reset clears the URL so the next setUserInfo restarts playback.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.callback.TripleCallback;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.audio.SoundEventListener;
import com.torleto.client.audio.SoundPlayer;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.storage.AccountSettings;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.uiBase.ScreenUtils;

// Listener codes: 1 remaining time in seconds, 2 stopped, 3 ended or paused, 4 started
public class PublicSoundPlayLayout extends RelativeLayout{
    private TextView title, info;
    private ImageView play_pb, stop_pb;

    private UserProfile userInfo = null;
    private Context context;
    private SoundPlayer player = null;

    private boolean playing = false;
    /**
     * An empty value means no source is loaded; it is compared with the medal URL to choose
     * between restarting and resuming.
     */
    private String currentUrl = "";
    /**
     * Held in milliseconds, because it is combined with pos_ms and divided by 1000 to get seconds.
     */
    private long duration = 0;

    /**
     * Copied from AccountSettings in initPlayer and passed to the player as its looping flag.
     */
    boolean soundOn = true;
    /**
     * May stay null; every call site checks it before reporting.
     */
    TripleCallback listener = null;

    public PublicSoundPlayLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PublicSoundPlayLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public PublicSoundPlayLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Does nothing until initPlayer has run and a URL is set. It resumes through the auto-resume
     * flag rather than calling playSource again.
     */
    private void resumePlayback(){
        if (null != player && !StringUtils.isEmpty(currentUrl)) {
            SoundPlayer.setAutoResume(true);
            playing = true;
            play_pb.setImageResource(R.drawable.sound_pause);
        }
    }

    public void setListener(TripleCallback listener) {
        this.listener = listener;
    }

    /**
     * Needs a non-null wallet and at least one medal, since medals.get(0) is read. A null argument
     * only clears the stored profile and leaves the views as they were.
     */
    public void setUserInfo(UserProfile userInfo) {
        this.userInfo = userInfo;
        if (null != userInfo){
            initPlayer();
            FaceHelper.setDefaultFaceText(title, userInfo.wallet.nickname);
            Drawable drawable;
            // Status 1 selects the man icon and the sound_5 background, and any other value
            // selects the woman icon and sound_6.
            if (userInfo.wallet.status == 1) {
                drawable = context.getResources().getDrawable(R.drawable.icon_man);
                info.setBackgroundResource(R.drawable.sound_5);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.icon_woman);
                info.setBackgroundResource(R.drawable.sound_6);
            }
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
            // first or the icon would not show at its scaled 8x11 size.
            drawable.setBounds(0, 0, ScreenUtils.scale(8), ScreenUtils.scale(11));
            info.setCompoundDrawables(drawable, null, null, null);
            info.setText(userInfo.wallet.getBirthdayAge());

            // For a new URL the shared player is released and set up again, which registers the
            // listener and reads the setting again, and then the source is played.
            if (!currentUrl.equals(userInfo.medals.get(0).url)) {
                currentUrl = userInfo.medals.get(0).url;
                duration = userInfo.medals.get(0).duration;
                if (null != player) {
                    SoundPlayer.release();
                    initPlayer();
                    player.playSource(currentUrl);
                }
            } else {
                SoundPlayer.setAutoResume(true);
            }

            // Runs in both branches, so the view always shows the pause icon after a profile is
            // set.
            playing = true;
            play_pb.setImageResource(R.drawable.sound_pause);
        }
    }

    SoundEventListener playerListener = new SoundEventListener() {
        @Override
        public void onProgress(SoundPlayer sound, long pos_ms) {
            if (null != listener) {
                // Integer division truncates the result: a duration of 15000 ms and a position of
                // 4200 ms give 10800 / 1000 = 10 seconds.
                long time = (duration - pos_ms) / 1000;
                listener.onTriple(1, time, null, null);
            }
        }

        @Override
        public void onStateChanged(SoundPlayer sound, int state) {
            // states -1, 2 and 4 end the playback
            if (state == -1 || state == 2 || state == 4) {
                if (null != listener) {
                    // Reports the full length in seconds, then codes 2 and 3, and setPlaying(true)
                    // then clears the flag and shows the play icon.
                    long time = duration / 1000;
                    listener.onTriple(1, time, null, null);
                    listener.onTriple(2, null, null, null);
                    listener.onTriple(3, null, null, null);
                }
                setPlaying(true);
            }
        }

        @Override
        public void onStatusChanged(SoundPlayer sound, int status) {
            // Only status 100 is handled; it marks the view as playing and shows the pause icon.
            if (status == 100) {
                playing = true;
                play_pb.setImageResource(R.drawable.sound_pause);
            }
        }
    };

    private void initViews() {
        // Passing this as the root attaches the inflated children to this layout, and the
        // findViewById calls below depend on that.
        View view = View.inflate(context, R.layout.sound_play_layout, this);
        title = view.findViewById(R.id.title);
        info = view.findViewById(R.id.info);
        play_pb = view.findViewById(R.id.play_pb);
        stop_pb = view.findViewById(R.id.stop_pb);

        bindClicks();
    }

    private void bindClicks(){
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.play_pb:
                        // Pausing shows the play icon, calls setPlaying(false), which turns
                        // auto-resume off, and then reports code 3.
                        if (playing) {
                            playing = false;
                            play_pb.setImageResource(R.drawable.sound_play);
                            setPlaying(false);
                            if (null != PublicSoundPlayLayout.this.listener)
                                PublicSoundPlayLayout.this.listener.onTriple(3, null, null, null);
                        } else{
                            // Code 4 is reported before resumePlayback. The flag and icon change
                            // even when there is no player or URL for resumePlayback to act on.
                            playing = true;
                            play_pb.setImageResource(R.drawable.sound_pause);
                            if (null != PublicSoundPlayLayout.this.listener)
                                PublicSoundPlayLayout.this.listener.onTriple(4, null, null, null);
                            resumePlayback();
                        }
                        break;
                    case R.id.stop_pb:
                        // Reports the same sequence as a natural end: the full length, then 2,
                        // then 3.
                        if (null != PublicSoundPlayLayout.this.listener) {
                            long time = duration / 1000;
                            PublicSoundPlayLayout.this.listener.onTriple(1, time, null, null);
                            PublicSoundPlayLayout.this.listener.onTriple(2, null, null, null);
                            PublicSoundPlayLayout.this.listener.onTriple(3, null, null, null);
                        }
                        break;
                }
            }
        };

        // Both buttons share one handler, which tells them apart by view id.
        play_pb.setOnClickListener(listener);
        stop_pb.setOnClickListener(listener);
    }

    private void initPlayer() {
        // getInstance returns a shared player, so release in setUserInfo or reset acts on that
        // same instance.
        player = SoundPlayer.getInstance();
        soundOn = AccountSettings.isSoundOn();
        player.setLooping(soundOn);
        player.addListener(playerListener);
    }

    /**
     * A true argument calls setSuspended(false) and a false one calls setAutoResume(false). Either
     * way the flag is cleared and the play icon shown, and nothing happens while no player exists.
     */
    public void setPlaying(boolean pause) {
        if (null != player) {
            if (pause) {
                SoundPlayer.setSuspended(false);
            } else {
                SoundPlayer.setAutoResume(false);
            }

            playing = false;
            play_pb.setImageResource(R.drawable.sound_play);
        }
    }

    /**
     * Clearing currentUrl makes the next setUserInfo take the restart branch. The icon is left
     * unchanged.
     */
    public void reset(){
        if (null != player) {
            currentUrl = "";
            duration = 0;
            playing = false;
            SoundPlayer.release();
        }
    }
}
