package com.torleto.client.entity.room.detail;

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
    /** Per-user flags that UserExtraDao keeps beside the stored detail (int2 is the ban flag). */
    public int int2, int3, int4, int5;
    /** Extra data a page attaches; IntentFactory.intentIdDetail drops it before sending the detail. */
    public Object extraData;
}
