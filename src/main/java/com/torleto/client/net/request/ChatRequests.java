package com.torleto.client.net.request;

import app.callback.Task;

import com.torleto.client.api.UserRequests;

/**
 * Requests of the chat screen. The chat state of a peer is its user detail (its accessState, or
 * the refusal state 0, 2 or 3 as the task value), which UserRequests.getUserDetail loads.
 */
public class ChatRequests {

    public static Task loadChatState(long targetUid, boolean readcache) {
        return UserRequests.getUserDetail(targetUid, readcache);
    }
}
