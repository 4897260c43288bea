package com.torleto.client.cache;

import com.torleto.client.entity.user.UserInfo;
import com.torleto.client.storage.UserProfileDao;

/** Hands out the stored tag lists of a user (see UserProfileDao.getUserInfo). */
public class UserInfoManager {
    private static final UserInfoManager INSTANCE = new UserInfoManager();

    public static UserInfoManager getInstance() {
        return INSTANCE;
    }

    public UserInfo getUserInfo(Long userId) {
        return UserProfileDao.getUserInfo(userId == null ? 0L : userId.longValue(), false);
    }
}
