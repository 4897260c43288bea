// Stand-in for the permission library's result action (com.yanzhenjie.permission.Action): receives
// the permissions that were granted, or those that were denied.
package com.yanzhenjie.permission;

import java.util.List;

public interface Action {
    void onAction(List<String> permissions);
}
