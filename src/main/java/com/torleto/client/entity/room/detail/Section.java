/*
 * Extends TopicInfo with a section type and with lists of RoomDetail rooms and UserInfo2 products.
 */
package com.torleto.client.entity.room.detail;

import com.torleto.client.data.user.UserInfo2;

import java.util.List;

public class    Section extends TopicInfo {

    public int sectionType;
    public List<RoomDetail> rooms;
    public List<UserInfo2> products;
}
