// Stand-in for the permission library's rationale callback (obfuscated name f): asked before a
// denied permission is requested again; the executor resumes or cancels the request.
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.List;

public interface f {
    void a(Context context, List<String> permissions, h executor);
}
