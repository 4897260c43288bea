package com.torleto.client.task.scheduler;

import com.torleto.client.timedtask.TimedTaskHandler;

/**
 * The name UserProfilePage uses for TimedTaskHandler.scheduleTaskOnce.
 */
public class TaskScheduler {
    public static void schedule(int id, boolean now, boolean once) {
        TimedTaskHandler.scheduleTaskOnce(id, now, once);
    }
}
