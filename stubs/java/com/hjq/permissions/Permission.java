package com.hjq.permissions;

import android.Manifest;

/**
 * Stand-in for XXPermissions' Permission constants (com.hjq.permissions), which no registry here
 * serves: the Android permission names the app asks for.
 */
public final class Permission {
    public static final String CAMERA = Manifest.permission.CAMERA;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Permission() {
    }
}
