package com.torleto.client.l.room.detail;

import com.torleto.client.list.member.UserInfo;

import java.util.List;

/**
 * Adds to the TopicInfo fields; rooms and products stay null until assigned.
 */
public class    Section extends TopicInfo {

    public int sectionType;
    public List<RoomDetail> rooms;
    public List<UserInfo> products;
}
