/*
 * Turns an incoming Intent into messages by decoding its "type" extra and offering that type and
 * the intent to each parser in the registered list, keeping every non-null result.
 */
package com.coloros.mcssdk.b;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class c_2 implements d_2 {
    public static List<com.coloros.mcssdk.h.c_2> a(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        // 4096 is the fallback type whenever the extra is missing, fails to decode or is not an
        // integer; the failure is logged, not thrown.
        int type = 4096;
        try {
            type = Integer.parseInt(com.coloros.mcssdk.e.a.a(intent.getStringExtra("type")));
        } catch (Exception e) {
            com.coloros.mcssdk.e.c_2.b("MessageParser--getMessageByIntent--Exception:" + e.getMessage());
        }
        com.coloros.mcssdk.e.c_2.a("MessageParser--getMessageByIntent--type:" + type);
        List<com.coloros.mcssdk.h.c_2> list = new ArrayList<>();
        for (d_2 parser : com.coloros.mcssdk.a.d().a()) {
            if (parser != null) {
                com.coloros.mcssdk.h.c_2 message = parser.a(context, type, intent);
                if (message != null) {
                    list.add(message);
                }
            }
        }
        // An empty list, not null, comes back when no parser yields a message; null comes back
        // only for a null intent.
        return list;
    }
}
