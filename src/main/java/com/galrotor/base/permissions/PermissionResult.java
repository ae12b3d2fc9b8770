/*
 * Stores its three values unchanged. Compare result with the PackageManager constants rather than
 * treating it as a boolean.
 */
package com.galrotor.base.permissions;

/**
 * Result of a single-permission request; result is PackageManager.PERMISSION_GRANTED or
 * PERMISSION_DENIED.
 */
public final class PermissionResult {
    public final String permission;
    public final int requestCode;
    public final int result;

    public PermissionResult(String permission, int requestCode, int result) {
        this.permission = permission;
        this.requestCode = requestCode;
        this.result = result;
    }
}
