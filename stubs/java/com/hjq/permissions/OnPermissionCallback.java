package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions), which no registry here
 * serves. See {@link XXPermissions} for when each method is called.
 */
public interface OnPermissionCallback {
    /** {@code permissions} were granted; {@code all}: every requested permission was. */
    void onGranted(List<String> permissions, boolean all);

    /** {@code permissions} were denied; {@code never}: at least one of them for good ("don't ask again"). */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
