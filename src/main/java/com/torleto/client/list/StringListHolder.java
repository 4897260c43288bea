package com.torleto.client.list;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list of strings behind null-safe size and first-element access, and renders it as a JSON
 * array text through fastjson.
 */
public class StringListHolder {

    private java.util.List<String> strings = new ArrayList<String>();

    public java.util.List<String> getStrings() {
        return strings;
    }

    public String getFirst() {
        if (size() > 0) {
            return strings.get(0);
        } else {
            return null;
        }
    }

    public int size() {
        // A null list counts as size 0, so getFirst returns null instead of throwing.
        return strings != null && strings.size() > 0 ? strings.size() : 0;
    }

    @Override
    public String toString() {
        if (size() > 0) {
            JSONArray array = new JSONArray(strings.size());
            for (String str : strings) {
                array.add(str);
            }
            // Example: ["a","b"] becomes the text ["a","b"]; an empty or null list gives "[]".
            return array.toJSONString();
        } else {
            return "[]";
        }
    }

    public void setStrings(java.util.List<String> strings) {
        // The given list itself is stored, and getStrings hands back that same object.
        this.strings = strings;
    }
}
