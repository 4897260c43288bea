/*
 * Playback status of one item: a state string ("start", "stop" or "error", null before any
 * setter), a numeric mode, position, duration and start time.
 */
package com.torleto.client.model.param;

public class PlaybackState {
    private String state;
    private int mode;
    private int position;
    /**
     * enabled starts true.
     */
    public boolean enabled = true;
    private int duration;
    private long startTime;

    public PlaybackState(){
    }

    public int getPosition(){
        return position;
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    public String getState(){
        return state;
    }

    public int getDuration(){
        return duration;
    }

    public boolean isError(){
        return "error".equals(state);
    }

    public boolean isPlaying(){
        // Playing is read from mode, not from state, so a stop state with mode 1 still counts as
        // playing.
        return mode == 1;
    }

    public boolean isStarted(){
        return "start".equals(state);
    }

    public void setError(){
        state = "error";
    }

    public void setStart(){
        state = "start";
    }

    public void setStop(){
        state = "stop";
    }

    public void setPosition(int pos){
        position = pos;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
