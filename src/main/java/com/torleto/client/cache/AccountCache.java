package com.torleto.client.cache;

import com.torleto.client.app.UserSession;

/**
 * The signed-in user's profile and details as UserSession caches them (getProfile,
 * getUserDetail).
 */
public class AccountCache extends UserSession {
}
