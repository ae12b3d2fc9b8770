/*
 * Immutable holder handed to OnGroupPermissionsRequestListener. The constructor stores the arrays
 * as given and does not copy them, so later changes to them show through.
 */
package com.galrotor.base.permissions;

/**
 * Result of a group request: one grant result per permission, in the same order.
 */
public final class GroupPermissionsResult {
    public final String[] permissions;
    public final int requestCode;
    public final int[] results;

    public GroupPermissionsResult(String[] permissions, int requestCode, int[] results) {
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.results = results;
    }
}
