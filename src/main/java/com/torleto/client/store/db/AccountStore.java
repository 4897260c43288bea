package com.torleto.client.store.db;

import com.torleto.client.data.user.UserProfile;
import com.torleto.client.local.account.SavedAccount;
import com.torleto.client.storage.GroupDataManager;

/**
 * The login page's view of the signed-in account that GroupDataManager keeps.
 */
public class AccountStore {

    /**
     * The current account (null name) or the one stored under the name; null when there is none.
     */
    public static SavedAccount load(String userName) {
        UserProfile user = GroupDataManager.loadProfile(userName);
        if (user == null)
            return null;
        SavedAccount account = new SavedAccount();
        account.userName = user.hometown;
        account.password = user.school;
        account.verified = user.hidden;
        return account;
    }
}
