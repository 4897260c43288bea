package com.torleto.client.data.store;

import com.torleto.client.entity.user.UserState;

/** The last user state the server pushed for the signed-in user. */
public class UserStateStore {
    private static UserState state;

    public static synchronized void save(UserState value) {
        state = value;
    }
}
