/*
 * Instance wrapper that forwards both calls to the shared WordFilterExtended singleton and its
 * word set.
 */
package com.torleto.platform.tools.filter;

public class ExtendedWordFilterFacade {

    public WordFilterExtended extendedFilter = WordFilterExtended.getInstance();

    public String filter(String content) {
        return extendedFilter.filter(content);
    }

    public boolean containsSensitive(String content) {
        return extendedFilter.containsSensitive(content);
    }
}
