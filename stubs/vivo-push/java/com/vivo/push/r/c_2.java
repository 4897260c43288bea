// Stand-in for the vivo push message (short name c_2 as the app calls it): a plain holder of what
// the push carried: title m(), content c(), notify id f(), parameters h().
package com.vivo.push.r;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    private String title;
    private String content;
    private long notifyId;
    private final Map<String, String> params = new HashMap<>();

    public c_2(String title, String content, long notifyId) {
        this.title = title;
        this.content = content;
        this.notifyId = notifyId;
    }

    public String m() {
        return title;
    }

    public String c() {
        return content;
    }

    public long f() {
        return notifyId;
    }

    public Map<String, String> h() {
        return params;
    }
}
