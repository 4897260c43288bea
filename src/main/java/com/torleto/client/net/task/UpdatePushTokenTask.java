package com.torleto.client.net.task;

import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.platform.push.PushHelper;
import com.torleto.client.task.CacheableTask;

/**
 * Sends the device's push token to the server (TaskFactory.submitHeartbeat queues it when the token
 * changes) and, once the server has taken it, records it as the current user's token.
 */
public class UpdatePushTokenTask extends CacheableTask {

    public UpdatePushTokenTask() {
        tag = "updatePushToken";
    }

    @Override
    protected void execute() throws Exception {
        String token = PushHelper.getBindToken(false);
        ApiResponse response = ApiRequests.updatePushInfo(PushHelper.getVendorType(), token);
        if (!response.isSuccess()) {
            throw new Exception(response.getMsg());
        }
        PushHelper.saveClientToken(token);
    }
}
