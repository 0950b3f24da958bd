package com.hjq.permissions;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves: the
 * {@code with(activity).permission(...).request(callback)} form the app uses, on the real Android
 * permissions.
 * <p>
 * When every permission is already granted (ContextCompat.checkSelfPermission), onGranted(all of
 * them, true) is called at once. Otherwise the missing ones are requested from the system through
 * the activity's ActivityResultRegistry (ActivityCompat.requestPermissions underneath); when the
 * answer reaches the activity's onRequestPermissionsResult, onGranted(the granted ones, whether
 * that is all) is called if any is granted, then onDenied(the refused ones, never) if any is
 * refused, never being true when the system will not ask again for one of them
 * (shouldShowRequestPermissionRationale false). A test can answer with
 * {@code activity.onRequestPermissionsResult(code, permissions, results)}.
 */
public final class XXPermissions {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final ComponentActivity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(ComponentActivity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(ComponentActivity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED ? granted : missing).add(p);
        }
        if (missing.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> l = activity.getActivityResultRegistry().register(
                "XXPermissions#" + NEXT_KEY.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    launcher[0].unregister();
                    report(granted, missing, result, callback);
                });
        launcher[0] = l;
        l.launch(missing.toArray(new String[0]));
    }

    private void report(List<String> granted, List<String> asked, Map<String, Boolean> result, OnPermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String p : asked) {
            if (Boolean.TRUE.equals(result.get(p))) {
                granted.add(p);
            } else {
                denied.add(p);
                never |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
            }
        }
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        if (!denied.isEmpty()) callback.onDenied(denied, never);
    }
}
