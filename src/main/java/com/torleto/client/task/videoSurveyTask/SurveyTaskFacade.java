package com.torleto.client.task.videoSurveyTask;

public class SurveyTaskFacade {

    /**
     * 加入上传队列
     */
    public static void enqueueMedia(SurveyEntry entry, boolean expedite) {
        // The enqueue work runs on a new thread, so this returns at once.
        SurveyQueue.getInstance().enqueue(entry, expedite);
    }
}
