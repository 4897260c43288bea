/*
 * Receives a topic item once it is ready.
 */
package com.torleto.client.callback;

import com.torleto.client.entity.room.detail.TopicInfo;

public interface ItemReadyListener {
    void onItemReady(TopicInfo item);
}
