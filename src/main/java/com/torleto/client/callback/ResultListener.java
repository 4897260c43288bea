/*
 * Receives a topic item together with whether it was saved.
 */
package com.torleto.client.callback;

import com.torleto.client.entity.room.detail.TopicInfo;

public interface ResultListener {
    void onResult(boolean saved, TopicInfo item);
}
