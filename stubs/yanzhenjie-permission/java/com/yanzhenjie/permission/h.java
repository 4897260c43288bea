// Stand-in for the permission library's request executor (obfuscated name h): b() runs the
// request again, cancel() gives it up and reports the denied permissions.
package com.yanzhenjie.permission;

public interface h {
    void b();

    void cancel();
}
