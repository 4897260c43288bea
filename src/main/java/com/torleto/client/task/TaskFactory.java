/*
 * Static helpers that each construct one task from their arguments and hand it back unsubmitted.
 * The caller must pass the task on, for example to TaskManager.addTask, before it runs.
 * submitHeartbeat is the only helper that both builds and submits its task.
 */
package com.torleto.client.task;

import com.torleto.client.message.call.CallInfo;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.entity.location.GeoPoint;
import com.torleto.client.model.param.IndexedParams;
import com.torleto.client.model.param.SimpleCountParams;
import com.torleto.client.net.task.UpdatePushTokenTask;

public class TaskFactory {

    /**
     * Both arguments go straight to the StateUploadTask constructor. createRangedTask differs only
     * by also passing targetId.
     */
    public static StateUploadTask createPagedTask(CallInfo callInfo,
                                                  int messageType) {
        return new StateUploadTask(callInfo, messageType);
    }

    public static StateUploadTask createRangedTask(CallInfo callInfo,
                                                   int targetId, int messageType) {
        return new StateUploadTask(callInfo, targetId, messageType);
    }

    public static RegCodeTask createSearchTask(String cacheKey) {
        return new RegCodeTask(cacheKey);
    }

    public static BatchSendTask createCategoryTask(IndexedParams params,
                                                   int tag) {
        return new BatchSendTask(params, tag);
    }

    public static RegUserHeadTask createParamTask(SimpleCountParams params) {
        return new RegUserHeadTask(params);
    }

    public static BackoffRetryTask createDefaultTask() {
        return new BackoffRetryTask();
    }

    /**
     * Builds an UpdatePushTokenTask and passes it to TaskManager.addTask. Any task already cached
     * under the same tag is aborted and replaced, and the new one is executed at once.
     */
    public static void submitHeartbeat() {
        TaskManager.getInstance().addTask(new UpdatePushTokenTask());
    }

    public static RegStatusTask createOrderTask(GeoPoint loc) {
        return new RegStatusTask(loc);
    }

    public static UserInfoTask createDelayTask(long userId) {
        return new UserInfoTask(userId);
    }

    public static SendRealTipTask createTimedTask(long realTipUserId,
                                                  int periodSeconds) {
        return new SendRealTipTask(realTipUserId, periodSeconds);
    }

    public static ImUploadTask createJobTask(ChatExtra chatExtra) {
        return new ImUploadTask(chatExtra);
    }
}
