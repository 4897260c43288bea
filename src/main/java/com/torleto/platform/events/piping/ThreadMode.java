package com.torleto.platform.events.piping;

/**
 * The thread a pipe listener is called on: MAIN (the main looper, the default), POSTING (the
 * thread that posts) or BACKGROUND (a worker thread).
 */
public enum ThreadMode {
    MAIN, POSTING, BACKGROUND
}
