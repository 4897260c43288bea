// Stand-in for the permission library's rationale callback (com.yanzhenjie.permission.Rationale):
// asked before a denied permission is requested again; the executor resumes or cancels the request.
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.List;

public interface Rationale {
    void showRationale(Context context, List<String> permissions, RequestExecutor executor);
}
