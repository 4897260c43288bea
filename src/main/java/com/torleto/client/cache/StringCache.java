/*
 * The static clear empties the held instance's long-to-string map under the class lock, returns
 * quietly when the instance or map is absent, and discards any exception.
 */
package com.torleto.client.cache;

import java.util.HashMap;

public class StringCache {
    private static StringCache instance;
    HashMap<Long, String> entries;

    public synchronized static void clear(){
        try {
            if (instance == null)
                return;
            if (instance.entries == null)
                return;
            instance.entries.clear();
        } catch (Exception ex)
        {

        }
    }
}
