/*
 * Records a voice clip, plays it back from a local file or a remote URL, and uploads it to the
 * user profile. Button taps go through basicListener. Recording runs in playerController and
 * reports through playCallback, while playback runs in player and reports through soundListener.
 * Both, and the upload task, post messages to handler, which updates the views on its thread. The
 * fields localPath, duration, remoteUrl, playing, counting and recordStep are shared by all of
 * these paths. init must create the controller and player, inflate the layout and find the views
 * before initData and bindListeners use them.
 */
package com.torleto.client.ui.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallStats;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.data.user.Options;
import com.torleto.client.data.user.Voice;
import com.torleto.client.model.param.ParamsBase;
import com.torleto.client.model.param.SimpleCountParams;
import com.torleto.client.api.RequestHelper;
import com.torleto.client.api.UserRequests;
import com.torleto.client.storage.AccountSettings;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.NavRouter;
import com.torleto.client.audio.AudioRecordManager;
import com.torleto.client.audio.SoundEventListener;
import com.torleto.client.audio.SoundPlayCallback;
import com.torleto.client.audio.SoundPlayer;
import com.torleto.client.audio.SoundPlayerController;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.platform.device.PermissionRequest;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.ResUtils;

public class PhoneVerifyView extends DialogBaseController {

	private TextView messageText;
	private ImageView playIcon;
	private ImageView stateIcon;
	private ImageView recordButton;
	private ImageView startButton;

	/**
	 * Own profile voice loaded in initData; it supplies the starting duration and remoteUrl.
	 */
	Voice voice = null;
	/**
	 * 0 means not yet checked, 1 granted, 2 refused; a record tap while it is 0 or 2 only re-runs
	 * the permission check.
	 */
	int permissionState = 0;
	private TextView sendCodeText;
	private boolean counting = false;
	private boolean playing = false;
	SoundPlayerController playerController = null;
	SoundPlayer player = null;

	/**
	 * Path of the last kept recording. It is emptied when a clip under five seconds is dropped.
	 * When set, it enables send and makes the next record tap ask before overwriting.
	 */
	private String localPath = null;
	/**
	 * Server URL of the voice; it starts from the profile and is replaced by
	 * countParams.getContactId() after a successful upload.
	 */
	private String remoteUrl = null;

	/**
	 * Clip length in milliseconds, shown on the label as whole seconds.
	 */
	private long duration = 0;

	/**
	 * One params object shared by both profile updates and the upload, so the count, path and
	 * duration set on it carry from step to step.
	 */
	SimpleCountParams countParams = new SimpleCountParams();
	/**
	 * Set to 1 while an upload runs; confirming the cancel prompt sets it to 0 and the worker
	 * stops at its next check.
	 */
	private int recordStep = 0;
	/**
	 * Blocks a second startFlow until handler message 1 or 2 clears it.
	 */
	private boolean starting = false;
	private LoadingDialog loadingDialog = null;
	private SelectDialog2 selectDialog = null;

	boolean looping = true;

	/**
	 * Recording cap in seconds, 60 or 180 as chosen in initData.
	 */
	private int maxSeconds = 60;


	SoundEventListener soundListener = new SoundEventListener() {

		@Override
		public void onProgress(SoundPlayer player, long progress) {
			if (!(handler == null)) {
				// Seconds left, by integer division: duration 12000 and progress 4500 give 7500 /
				// 1000 = 7.
				long remain = (duration - progress) / 1000;

				handler.sendMessage(handler.obtainMessage(5, CallStats.formatClock(remain)));
			}
		}

		@Override
		public void onStateChanged(SoundPlayer player, int newOldState) {
			// Each of these three states stops playback and puts the full clip length back on the
			// label.
			if (newOldState == -1 || newOldState == 2 || newOldState == 4) {
				stopPlayback();

				handler.sendMessage(handler.obtainMessage(5, CallStats.formatClock(duration / 1000L)));						
			}
		}

		@Override
		public void onStatusChanged(SoundPlayer player, int statusCode) {
			if (statusCode == 100) {

				// Status 100 keeps the path the player is using and posts message 6, which
				// switches the UI to its playing state.
				localPath = player.getCurrentPath();

				handler.sendMessage(handler.obtainMessage(6));								
			}
		}
	};

	SoundPlayCallback playCallback = new SoundPlayCallback() {
		
		@Override
		public void onStart(AudioRecordManager player) {
			
		}
		
		@Override
		public void onSeek(AudioRecordManager player, long progress, boolean userDragged) {
			// Progress is in milliseconds; the label shows whole seconds, so 7800 shows as 7.
			int seconds = (int) (progress / 1000);
			
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(5, CallStats.keyPrefix(seconds)));
			}

			// Only an exact match ends recording, for example 60000 for the 60-second cap, through
			// message 7.
			if (progress == maxSeconds * 1000) {
				handler.sendMessage(handler.obtainMessage(7));
			}
		}

		@Override
		public void onRelease(AudioRecordManager player) {
			// recordings shorter than five seconds are dropped
			if (player.getDuration() < 5000L) {				
				// Clearing the path keeps send disabled, and the next record tap then needs no
				// overwrite prompt.
				localPath = "";
				duration = 0L;
				
				setButtonEnabled(startButton, false);
				pauseCounting();
				
				Dialogs.showTipDialog(getActivity(), getResources().getString(2131691529));
				
				return;
			}

			// A long enough clip becomes the current recording and enables send.
			localPath = player.getFilePath();
			duration = player.getDuration();
			
			setButtonEnabled(startButton, true);
		}
		
		@Override
		public void onLoading(boolean started) {
			
		}
	};

	private View.OnClickListener basicListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnClose:
				getActivity().finish();
				break;
				
			case R.id.voiceButton:
				if (playing) {
					stopPlayback();
				} else {
					playRecording();
				}
				break;
			case R.id.recordButton:

				// While recording, a tap pauses. Otherwise a tap needs granted permissions and a
				// confirmed overwrite of any existing clip, and stops playback, before it starts
				// recording.
				if (counting) {
					pauseCounting();
				} else {
					// This tap is used up by the permission request; the user must tap again after
					// granting.
					if (permissionState == 2 || permissionState == 0) {
						checkPermissions();
						return;
					}
					
					if (!StringUtils.isEmpty(localPath)) {
						showConfirmDialog();
						return;
					}
					
					if (playing) {
						stopPlayback();
					}
					
					startCounting();
				}
				break;
			case R.id.sendButton:
				// Sending needs a network; without one, a wireless settings dialog is shown
				// instead.
				if (NetworkUtils.isNetworkAvailable()) {
					startFlow();
				} else {
					DialogUtils.showWirelessDialog(getActivity());
				}
				break;
			case R.id.sendcodetext:
				TagNavigator.openTag(getActivity(), ServerTag.open_vip, IntentFactory.intentTypeTarget(1, false));				
				break;	
			default:
				break;
			}
		}
	};

	private TaskListener taskListener = new TaskListener() {

		@Override
		public void onTaskDone(Task task) {
			// The handler pass does nothing; the work happens in the other pass and results reach
			// the UI only as handler messages.
			if (task.fromHandler) {
				return;
			}

			// If the params are not valid yet, a first profile update with count 1 runs; a false
			// tag ends the flow with message 1 and the task key as text.
			if (!countParams.isValid()) {
				countParams.setCount(1);
				Task applyTask = UserRequests.updateProfile(countParams);
				if (applyTask.getTag() != null && applyTask.getTag().equals(false)) {
					handler.sendMessage(handler.obtainMessage(1, applyTask.getKey().toString()));
					return;
				}
			}

			// Message 3 sets loading progress; arg1 and arg2 go to setProgress, here 0 and 10.
			handler.sendMessage(handler.obtainMessage(3, 0, 10));


			// Each recordStep check lets the cancel prompt stop the flow before the next network
			// call.
			if (recordStep != 1) {
				return;
			}

			if (recordStep != 1) {
				return;
			}

			// The upload runs only while the params are not expired. It fills in the user id as
			// base time, the file path and the duration, then sends the file with no handler and
			// reads the result from the task tag.
			if (!countParams.isExpired()) {

				countParams.setBaseTime(UserSession.userId.longValue());

				countParams.setFilePath(localPath);

				countParams.prepare();

				countParams.duration = duration;


				handler.sendMessage(handler.obtainMessage(3, 0, 40));

				Task uploadTaskTask = RequestHelper.requestWithHandler((ParamsBase) countParams, (Handler) null);

				if (!(Boolean) uploadTaskTask.getTag()) {
					handler.sendMessage(handler.obtainMessage(1, uploadTaskTask.getKey().toString()));
					return;
				}

				countParams.duration = duration;
				// On success the uploaded voice address becomes the new remoteUrl.
				remoteUrl = countParams.getContactId();

				handler.sendMessage(handler.obtainMessage(3, 1, 100));
			}

			if (recordStep != 1) {
				return;
			}

			// A final profile update with count 2 decides the result: true posts message 2, false
			// posts message 1, and null returns with no message.
			countParams.setCount(2);

			Task applyTask = UserRequests.updateProfile(countParams);

			if (recordStep != 1) {
				return;
			}

			if (applyTask.getTag() == null) {
				return;
			}

			if (applyTask.getTag().equals(false)) {
				handler.sendMessage(handler.obtainMessage(1, applyTask.getKey().toString()));
				return;
			}

			if (applyTask.getTag().equals(true)) {			
				handler.sendMessage(handler.obtainMessage(2, applyTask.getKey().toString()));
				return;
			}
		}
	};

	// 1: failed, 2: done, 3: upload progress, 5: time text, 6: playback started, 7: recording limit reached
	Handler handler = new Handler() {
		// dispatchMessage is overridden instead of handleMessage, so super.dispatchMessage still
		// runs afterwards for every message.
		public void dispatchMessage(android.os.Message msg) {
			switch(msg.what) {
			// Messages 1 and 2 both end the flow: they clear starting and close the loading
			// dialog.
			case 1:
				starting = false;
				loadingDialog.cancel();
				Dialogs.showTipDialog(getActivity(), msg.obj.toString());
				break;
			case 2:
				starting = false;
				loadingDialog.cancel();

				// Success posts two EventBus events, each carrying an Intent extra, then shows the
				// server text and closes the activity.
				Intent intent = new Intent();
				intent.putExtra("nofince", 174);
				EventBus.getInstance().post(184, intent);


				Intent intent2 = new Intent();
				intent2.putExtra("nofince", 171);
				EventBus.getInstance().post(176, intent2);


				Dialogs.showTipDialog(getActivity(), msg.obj.toString());				
				getActivity().finish();
				break;

			case 3:
				// There is no break, so case 5 runs as well; progress messages carry no obj, so
				// the label keeps its text.
				loadingDialog.setProgress(msg.arg1, msg.arg2);																
			case 5:
				String time = (String) msg.obj;
				if (time != null) {
					messageText.setText(time);
				}																
				break;
			case 6:																
				// The playing state is applied only when a local recording exists.
				if (!StringUtils.isEmpty(localPath)) {
					playing = true;
					playIcon.setImageResource(2131231027);

					setButtonEnabled(startButton, false);
				}	
				break;
			case 7:
				pauseCounting();																
				// Reaching the 60-second cap runs checkPrivilege, which may open an upgrade route.
				if (maxSeconds == 60) {
					checkPrivilege();
				}
				break;
			}
									
			super.dispatchMessage(msg);
		}
	};
	
	/**
	 * Needs the playerController and player made in init; the recording callback and the playback
	 * listener are both attached here.
	 */
	private void bindListeners() {	
		findView(R.id.btnClose).setOnClickListener(basicListener);

		playIcon.setOnClickListener(basicListener);
		recordButton.setOnClickListener(basicListener);
		startButton.setOnClickListener(basicListener);
		sendCodeText.setOnClickListener(basicListener);
	
		playerController.callback = playCallback;

		// The looping flag is read from AccountSettings each time listeners are bound.
		looping = AccountSettings.getFlag7();
		player.setLooping(looping);
		player.addListener(soundListener);
	}


	private void findViews() {
		messageText = (TextView)findView(R.id.messageText);
		playIcon = (ImageView)findView(R.id.voiceButton);
		stateIcon = (ImageView)findView(R.id.stateIcon);
		recordButton = (ImageView)findView(R.id.recordButton);
		startButton = (ImageView)findView(R.id.sendButton);
		sendCodeText = (TextView) findView(R.id.sendcodetext);
		// Send stays disabled until a recording is kept.
		setButtonEnabled(startButton, false);
	}

	/**
	 * Returns early once granted. Otherwise it asks for storage and microphone; if both are
	 * already held it marks state 1 at once, else the async callback sets 1 for which == 1 and 2
	 * for anything else.
	 */
	private void checkPermissions() {

		if (permissionState == 1) {
			return;
		}

		PermissionRequest permissionRequest = PermissionRequest.create(getActivity());
		permissionRequest.withStorageMessage();
		permissionRequest.withMicrophoneMessage();

		if (permissionRequest.hasAllPermissions()) {
			permissionState = 1;
		} else {
			permissionRequest.setCallback(new TripleCallback() {
				@Override
				public void onTriple(int which, Object o1, Object o2, Object o3) {
					if (which == 1) {
						permissionState = 1;
					} else {
						permissionState = 2;
					}
				}
			});

			permissionRequest.requestNow();
		}
	}


	/**
	 * Shows the saved voice length when a remote voice exists, for example 45000 ms shown as
	 * formatClock(45). With no remote voice the play icon is dimmed. A profile with type >= 1 and
	 * limit 1 gets a 180-second cap and the link is hidden; any other profile gets 60 seconds and
	 * the link is shown.
	 */
	private void initData() {
		voice = UserProfileDao.getSelfPersonality();
		duration = voice.duration;
		remoteUrl = voice.url;

		if (!StringUtils.isEmpty(remoteUrl)) {
			if (duration != 0L) {
				handler.sendMessage(handler.obtainMessage(5, CallStats.formatClock(duration / 1000L)));
			}
		} else {
			playIcon.setAlpha(0.5f);
		}

		checkPermissions();
		Options myProfile = UserSession.getUserDetail(true);
		if (myProfile.type >= 1 && (myProfile.limit == 1)) {
			maxSeconds = 180;
			sendCodeText.setVisibility(View.GONE);
		} else {
			maxSeconds = 60;
			sendCodeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns false when not logged in. A non-zero privilege code opens a NavRouter route with a
	 * pending context and returns false. Zero returns true.
	 */
	private boolean checkPrivilege() {
		if (!checkLogin()) {
			return false;
		}

		Options userDetail = UserSession.getUserDetail(true);
		
		int privilege = PrivilegeChecker.getTier2CodeAlt(userDetail);

		if (privilege != 0) {	
			NavRouter.NavContext navContext = NavRouter.obtain(true);
			navContext.context = getActivity();			
			navContext.type = privilege;
			navContext.pending = true;
			navContext.title = ResUtils.getString(2131691528);
			NavRouter.applyExtras(null, navContext);
			return false;
		}

		return true;
	}

	/**
	 * The dialog and its cancel confirmation are each created once and reused. Confirming resets
	 * recordStep to 0, so the running flow stops. Every call sets the dialog back to zero progress
	 * and to not cancelable.
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
			loadingDialog.setMode(2);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					if (selectDialog == null) {
						selectDialog = new SelectDialog2(getActivity());
						selectDialog.setBodyTextRes(2131689935);
						selectDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {

							@Override
							public void onPick(DialogPick which, SelectDialog2 dialog, Object textHint, Object idHint) {
								if (which == DialogPick.ok) {
									recordStep = 0;
									loadingDialog.cancel();
								}
							}
						});
					}

					selectDialog.show();
				}
			});
		}

		loadingDialog.setCancelable(false);
		loadingDialog.setMode(3);
		loadingDialog.setMaxProgress(1);
		loadingDialog.setProgress(0, 0);
		loadingDialog.setTitle(2131690666);
		loadingDialog.show();
	}

	/**
	 * A local file is played first, and the playing state is set at once. A remote URL is streamed
	 * instead, and its playing state waits for status 100 and message 6.
	 */
	private void playRecording() {
		if (!TextUtils.isEmpty(localPath)) {
			player.play(localPath);
			
			playing = true;
			playIcon.setImageResource(2131231027);

			setButtonEnabled(startButton, false);
		} else if (!TextUtils.isEmpty(remoteUrl)) {
			player.playSource(remoteUrl);
		}
	}

	/**
	 * Stops playback, resets the label to 0, starts recording with the maxSeconds cap, and
	 * disables play and send while recording.
	 */
	private void startCounting() {
		if (playing) {
			stopPlayback();
		}

		counting = true;
		stateIcon.setImageResource(2131231029);

		handler.sendMessage(handler.obtainMessage(5, CallStats.formatClock(0L)));

		if (playerController != null) {
			playerController.play(maxSeconds);

			setButtonEnabled(playIcon, false);
			setButtonEnabled(startButton, false);
		}
	}

	/**
	 * Send is re-enabled only when a local recording exists to send.
	 */
	private void stopPlayback() {
		player.stop();
		playing = false;
		playIcon.setImageResource(2131231025);

		if (!StringUtils.isEmpty(localPath)) {
			setButtonEnabled(startButton, true);
		}
	}

	/**
	 * Stops recording and re-enables play; send is left as it is, and onRelease decides whether to
	 * enable it.
	 */
	private void pauseCounting() {
		counting = false;
		stateIcon.setImageResource(2131231022);

		if (playerController != null) {
			playerController.pause();

			setButtonEnabled(playIcon, true);
		}
	}

	/**
	 * Runs one task on a new queue, with taskListener as both consumers. Its worker pass does the
	 * network steps, and the handler shows the results.
	 */
	private void startFlow() {
		if (starting) {
			return;
		}

		starting = true;
		recordStep = 1;

		showLoadingDialog();

		TaskQueue taskQueue = new TaskQueue();
		taskQueue.addTask(new Task(taskListener));
		taskQueue.setConsumers(taskListener, taskListener);

		taskQueue.start();
	}

	

	public PhoneVerifyView(BaseActivity activity) {
		super(activity);
	}

	/**
	 * Resets the recorder and player and closes any open loading dialog; each is checked for null
	 * because init may not have created it.
	 */
	@Override
	public void create() {
		super.create();

		if (playerController != null) {
			playerController.reset();
		}

		if (player != null) {
			player.reset();
		}

		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
	}
	

	@Override
	public void init(Object obj) {
		// Without permission 1 the activity closes before any player or view is set up, which
		// leaves playerController null.
		if (!checkPermission(1)) {
			getActivity().finish();
			return;
		}

		playerController = new SoundPlayerController(getActivity());
		player = SoundPlayer.create(getActivity());

		inflateLayout(2131493248);	

		findViews();

		initData();

		bindListeners();
	}
	
	/**
	 * Asks before a new recording overwrites the current local clip; OK stops playback and starts
	 * recording.
	 */
	void showConfirmDialog() {
		SelectDialog2 progressDialog = getProgressDialog();
		progressDialog.setTitle(2131690110);
		progressDialog.setIconType(DialogsIco.Logo);
		progressDialog.setBodyTextRes(2131691525);
		progressDialog.setCancelable(true);
		progressDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {

			@Override
			public void onPick(DialogPick which, SelectDialog2 dialog, Object textHint, Object idHint) {
				if (which == DialogPick.ok) {
					if (playing) {
						stopPlayback();
					}

					startCounting();
				}
			}
		});

		progressDialog.show();
	}
	
	/**
	 * Disabled buttons are drawn at half alpha as well as ignoring taps.
	 */
	private void setButtonEnabled(ImageView imgView, boolean enabled) {
		if (enabled) {
			imgView.setAlpha(1.0f);
			imgView.setEnabled(true);
		} else {
			imgView.setAlpha(0.5f);
			imgView.setEnabled(false);
		}
	}
	
	/**
	 * Leaving the page stops recording and playback; the null check covers an init that finished
	 * early.
	 */
	@Override
	public void markPaused() {
		if (playerController != null) {
			if (counting) {
				pauseCounting();
			}
	
			if (playing) {
				stopPlayback();
			}
		}
		super.markPaused();
	}
}
