package com.torleto.client.data.store;

/** The account status the server last pushed for the signed-in user. */
public class UserStatusStore {
    private static int status = -2;

    public static synchronized void setStatus(int value) {
        status = value;
    }
}
