package com.torleto.client.task.timed;

import com.torleto.client.timedtask.TimedTaskHandler;

/**
 * Starts the refresh tasks that follow a finished login (TimedTaskHandler task 3).
 */
public class TimedTaskRunner {
    public static void scheduleTask() {
        TimedTaskHandler.scheduleTask(3, false);
    }
}
