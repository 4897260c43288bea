package com.torleto.client.l.room.detail;

import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.list.SortOption;

import java.util.List;

public class RoomDetail extends CotericPaperDetail {

    public TopicInfo topicInfo = null;

    /**
     * description starts empty, not null; topicInfo, owner and users start null.
     */
    public String description = "";
    public UserInfo2 owner = null;
    public List<SortOption> users;
    public List<String> keywords;
    /** Extra data a list row carries; cleared before the detail is passed on in an intent. */
    public Object extraData;
}
