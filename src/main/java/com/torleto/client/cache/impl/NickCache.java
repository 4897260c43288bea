/*
 * Collects short alphanumeric nickname pieces per user and joins them. Once a joined string is
 * longer than five characters and passes AccountValidator, it reports the user through
 * ImMessageHelper2.onAccountNick.
 */
package com.torleto.client.cache.impl;

import app.json.AccountValidator;
import app.json.CheckUtils;
import app.json.StringUtils;

import com.torleto.client.platform.im.ImMessageHelper2;

import java.util.HashMap;

public class NickCache {
    HashMap<Long, String> mNicks = null;

    public boolean ensureMap() {
        boolean append = false;
        if (mNicks == null) {
            mNicks = new HashMap<Long, String>(10);
        } else {
            append = true;
        }
        return append;
    }

    public boolean setNick(long userId, String nick) {
        if (mNicks == null) {
            ensureMap();
        }
        // Empty nicks return false without touching the stored piece; nicks that are not purely
        // alphanumeric drop it instead.
        String nickName = CheckUtils.normalize(nick);
        if (StringUtils.isEmpty(nickName)) {
            return false;
        } else if (nickName.matches("[0-9A-Za-z]{1,}")) {
            if (nickName.length() < 5) {
                if (mNicks.get(userId) != null) {
                    // Example: a stored "ab1" and a new "c2d" make "ab1c2d", six characters, which
                    // is then checked. A stored "ab" and a new "cd" make "abcd", which is only
                    // stored.
                    nickName = mNicks.get(userId) + nickName;
                }
                // Short alphanumeric pieces are joined; once long enough they are checked as an account
                if (nickName.length() > 5 && AccountValidator.isValidAccount(nickName)) {
                    // A match returns true without updating the map, so the stored piece stays as
                    // it was.
                    ImMessageHelper2.onAccountNick(userId, 0);
                    return true;
                }
                mNicks.put(userId, nickName);
                return false;
            } else {
                return false;
            }
        } else {
            mNicks.remove(userId);
            return false;
        }
    }
}
