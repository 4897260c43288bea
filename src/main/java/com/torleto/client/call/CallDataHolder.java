package com.torleto.client.call;

import app.core.AppContext;

import com.torleto.client.app.UserSession;
import com.torleto.client.data.user.UserCache;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.data.user.RelationInfo;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.storage.ContactSettingsDb;

/**
 * The app's one user cache (held in AppContext.listener): user details by id, the per-chat
 * message state counts and the relation flags read from the cached contact settings. The many
 * getters are the names its callers use for the same cached detail.
 */
public class CallDataHolder extends UserCache {

	public static CallDataHolder getInstance() {
		AppContext context = AppContext.getInstance();
		synchronized (AppContext.class) {
			if (context.listener == null) {
				context.listener = new CallDataHolder();
			}
			return context.listener;
		}
	}

	public static CallDataHolder readInstance() {
		return getInstance();
	}

	public UserDetail getUser(long userId, boolean forceReload) {
		return loadUser(userId, forceReload);
	}

	public UserDetail getUserInfo(long userId) {
		return loadUser(userId, false);
	}

	public UserDetail getUserInfo(long userId, boolean forceReload) {
		return loadUser(userId, forceReload);
	}

	public UserDetail getUserDetail(long userId) {
		return loadUser(userId, false);
	}

	public UserDetail getUserDetail(long userId, boolean forceReload) {
		return loadUser(userId, forceReload);
	}

	public UserDetail getSafeDetailInfo(long userId, boolean forceReload) {
		return loadUser(userId, forceReload);
	}

	public UserDetail getProfile(long userId, boolean forceReload) {
		return loadUser(userId, forceReload);
	}

	public UserDetail getUserRole(long userId, boolean forceReload) {
		return loadUser(userId, forceReload);
	}

	public UserDetail getUserData(long userId, boolean forceReload) {
		return loadUser(userId, forceReload);
	}

	public UserDetail getUserState(long userId) {
		return loadUser(userId, false);
	}

	public UserDetail getCallInfo(long userId, boolean forceReload) {
		return loadUser(userId, forceReload);
	}

	public UserDetail getCallStat(long userId, boolean forceReload) {
		return loadUser(userId, forceReload);
	}

	public UserDetail getItem(long userId, boolean forceReload) {
		return loadUser(userId, forceReload);
	}

	public UserDetail loadDetail(long userId, boolean forceReload) {
		return loadUser(userId, forceReload);
	}

	/** A parsed author replaces the cached entry. */
	public void updateUserInfo(UserInfo2 info) {
		putUserInfo(info);
	}

	/** A whole detail from a list is cached as it is. */
	public void recordUserDetail(UserDetail detail) {
		put(detail);
	}

	/** The profile was saved to the store: the cached copy is dropped, the next read loads it. */
	public void recordUserId(long userId) {
		remove(userId);
	}

	/** Reloads the user from the store after its profile or relation was saved. */
	public void refreshUser(long userId) {
		loadUser(userId, true);
	}

	/** The self profile's position time is the server time (see Position). */
	public void setIntimacyUser(long updatedAt) {
		setServerTime(updatedAt);
	}

	/** Message state count of a chat; -1 while not cached. */
	public int getCallCount(long chatId) {
		return getIndex(chatId);
	}

	public void setCallCount(long chatId, int count) {
		putIndex(chatId, count);
	}

	public void setChatState(long chatId, int state) {
		putIndex(chatId, state);
	}

	public long getUserId() {
		return UserSession.userId;
	}

	public long getCurrentUserId() {
		return getUserId();
	}

	/** Whether the user is the signed-in user. */
	public boolean isAdmin(long userId) {
		return userId == getUserId();
	}

	/** A call is held while the call manager is not idle. */
	public boolean hasCall(long userId) {
		return !CallChatManager.isIdle();
	}

	public boolean isFollowing(long userId) {
		RelationInfo relation = relation(userId);
		return relation != null && relation.follow;
	}

	public boolean isFollowed(long userId) {
		return isFollowing(userId);
	}

	public boolean containsUser(long userId) {
		return isFollowing(userId);
	}

	/** Whether the user is blocked. */
	public boolean isBusy(long userId) {
		RelationInfo relation = relation(userId);
		return relation != null && relation.black;
	}

	/** Whether the user is a contact, whose chat counts as active without a record count. */
	public boolean isWaiting(long userId) {
		RelationInfo relation = relation(userId);
		return relation != null && relation.contact != 0;
	}

	private RelationInfo relation(long userId) {
		UserInfo2 user = getUser(userId);
		if (user.profile == null) {
			user.profile = ContactSettingsDb.loadSettings(userId);
		}
		return user.profile;
	}

	/** Drops all cached users, indexes and the server time. */
	public void release() {
		clearAll();
		setServerTime(-1);
	}
}
