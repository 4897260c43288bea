/*
 * Draws an audio waveform as a connected polyline across the view. The samples come either from an
 * android.media.audiofx.Visualizer attached to an audio session or from byte arrays pushed through
 * setAudioBuffer. start() calls stop() first, so at most one Visualizer is held at a time.
 * Visualizer callbacks and pushed buffers both go through setWaveData, which stores the array that
 * onDraw reads. The paused, capturing and useBuffer flags, set by start, stop and setAudioBuffer,
 * decide in both places whether anything is redrawn.
 */
package com.torleto.client.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class RadioVisualizer extends View {
	private byte[] audioData;
	private Paint paint;
	boolean paused = false;
	boolean capturing = false;
	boolean useBuffer = false;
	int color = Color.WHITE;
	Visualizer visualizer;
	Timer timer = null;
	
	public RadioVisualizer(Context context) {
		super(context);
		initPaint();
	}

	public RadioVisualizer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void start(int streamId, boolean useBuf){
		stop();
		// If any step below throws, the empty catch leaves capturing true with no Visualizer, so
		// no samples arrive until start or setAudioBuffer is called again.
		try {
			paused = false;
			capturing = true;
			// With useBuf true, or below API 9 where Visualizer does not exist, no Visualizer is
			// created; only the timer starts, and capturing stays true.
			if ((useBuf) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)){
				startTimer();
				return;
			}
			visualizer = new Visualizer (streamId);
			// Index 1 of getCaptureSizeRange is the largest allowed size, so each waveform
			// callback carries as many samples as the platform allows.
			visualizer.setCaptureSize (Visualizer.getCaptureSizeRange () [1]);
			// Waveform capture is on and FFT capture is off, at half the maximum capture rate;
			// each waveform goes to setWaveData without forcing, which redraws with invalidate.
			visualizer.setDataCaptureListener (new Visualizer.OnDataCaptureListener () {
				@Override
				public void onWaveFormDataCapture (Visualizer v, byte[] bytes, int samplingRate) {
					setWaveData (bytes, false);
				}
	    
		    @Override
		    public void onFftDataCapture (Visualizer v, byte[] bytes, int samplingRate) { }
	    }, Visualizer.getMaxCaptureRate () / 2, true, false);
			visualizer.setEnabled (true);
		} catch (Exception e) {
		}
	}
		
	private void initPaint(){
		audioData = null;
		paint = new Paint();
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		paint.setColor(color);
	}
	
	void releaseVisualizer (final Visualizer visualizer) {
		if (visualizer != null) {
			try {
				// stop() has already disabled the Visualizer, but the release itself runs 500 ms
				// later on the view's message queue; a failure to post or to release is ignored.
				postDelayed (new Runnable () {
					@Override
					public void run () {
				    try { visualizer.release (); } catch (Exception e) {}
					}
				}, 500);
			} catch (Exception e) {
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void stop(){
		try {
			useBuffer = false;
			paused = true;
			capturing = false;
			if (timer != null)	timer.cancel ();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
				if (visualizer != null) {
			    // Disabling before the delayed release stops capture callbacks at once, and
			    // clearing the field makes the next start build a fresh instance.
			    visualizer.setEnabled (false);
			    releaseVisualizer (visualizer);
			    visualizer = null;
				}
			}
		} catch (Exception e) {
		}
	}
  
  public void setAudioTrack (AudioTrack audioTrack) {
  	start (audioTrack.getAudioSessionId (), false);
  }

  /**
   * Also updates the existing paint, but no redraw is requested, so the new colour shows on the
   * next draw.
   */
  public void setColor (int color) {
  	this.color = color;
  	if (paint != null)	paint.setColor (color);
  }
  
  public void setMediaPlayer (MediaPlayer mediaPlayer) {
  	start (mediaPlayer.getAudioSessionId (), false);
  }

  /**
   * Enters buffer mode, in which setWaveData and onDraw ignore paused and capturing; stop() is the
   * only shown place that turns it off.
   */
  public void setAudioBuffer (byte [] buf) {
  	useBuffer = true;
  	setWaveData (buf, true);
	}
	
	private float [] linePoints;
	private Rect bounds = new Rect();
		
  /**
   * postInvalidate may be called from any thread, invalidate only from the UI thread. A redraw is
   * requested only in buffer mode or when capturing and not paused.
   */
  public void setWaveData (byte [] audioData, boolean forceDraw) {
  	this.audioData = audioData;
  	if (forceDraw) {
  		if (useBuffer) postInvalidate ();
  		else if ((capturing) && (!paused)) postInvalidate ();
  	} else {
  		if (useBuffer) invalidate ();
  		else if ((capturing) && (!paused)) invalidate ();
  	}
  }
	
	private void startTimer(){
		try {if (timer != null) timer.cancel ();} catch (Exception e) {}
		timer = new Timer ();
    timer.schedule (new TimerTask (){
			@Override
      public void run() {
				post(new Runnable(){
					@Override
          public void run() {
					}
				});
			}
		}, 1,1);
	}
	
  @Override
  protected void onDraw(Canvas canvas){
  	super.onDraw(canvas);
 		if (!useBuffer) {
	  	// Outside buffer mode, a paused or stopped view draws nothing beyond its background.
	  	if ((paused) || (!capturing)) return;
 		}
  	if (audioData == null) return;
    // The point buffer only grows: four floats (x0, y0, x1, y1) per segment, reallocated when a
    // longer sample array arrives.
    if ((linePoints == null) || (linePoints.length < audioData.length * 4)) linePoints = new float [audioData.length * 4];
    bounds.set (0, 0, getWidth(), getHeight ());
    for (int i = 0; i < audioData.length - 1; i++) {
      // x uses integer division, so with width 1000 and 1024 samples, segment i starts at
      // 1000*i/1023, and the last segment ends at the right edge.
      linePoints [i * 4] = bounds.width () * i / (audioData.length - 1);
      // Adding 128 and narrowing to byte turns an unsigned 8-bit sample into a signed value
      // centred on 0, so sample 128 lands on the midline. With height 200, sample 255 becomes 127
      // and y = 100 + 127*100/128 = 199, while sample 0 becomes -128 and y = 0.
      linePoints [i * 4 + 1] = bounds.height () / 2 + ((byte) (audioData [i] + 128)) * (bounds.height () / 2) / 128;
      linePoints [i * 4 + 2] = bounds.width () * (i + 1) / (audioData.length - 1);
      linePoints [i * 4 + 3] = bounds.height () / 2 + ((byte) (audioData [i + 1] + 128)) * (bounds.height () / 2) / 128;
    }
    canvas.drawLines(linePoints, paint);
  }
}
