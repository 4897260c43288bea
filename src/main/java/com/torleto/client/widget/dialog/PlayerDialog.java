/*
 * Dialog that records a short audio clip, lets the user play it back, and passes the clip's file
 * path and duration to a TripleCallback when the user confirms. The constructor inflates the
 * layout and initListeners wires a recording controller, a SoundPlayer and one shared click
 * listener for all five buttons. Recording progress and release reach progressListener, and
 * playback events reach playerListener. Both post clock text and load notices to uiHandler. The
 * fields url, duration, counting, paused and state are shared by every path and decide what each
 * button tap does next.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.audio.AudioRecordManager;
import com.torleto.client.audio.SoundEventListener;
import com.torleto.client.audio.SoundPlayCallback;
import com.torleto.client.audio.SoundPlayer;
import com.torleto.client.audio.SoundPlayerController;
import com.torleto.client.call.CallStats;
import com.torleto.client.platform.device.PermissionRequest;
import com.torleto.client.storage.AccountSettings;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import app.callback.TripleCallback;
import app.json.StringUtils;

/**
 * 录制对话框
 *
 */
public class PlayerDialog extends BaseDialog {
	private RelativeLayout layout = null;
	private ImageView closeButton;
	private TextView timeText;
	private ImageView playButton;
	private ImageView toggleButton;
	private ImageView nextButton;
	private ImageView confirmButton;

	/**
	 * 0 before any attempt, 1 once storage and microphone permissions are granted, 2 after a
	 * refusal; toggle and next go through startRecord again while this is 0 or 2.
	 */
	private int state = 0;
	private SoundPlayerController recorder = null;
	private SoundPlayer player = null;
	private boolean soundEnabled = true;

	/**
	 * True while a recording is running; a tap on toggle or next then stops it instead of starting
	 * a new one.
	 */
	private boolean counting = false;
	/**
	 * Despite the name, true while playback is running: togglePlay and uiHandler message 6 set it,
	 * and pausePlayback clears it.
	 */
	private boolean paused = false;
	/**
	 * Path of the last kept clip or of the loaded playback source; empty means there is nothing to
	 * play or confirm.
	 */
	private String url = "";
	/**
	 * Clip length in milliseconds, used for the remaining-time clock and handed to the callback.
	 */
	private long duration = 0L;

	private Context context;
	TripleCallback callback;

	SoundPlayCallback progressListener = new SoundPlayCallback() {
		@Override
		public void onStart(AudioRecordManager thread) {
		}

		@Override
		public void onLoading(boolean loading) {
		}

		@Override
		public void onSeek(AudioRecordManager thread, long curTime, boolean init) {
			// Milliseconds are cut to whole seconds, e.g. 61500 becomes 61, before formatting for
			// the clock.
			int sec = (int) (curTime / 1000);
			if (uiHandler != null) {
				uiHandler.sendMessage(uiHandler.obtainMessage(5, CallStats.formatDuration(sec)));
			}
		}

		@Override
		public void onRelease(AudioRecordManager thread) {
			// Clips shorter than 1000 ms are dropped: an 800 ms clip clears url and duration,
			// keeps confirm disabled and stops the countdown state.
			if (thread.getDuration() >= 1000) {
				url = thread.getFilePath();
				duration = thread.getDuration();
				setButtonEnabled(confirmButton, true);
			} else {
				url = "";
				duration = 0;
				setButtonEnabled(confirmButton, false);
				stopCountdown();
			}
		}
	};

	SoundEventListener playerListener = new SoundEventListener() {
		@Override
		public void onProgress(SoundPlayer soundPlayer, long position) {
			if (uiHandler != null) {
				// Shows remaining time, e.g. duration 5000 and position 1200 give 3800 / 1000 = 3
				// seconds.
				long sec = (duration - position) / 1000;
				uiHandler.sendMessage(uiHandler.obtainMessage(5, CallStats.formatClock(sec)));
			}
		}

		@Override
		public void onStatusChanged(SoundPlayer player, int loadStatus) {
			// Only load status 100 records the player's current path and asks uiHandler to show
			// the playing state.
			if (loadStatus == 100) {
				url = player.getCurrentPath();
				uiHandler.sendMessage(uiHandler.obtainMessage(6));
			}
		}

		@Override
		public void onStateChanged(SoundPlayer player, int playState) {
			// For play states -1, 2 or 4 playback is stopped and the clock returns to the full
			// clip length, e.g. 5000 ms shows 5 seconds.
			if (playState == -1 || playState == 2 || playState == 4) {
				pausePlayback();
				long sec = duration / 1000;
				uiHandler.sendMessage(uiHandler.obtainMessage(5, CallStats.formatClock(sec)));
			}
		}
	};

	@Override
	public void cancel() {
		if (recorder != null)
			recorder.reset();
		if (player != null)
			player.reset();
		super.cancel();
	}

	/**
	 * Views are looked up only when a context is given. Play and confirm start disabled because no
	 * clip exists yet.
	 */
	public PlayerDialog(Context context) {
		super(context);

		if (layout == null) {
			if (context != null) {
				this.context = context;
				this.layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.wid_player_dialog, null);
				this.closeButton = (ImageView) layout.findViewById(R.id.player_close_button);
				this.timeText = (TextView) layout.findViewById(R.id.player_time);
				this.playButton = (ImageView) layout.findViewById(R.id.player_play_button);
				this.toggleButton = (ImageView) layout.findViewById(R.id.player_toggle_button);
				this.nextButton = (ImageView) layout.findViewById(R.id.player_next_button);
				this.confirmButton = (ImageView) layout.findViewById(R.id.player_confirm_button);

				setButtonEnabled(this.playButton, false);
				setButtonEnabled(this.confirmButton, false);
			}

			initListeners();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void show() {
		// Outside touches do not close the dialog. The window width is raised to the full screen
		// width after super.show().
		setCanceledOnTouchOutside(false);
		super.show();

		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.width = ScreenUtils.screenWidth;
		getWindow().setAttributes(attr);
	}

	private void initListeners() {
		initPlayer();

		// A single listener dispatches on the clicked view's id.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int vid = v.getId();
				switch (vid) {
				case R.id.player_close_button:
					cancel();
					break;
				case R.id.player_play_button:
					// While playback runs, the play button stops it; otherwise togglePlay starts
					// it.
					if (paused) {
						pausePlayback();
						break;
					}
					togglePlay();

					break;
				case R.id.player_toggle_button:
				case R.id.player_next_button:
					// Toggle and next act the same way. A running recording is stopped; without
					// granted permission the permission path runs; otherwise an existing clip must
					// be replaced through the confirm prompt before a new recording starts.
					if (counting) {
						stopCountdown();
					} else if (state == 2 || state == 0) {
						startRecord();
					} else {
						if (!StringUtils.isEmpty(url)) {
							showConfirmDialog();
							break;
						}
						if (paused) {
							pausePlayback();
						}
						startCountdown();
					}
					break;
				case R.id.player_confirm_button:
					// Confirm needs both a path and a positive duration. The callback gets result
					// 1, the path and the duration in ms, and then the dialog closes.
					if (StringUtils.isEmpty(url) || duration <= 0) {
						Dialogs.showMessage(getContext(), R.string.data_null);
						break;
					}
					if (callback != null) {
						callback.onTriple(1, url, duration, null);
					}
					cancel();
					break;
				}

			}
		};

		this.closeButton.setOnClickListener(onClickListener);

		this.playButton.setOnClickListener(onClickListener);

		this.toggleButton.setOnClickListener(onClickListener);

		this.nextButton.setOnClickListener(onClickListener);

		this.confirmButton.setOnClickListener(onClickListener);

	}

	/**
	 * Runs before the click listener is built. Progress and release events reach progressListener
	 * through recorder.callback, and the player's looping follows the sound setting from
	 * AccountSettings.
	 */
	private void initPlayer() {
		recorder = new SoundPlayerController(context);
		recorder.setLooping(true);

		player = SoundPlayer.create(context);

		recorder.callback = progressListener;

		player.addListener(playerListener);
		soundEnabled = AccountSettings.isSoundEnabled();
		player.setLooping(soundEnabled);
	}

	/**
	 * With all permissions already granted it continues at once; otherwise the same steps run
	 * later in the permission callback, and a refusal sets state 2 so the next tap asks again.
	 */
	private void startRecord() {
		PermissionRequest pr = PermissionRequest.create(context);
		pr.withStorageMessage();
		pr.withMicrophoneMessage();
		if (pr.hasAllPermissions()) {
			state = 1;
			if (!StringUtils.isEmpty(url)) {
				showConfirmDialog();
				return;
			}
			if (paused) {
				pausePlayback();
			}
			startCountdown();
			return;
		}

		pr.setCallback(new TripleCallback() {
			@Override
			public void onTriple(int result, Object message, Object oa, Object ob) {
				if (result == 1) {
					state = 1;
					if (!StringUtils.isEmpty(url)) {
						showConfirmDialog();
						return;
					}
					if (paused) {
						pausePlayback();
					}
					startCountdown();
				} else {
					state = 2;
				}
			}
		});
		
		pr.requestNow();
	}

	/**
	 * Starting playback marks it as running, shows the pause icon and disables confirm until
	 * playback stops.
	 */
	private void togglePlay() {
		if (!TextUtils.isEmpty(url)) {
			player.play(url);
			paused = true;
			playButton.setImageResource(R.drawable.wave_pause);
			setButtonEnabled(confirmButton, false);
		} else {
			if (!TextUtils.isEmpty(url)) {
				player.playSource(url);
			}
		}
	}

	/**
	 * Stops any playback first, resets the clock to 0 and swaps the toggle icon to cancel. Play
	 * and confirm stay disabled while recording.
	 */
	private void startCountdown() {
		if (paused) {
			pausePlayback();
		}
		counting = true;
		toggleButton.setImageResource(R.drawable.wave_record_cancel);
		uiHandler.sendMessage(uiHandler.obtainMessage(5, CallStats.formatClock(0)));
		if (recorder != null) {
			recorder.play(60);
			setButtonEnabled(playButton, false);
			setButtonEnabled(confirmButton, false);
		}
	}

	/**
	 * Confirm is enabled again only when a clip path exists.
	 */
	private void pausePlayback() {
		player.stop();
		paused = false;
		playButton.setImageResource(R.drawable.wave_play);
		if (!StringUtils.isEmpty(url)) {
			setButtonEnabled(confirmButton, true);
		}
	}

	/**
	 * Pauses the recording controller and enables the play button so the new clip can be heard.
	 */
	private void stopCountdown() {
		counting = false;
		toggleButton.setImageResource(R.drawable.wave_record_again);
		if (recorder != null) {
			recorder.pause();
			setButtonEnabled(playButton, true);
		}
	}

	/**
	 * Only the ok choice discards the current clip by starting a new recording; cancel keeps it.
	 */
	void showConfirmDialog() {
		SelectDialog2 dia = new SelectDialog2(context);
		dia.setTitle(R.string.data_prompt);
		dia.setIconType(DialogsIco.Logo);
		dia.setBodyTextRes(R.string.change_record_puzzle);
		dia.setCancelable(true);
		dia.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
			@Override
			public void onPick(DialogPick dp, SelectDialog2 sender, Object args, Object payload) {
				if (dp == DialogPick.ok) {
					if (paused) {
						pausePlayback();
					}
					startCountdown();
				}
			}
		});
		dia.show();
	}

	// what 5 updates the time text, what 6 switches to the loaded source
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message Msg1) {
			switch (Msg1.what) {
			case 5:
				String s = (String) Msg1.obj;
				// A null payload leaves the clock text unchanged.
				if (s != null) {
					timeText.setText(s);
				}
				break;
			case 6:
				// The playing state is shown only when a source path was recorded.
				if (!StringUtils.isEmpty(url)) {
					paused = true;
					playButton.setImageResource(R.drawable.wave_pause);
					setButtonEnabled(confirmButton, false);
				}
				break;
			}
			super.handleMessage(Msg1);
		}
	};

	public void setCallback(TripleCallback callback) {
		this.callback = callback;
	}

	/**
	 * Half transparency marks a button as disabled, alongside disabling its clicks.
	 */
	private void setButtonEnabled(ImageView button, boolean enabled) {
		if (enabled) {
			button.setAlpha(1.0f);
			button.setEnabled(true);
		} else {
			button.setAlpha(0.5f);
			button.setEnabled(false);
		}
	}
}
