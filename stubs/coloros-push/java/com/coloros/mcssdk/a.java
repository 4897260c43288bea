// Stand-in for the OPPO push SDK's manager: one instance holding the registered message parsers.
package com.coloros.mcssdk;

import com.coloros.mcssdk.b.d_2;

import java.util.ArrayList;
import java.util.List;

public class a {
    private static final a INSTANCE = new a();

    private final List<d_2> parsers = new ArrayList<>();

    public static a d() {
        return INSTANCE;
    }

    public List<d_2> a() {
        return parsers;
    }
}
