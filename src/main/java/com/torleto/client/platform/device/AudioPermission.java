package com.torleto.client.platform.device;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.callback.TripleCallback;

/**
 * The microphone permission for recording: checkRecord() reads it and asks the user when it is
 * missing; the callback set afterwards is kept for the answer.
 */
public class AudioPermission {
    public static final int REQUEST_CODE = 0x41;

    private final Activity activity;
    private boolean granted;
    private TripleCallback callback;

    private AudioPermission(Activity activity) {
        this.activity = activity;
    }

    public static AudioPermission with(Activity activity) {
        return new AudioPermission(activity);
    }

    public void prepare() {
        granted = false;
    }

    public void checkRecord() {
        granted = activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (!granted && activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE);
        }
    }

    public boolean isGranted() {
        return granted;
    }

    public void setCallback(TripleCallback callback) {
        this.callback = callback;
    }

    /** Asks for the microphone where it is missing and hands the callback the state: 1 granted, 0 not. */
    public void request() {
        checkRecord();
        if (callback != null) {
            callback.onTriple(granted ? 1 : 0, null, null, null);
        }
    }

    public TripleCallback getCallback() {
        return callback;
    }
}
