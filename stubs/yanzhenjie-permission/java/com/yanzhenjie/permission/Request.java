// Stand-in for the permission library's request (com.yanzhenjie.permission.Request). It asks the
// platform whether each permission is held (checkSelfPermission: on the JVM host, what the app was
// granted) and reports the granted or the denied ones; a denied request can be run once more through
// a(). a(List) and a() are the short names the app calls; no served version of the library has them.
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Request {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private Rationale rationale;
    private Action onGranted;
    private Action onDenied;
    private boolean denied;

    Request(Context context) {
        this.context = context;
    }

    public Request permission(String... names) {
        if (names != null)
            permissions.addAll(Arrays.asList(names));
        return this;
    }

    /** The caller's own permission type codes; the request needs only the names. */
    public Request a(List<Integer> types) {
        return this;
    }

    public Request rationale(Rationale rationale) {
        this.rationale = rationale;
        return this;
    }

    public Request onGranted(Action granted) {
        this.onGranted = granted;
        return this;
    }

    public Request onDenied(Action denied) {
        this.onDenied = denied;
        return this;
    }

    /** An executor that runs this request again, or null while nothing was denied. */
    public RequestExecutor a() {
        if (!denied)
            return null;
        return new RequestExecutor() {
            @Override
            public void execute() {
                start();
            }

            @Override
            public void cancel() {
                if (onDenied != null)
                    onDenied.onAction(deniedPermissions());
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
                onGranted.onAction(new ArrayList<>(permissions));
        } else if (onDenied != null) {
            onDenied.onAction(deniedList);
        }
    }
}
