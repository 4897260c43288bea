/*
 * Plain record of one user's profile. It holds identity, counters, location, timestamps, tags, and
 * VIP and guard levels. The badge, medal and wallet references stay null until they are set.
 */
package com.torleto.client.entity.user;

import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.entity.media.MediaBase;
import com.torleto.client.list.SortOption;

import java.util.ArrayList;
import java.util.List;

public class UserProfile {
    public long userId;
    public long createdAt;
    public long updatedAt;
    public String nickname;
    public String avatarUrl;
    public int sex;
    public int age;
    public int level;
    public int charm;
    public int wealth;
    public int fans;
    public int follows;
    public int rank;
    public int status;
    public String signature;
    public double latitude;
    public double longitude;
    public long lastOnline;
    public long lastLogin;
    public List<SortOption> tags;
    public String city;
    public String address;
    /**
     * Null rather than empty when no badges were assigned, so check before iterating.
     */
    public ArrayList<MediaBase> badges = null;
    public ArrayList<MediaBase> medals = null;
    public UserInfo2 wallet = null;
    public int vipLevel = 0;
    public int vipDays = 0;
    public int guardLevel = 0;
}
