/*
 * Records one clip with the SDK AudioRecorder and reports progress and outcome to a
 * SoundPlayCallback. prepare(seconds) must run first: it builds the shared callback once, replaces
 * any earlier recorder with a new AMR or AAC recorder limited to that many seconds, and creates a
 * fresh Timer and tick task. startRecord then begins recording, and the recorder's start callback
 * schedules the tick. Success, failure and cancellation each stop the timer and call release,
 * which destroys the recorder and clears the callback, so each clip needs its own prepare.
 */
package com.torleto.client.audio;

import android.content.Context;

import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录制管理
 */
public class AudioRecordManager {

	protected SoundPlayCallback listener = null;
	
	protected String filePath = null;
	
	protected long duration = 0;
	
	protected boolean recording = false;

	IAudioRecordCallback callback = null;

	AudioRecorder audioRecorder = null;
	
	private Timer timer = null;
	private TimerTask timerTask = null;
	
	private boolean useAmr = false;
	
	Context context;
	
	public AudioRecordManager(Context context) {
		this.context = context;
	}

	/**
	 * Milliseconds counted by the tick task; startRecord resets it to 0.
	 */
	long elapsed = 0;
	public void startRecord() {
		elapsed = 0;
		recording = true;
        audioRecorder.startRecord();
	}
	
	public void stopRecord() {
		// Stopping the timer first halts the tick reports before the recorder finishes.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (audioRecorder != null) {
			audioRecorder.completeRecord(false);
		}
	}
	
	protected void release() {
		if (audioRecorder != null) {
			if (audioRecorder.isRecording()) {
				audioRecorder.completeRecord(true);
			}
			audioRecorder.destroyAudioRecorder();
		}
		audioRecorder = null;
		callback = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		System.gc();
	}
	
	/**
	 * 获取录制时长
	 * @return
	 */
	public long getDuration()
	{
		return (duration);
	}
	
	/**
	 * Read only in prepare, so it must be set before prepare to affect the format.
	 */
	public void setUseAmr(boolean use) {
		useAmr = use;
	}
	
	/**
	 * 获取录制记录文件
	 * @return
	 */
	public String getFilePath() {
		return (filePath);
	}
	
	public void prepare(int seconds) {
		if(callback == null) {
			callback = new IAudioRecordCallback() {
				@Override
				public void onRecordReady() {
					recording = false;
					if (listener != null && !false) {
						listener.onStart(AudioRecordManager.this);
					}
				}

				@Override
				public void onRecordStart(File audioFile, RecordType recordType) {
					//第一次启动计时器
                    if (timer != null) {
                        // First tick after one second, then one every second, each adding 1000 ms
                        // to elapsed.
                        timer.schedule(timerTask, 1000, 1000);
                    }
				}

				@Override
				public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
					recording = false;
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					// filePath and duration change only on success, so after a fail or cancel they
					// keep the previous clip's values.
					filePath = audioFile.getAbsolutePath();
					duration = audioLength;
					if (listener != null && !recording) {
						listener.onRelease(AudioRecordManager.this);
					}
					release();
				}

				@Override
				public void onRecordFail() {
					recording = false;
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (listener != null && !recording) {
						// Failure reports onLoading(false), while cancellation reports
						// onLoading(true).
						listener.onLoading(false);
					}
					release();
				}

				@Override
				public void onRecordCancel() {
					recording = false;
			        if (timer != null) {
			            timer.cancel();
			            timer = null;
			        }
					if (listener != null && !recording) {
						listener.onLoading(true);
					}
					release();
				}

				@Override
				public void onRecordReachedMaxTime(int maxTime) {
			        if (listener != null) {
			            // The limit is reported in milliseconds with the flag true, e.g. maxTime
			            // 60 gives 60000, before the recorder is asked to end.
			            listener.onSeek(AudioRecordManager.this, maxTime * 1000, true);
			        }
					if (audioRecorder != null) {
						audioRecorder.handleEndRecord(true, maxTime);
					}
				}
			};
		}
		if (audioRecorder != null) {
			audioRecorder.completeRecord(true);
			audioRecorder.destroyAudioRecorder();
		}
        audioRecorder = new AudioRecorder(context, useAmr ? RecordType.AMR : RecordType.AAC, seconds, callback);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
            	elapsed = elapsed + 1000;
                // Ticks report only while recording is false; startRecord sets it true and the
                // ready callback sets it false.
                if (listener != null && !recording) {
                    listener.onSeek(AudioRecordManager.this, elapsed, false);
                }
            }
        };
        timer = new Timer();
	}
	
}
