/*
 * Receives a topic item on each add and each remove.
 */
package com.torleto.client.callback;

import com.torleto.client.entity.room.detail.TopicInfo;

public interface ItemListener {
    void onItemAdded(TopicInfo item);
    void onItemRemoved(TopicInfo item);
}
