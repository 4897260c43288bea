// Stand-in for the permission library's request (obfuscated name g). It asks the platform whether
// each permission is held (checkSelfPermission: on the JVM host, what the app was granted) and
// reports the granted or the denied ones; a denied request can be run once more through a().
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class g {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private f rationale;
    private a onGranted;
    private a onDenied;
    private boolean denied;

    g(Context context) {
        this.context = context;
    }

    public g b(String... names) {
        if (names != null)
            permissions.addAll(Arrays.asList(names));
        return this;
    }

    /** The caller's own permission type codes; the request needs only the names. */
    public g a(List<Integer> types) {
        return this;
    }

    public g a(f rationale) {
        this.rationale = rationale;
        return this;
    }

    public g a(a granted) {
        this.onGranted = granted;
        return this;
    }

    public g b(a denied) {
        this.onDenied = denied;
        return this;
    }

    /** An executor that runs this request again, or null while nothing was denied. */
    public h a() {
        if (!denied)
            return null;
        return new h() {
            @Override
            public void b() {
                start();
            }

            @Override
            public void cancel() {
                if (onDenied != null)
                    onDenied.a(deniedPermissions());
            }
        };
    }

    List<String> deniedPermissions() {
        List<String> list = new ArrayList<>();
        for (String name : permissions) {
            if (context.checkPermission(name, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED)
                list.add(name);
        }
        return list;
    }

    public void start() {
        List<String> deniedList = deniedPermissions();
        denied = !deniedList.isEmpty();
        if (!denied) {
            if (onGranted != null)
                onGranted.a(new ArrayList<>(permissions));
        } else if (onDenied != null) {
            onDenied.a(deniedList);
        }
    }
}
