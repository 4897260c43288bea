// Stand-in for the permission library's result action (obfuscated name a): receives the
// permissions that were granted, or those that were denied.
package com.yanzhenjie.permission;

import java.util.List;

public interface a {
    void a(List<String> permissions);
}
