package com.torleto.client.net.api;

import app.callback.Task;

import com.torleto.client.api.ClientConfigLoader;

/**
 * Account requests of the sign-in pages. checkPhone asks whether a phone is registered: the tag
 * tells whether the server answered, the value whether the phone is taken.
 */
public class AccountRequests {

    public static Task checkPhone(String phone) {
        return ClientConfigLoader.checkLogin(phone);
    }
}
