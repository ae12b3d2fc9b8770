/*
 * Stores its values unchanged and without copying the arrays. isGroupPermissions tells which kind
 * of entry in the multi-request the outcome belongs to.
 */
package com.galrotor.base.permissions;

/**
 * Result of one request inside a multi-request, single or group.
 */
public final class MultiPermissionsResult {
    public final boolean isGroupPermissions;
    public final String[] permissions;
    public final int requestCode;
    public final int[] grantResults;

    public MultiPermissionsResult(boolean isGroupPermissions, String[] permissions, int requestCode, int[] grantResults) {
        this.isGroupPermissions = isGroupPermissions;
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.grantResults = grantResults;
    }
}
