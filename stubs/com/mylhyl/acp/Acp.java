/* Stand-in for the Acp permission library (com.mylhyl.acp), not served by any registry: only the members the app calls. */
package com.mylhyl.acp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission requests. Permissions that are already granted call onGranted at once;
 * otherwise {@link AcpActivity} (an invisible activity) asks the platform for the missing ones and
 * the answer goes to onGranted or onDenied.
 */
public class Acp {
    static final String EXTRA_PERMISSIONS = "com.mylhyl.acp.permissions";
    static final String EXTRA_REQUEST_ID = "com.mylhyl.acp.requestId";

    private static Acp instance;

    private final Context context;
    private final Map<Integer, AcpListener> pending = new HashMap<>();
    private int nextId = 1;

    private Acp(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Acp getInstance(Context context) {
        if (instance == null) {
            instance = new Acp(context);
        }
        return instance;
    }

    public void request(AcpOptions options, AcpListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : options.getPermissions()) {
            if (!isGranted(permission) && !missing.contains(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Android 6 permissions are fixed at install time: a missing one cannot be asked for.
            listener.onDenied(missing);
            return;
        }
        int id;
        synchronized (this) {
            id = nextId++;
            pending.put(id, listener);
        }
        Intent intent = new Intent(context, AcpActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        intent.putExtra(EXTRA_REQUEST_ID, id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private boolean isGranted(String permission) {
        int state;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            state = context.checkSelfPermission(permission);
        } else {
            state = context.checkPermission(permission, Process.myPid(), Process.myUid());
        }
        return state == PackageManager.PERMISSION_GRANTED;
    }

    /** Called by AcpActivity with the platform's answer; denied empty means all were granted. */
    void deliver(int id, List<String> denied) {
        AcpListener listener;
        synchronized (this) {
            listener = pending.remove(id);
        }
        if (listener == null) {
            return;
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
