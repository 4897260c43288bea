/*
 * Keeps per-topic vote flags for the signed-in user in a store named "userCoterieVote" plus
 * UserSession.userId, keyed by the topic id as text. The string read returns the caller's default
 * when the user id is 0 or less, and the long overloads give false for topic ids of 0 or less.
 */
package com.torleto.client.storage;

import app.json.KeyValueStore;

import com.torleto.client.app.UserSession;

public class CoterieVotePrefs extends KeyValueStore {
    public static boolean isCoterieVoted(long topicId, boolean defVal) {
        if (topicId > 0)
            return setCoterieVoted("" + topicId, defVal);
        return false;
    }

    public static String coterieVoteKey() {
        return "userCoterieVote" + UserSession.userId;
    }

    public static boolean isCoterieVoted(long topicId) {
        if (topicId > 0)
            return isCoterieVoted("" + topicId, false);
        return false;
    }

    public static boolean setCoterieVoted(String topicId, boolean voted) {
        return setFlag(coterieVoteKey(), topicId, voted);
    }

    public static boolean isCoterieVoted(String topicId, boolean def) {
        if (UserSession.userId <= 0)
            return def;
        return getFlag(coterieVoteKey(), topicId, def);
    }
}
