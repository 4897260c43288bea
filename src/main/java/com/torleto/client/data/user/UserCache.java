/*
 * Keeps user details in memory keyed by user id and loads them from local storage on a miss; it
 * also holds an id-to-index map, a text-keyed call state map and a server time. getUser always
 * goes through loadUser, while the private getDetail uses a cached entry directly and fills in its
 * contact settings, which isMuted, isFriend and isVerified read. detailCache and indexMap are
 * created on first write. Most methods lock this instance, but clear and clearAll lock the app
 * context's listener instead.
 */
package com.torleto.client.data.user;

import app.core.AppContext;

import app.json.OrderedMap;
import app.json.StringUtils;

import com.torleto.client.message.call.CallState;
import com.torleto.client.storage.ContactSettingsDb;
import com.torleto.client.storage.UserProfileDao;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({"unused", "WeakerAccess", "SpellCheckingInspection"})
public class UserCache {
    public OrderedMap<Long, UserDetail> detailCache = null;
	public OrderedMap<String, CallState> textCache = null;
    public HashMap<Long, Integer> indexMap = null;
	public ArrayList<Object> pending;
	// -1 means not yet known; getServerTime then takes the stored self position's updatedAt, or 0.
	public long serverTime = -1;

	// 从本地加载用户资料并放入缓存；非强制刷新时优先返回缓存中可见的资料
    public synchronized UserDetail loadUser(long key, boolean forceReload) {
        if (this.detailCache == null) {
            this.detailCache = new OrderedMap<>(10);
        }
		UserDetail cached = null;
        // The cache is consulted only for ids above 0, so an id of 0 or below always goes to
        // storage.
        if ((this.detailCache.size() > 0) && (key > 0)) {
            cached = this.detailCache.get(key);
			// An invisible entry or a forced reload falls through to storage, and cached is kept
			// as the fallback if that load fails.
			if ((cached != null) && cached.isVisible() && !forceReload) {
				return cached;
			}
		}
		UserDetail retval = UserProfileDao.getProfileLite(key);
        // When storage has nothing and nothing was cached, a blank detail holding only the id is
        // cached. Base makes it visible, so a later non-forced load of that id returns it from the
        // cache without querying storage.
        if (retval == null) {
			if (cached != null) {
				//保持加载失败前的数据
				return cached;
			}
            retval = new UserDetail();
            retval.userId = key;
        }
        this.detailCache.put(key, retval);
        return retval;
    }

    // A cached entry is returned whether it is visible or not; loadUser runs with forceReload only
    // on a miss, on an empty map, or for an id of 0 or below. The result is never null, because
    // every path in loadUser returns an object.
    private UserDetail getDetail(long key) {
        UserDetail detail;
        if (this.detailCache == null) {
            detail = this.loadUser(key, true);
        } else if ((this.detailCache.size() > 0) && (key > 0)) {
            detail = this.detailCache.get(key);
            if (detail == null) {
                detail = this.loadUser(key, true);
            }
        } else {
            detail = this.loadUser(key, true);
        }
        // Settings are loaded once and stay on the object that loadUser put in the cache.
        if (detail.profile == null) {
            detail.profile = ContactSettingsDb.loadSettings(key);
        }
        return detail;
    }

    /**
     * 缓存用户资料，isVisible() 为 true 的资料不存入
     * @param profile 用户资料
     */
    public synchronized void put(UserDetail profile) {
        // Only invisible details are stored; a visible one returns without touching the cache.
        if (profile.isVisible()) {
            return;
        }
        if (this.detailCache == null) {
            this.detailCache = new OrderedMap<>(10);
        }
        this.detailCache.put(profile.userId, profile);
    }

    public synchronized void putUserInfo(UserInfo2 details) {
		if ((this.detailCache != null) && (this.detailCache.size() > 0) && (details.userId > 0)) {
			UserDetail profile = this.detailCache.get(details.userId);
			// A visible cached entry with a non-empty avatar is removed first, and then the new
			// detail is put under the same id either way.
			if ((profile != null) && profile.isVisible() && !StringUtils.isEmpty(profile.avatar)) {
				this.remove(details.userId);
			}
		}
		final UserDetail detail = new UserDetail();
		detail.userId = details.userId;
		detail.nickname = details.nickname;
        detail.avatar = details.avatar;
        detail.status = details.status;
        detail.followers = details.followers;
        detail.credit = details.credit;
        detail.birthday = details.birthday;
		if (details.options != null) {
			detail.options = details.options;
		}
        if (this.detailCache == null) {
            this.detailCache = new OrderedMap<>(10);
        }
        this.detailCache.put(detail.userId, detail);
    }

	public boolean isMuted(long key) {
		final UserInfo2 di = this.getDetail(key);
		return (di != null) && (di.profile != null) && di.profile.noDisturb;
	}

	public boolean isFriend(long key) {
		final UserInfo2 di = this.getDetail(key);
		return (di != null) && (di.profile != null) && di.profile.friend;
	}

	public boolean isVerified(long key) {
		final UserInfo2 di = this.getDetail(key);
		return (di != null) && (di.profile != null) && di.profile.verified;
	}

	public synchronized void remove(long key) {
		if (this.detailCache != null) {
            this.detailCache.removeKey(key);
		}
	}

	public UserDetail getUser(long key) {
		return this.loadUser(key, false);
	}

	public synchronized void putIndex(long key, int value) {
        if (this.indexMap == null) {
            this.indexMap = new HashMap<>(5);
        }
        this.indexMap.put(key, value);
	}

	// Gives -1 for an unknown key or before any putIndex.
	public synchronized int getIndex(long key) {
        if (this.indexMap == null) {
            return -1;
        } else {
            Integer rv = this.indexMap.get(key);
            return rv != null ? rv : -1;
        }
	}

	public void setServerTime(long value) {
        this.serverTime = value;
    }

	public void clear() {
		synchronized (AppContext.getInstance().listener) {
			try {
                this.detailCache.clear();
			} catch (Exception ignored) {
			}
			try {
                this.indexMap.clear();
			} catch (Exception ignored) {
			}
			try {
				this.textCache.clear();
            } catch (Exception ignored) {
            }
        }
	}

    /**
     * 全局清理
     */
	public void clearAll() {
		this.clear();
		synchronized (AppContext.getInstance().listener) {
			try {
				this.textCache.clear();
			} catch (Exception ignored) {
            }
		}
	}

	public long getServerTime() {
		// This is computed once: a missing position stores 0, which is not -1, so the lookup is
		// not retried.
		if (this.serverTime == -1) {
			final Position position = UserProfileDao.getSelfPosition();
			this.serverTime = (position == null) ? 0 : position.updatedAt;
		}
		return this.serverTime;
	}
}
