package com.torleto.client.data.cache;

import java.util.HashMap;
import java.util.Map;

/** Counts kept per comment (by its creation time), shared by the comment lists. */
public class CommentCacheHub {
    private static CommentCache commentCache;

    public synchronized static CommentCache getCommentCache() {
        if (commentCache == null)
            commentCache = new CommentCache();
        return commentCache;
    }

    public static class CommentCache {
        private final Map<Long, Integer> counts = new HashMap<>();

        /** The count stored for the comment, or the given default when none is stored. */
        public synchronized int getCount(long key, int defaultCount) {
            Integer count = counts.get(key);
            return count == null ? defaultCount : count;
        }

        public synchronized boolean contains(long key) {
            return counts.containsKey(key);
        }
    }
}
