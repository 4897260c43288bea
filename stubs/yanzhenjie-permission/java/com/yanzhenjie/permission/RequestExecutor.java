// Stand-in for the permission library's request executor (com.yanzhenjie.permission.RequestExecutor):
// execute() runs the request again, cancel() gives it up and reports the denied permissions.
package com.yanzhenjie.permission;

public interface RequestExecutor {
    void execute();

    void cancel();
}
