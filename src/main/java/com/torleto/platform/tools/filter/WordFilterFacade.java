/*
 * Instance wrapper that forwards both calls to the shared WordFilter singleton and its word set.
 */
package com.torleto.platform.tools.filter;

public class WordFilterFacade {

    public WordFilter wordFilter = WordFilter.getInstance();

    public String filter(String content) {
        return wordFilter.filter(content);
    }

    public boolean containsSensitive(String content) {
        return wordFilter.containsSensitive(content);
    }
}
