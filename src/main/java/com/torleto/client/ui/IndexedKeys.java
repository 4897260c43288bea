package com.torleto.client.ui;

public class IndexedKeys {
    public static String suffixWithIndex(String key, int index) {
        return suffixWithIndexes(key, index, index);
    }

    /**
     * Appends "_" and both indexes to the key when both are positive.
     */
    public static String suffixWithIndexes(String key, int frontIndex, int rearIndex) {
        if (frontIndex > 0 && rearIndex > 0) {
            return new StringBuilder()
                    .append(key).append("_").append(frontIndex).append("").append(rearIndex)
                    .toString();
        }

        return key;
    }
}
